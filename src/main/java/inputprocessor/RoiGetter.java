package inputprocessor;

import ZalteTra.Parameters;
import ZalteTra.Parameters.GT;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class RoiGetter extends SwingWorker<Void, Void> {
	private Overlay overlay;
	private ImagePlus gt; 
	private int sliceIdx =0;

	private RoiManager manager;

	private ResultsTable rt;
	private ParticleAnalyzer analyzer;
	
	public RoiGetter(ImagePlus gt, Overlay overlay) {
		this(gt, overlay, null, 0);
	}
	
	public RoiGetter(ImagePlus gt, Overlay overlay, ResultsTable rt, int sliceIdx) {
		this.sliceIdx = sliceIdx;
		this.gt = gt;
		this.overlay = overlay;
		this.rt = rt;
		
		this.manager = new RoiManager(false);
		// clean up as much as possible
		manager.reset();
		
		if (rt == null)
			rt = new ResultsTable();

		ParticleAnalyzer.setRoiManager(manager);
		// minimum particle area in pixels derived from the diameter threshold
		double areaThr = Math.PI * Math.pow((0.5 * Parameters.thrDiam / Parameters.dXpixNorm), 2);
		int options = ParticleAnalyzer.SHOW_NONE | ParticleAnalyzer.INCLUDE_HOLES | ParticleAnalyzer.ADD_TO_MANAGER;
		int measurements = Measurements.AREA | Measurements.ELLIPSE;
		analyzer = new ParticleAnalyzer(options, measurements, rt, areaThr, Double.MAX_VALUE);		
	}
	
	
	private void getRois(ImagePlus img, ImageProcessor ip, Parameters.GT[] gtLabels, int sliceNo) {
		// add new rois to the image
		
		Roi[] rois = null;
		for (GT gtLabel : gtLabels) {
			// get gray scale value for each class
			int level = Parameters.gtMap.inverseBidiMap().get(gtLabel);
			ip.setThreshold(level, level, ImageProcessor.NO_LUT_UPDATE);
			// store them in the ROI manager
			if (analyzer.analyze(img, ip)) {
				// get all the rois of the current class
				rois = manager.getRoisAsArray();
				for (int j = 0; j < rois.length; j++) {
					// a copy: the ROI Manager shows its own ROIs on the current image, and the
					// painting of them resets their colour meanwhile
					Roi roi = (Roi) rois[j].clone();
					// set the color
					roi.setStrokeColor(Parameters.gtColor.get(gtLabel));
					// associate slice index
					roi.setPosition(sliceNo);
					roi.enableSubPixelResolution();
					overlay.add(roi);
				}
				manager.reset();
			}	
		}
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		ImageStack stack = gt.getStack();
		GT[] gtLabels = {GT.EXO, GT.ISL};
		if (sliceIdx > 0) {
			ImageProcessor ip = gt.getProcessor();
			getRois(gt, ip, gtLabels, sliceIdx);
		}else {
			for (int idx = 0; idx < stack.getSize() && !isCancelled(); idx++) {		
				// get slice of the image related to the current ground truth slice
				ImageProcessor ip = stack.getProcessor(idx + 1);
				getRois(gt, ip, gtLabels, idx+1);
			}
		}
		return null;
	}

	@Override
	protected void done() {
		try {
			get();
		} catch (InterruptedException | ExecutionException | CancellationException e) {
			if (!(e instanceof CancellationException))
				e.printStackTrace();
		}
	}
}
