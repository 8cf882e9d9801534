package inputprocessor;

import ZalteTra.LIParamsEval;
import ZalteTra.Parameters;
import ZalteTra.ParticleFilter;
import ZalteTra.bgcorrector.BGCorrector;
import ZalteTra.bgcorrector.ParaboloidCorrector;
import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.LBR;
import ZalteTra.util.RGB2Img;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.ImageCanvas;
import ij.gui.Overlay;
import ij.gui.Toolbar;
import ij.measure.ResultsTable;
import ij.process.ImageProcessor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.SwingWrapper;
import org.knowm.xchart.demo.charts.ExampleChart;
import org.knowm.xchart.style.CategoryStyler;

import segmentation.GCSegmenter;

import weka.classifiers.AbstractClassifier;

/**
 * Perform classification on the images, retrieve the resulting segmentation and view the histogram plot
 * 
 *
 */
public class AnalyzerWorker extends SwingWorker<Void, Void> {

	/** An array containing histogram data where each index represents an islet size bin range
	 * as defined by the variable bounds */
	private int[] hDiam;
	
	/** The input image to apply the classifier to */
	private final ImagePlus img;

	/**
	 * Private class used to plot the histogram of islet diameters found in current set of images
	 * 
	 *
	 */
	private class Histogram implements ExampleChart<CategoryChart> {

		@Override
		public CategoryChart getChart() {
			// Create Chart
			final List<String> xData = new ArrayList<String>();
			final List<Double> yData = new ArrayList<Double>();
			int[] bounds = {0, 50, 100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600, 650, 700};
			String rangeLabel = "";
			String[] isletRange = new String[bounds.length];
			for (int i = 0; i < bounds.length - 1; i++) {
				rangeLabel = Integer.toString(bounds[i]) + "-" + Integer.toString(bounds[i + 1]);
				xData.add(rangeLabel);
				yData.add((double) hDiam[i]);
				isletRange[i] = rangeLabel;
			}
			rangeLabel = Integer.toString(bounds[bounds.length - 1]) + "-inf";
			xData.add(rangeLabel);
			isletRange[isletRange.length - 1] = rangeLabel;
			yData.add((double) hDiam[hDiam.length - 1]);

			CategoryChart chart = new CategoryChartBuilder().title("Histogram of Islet diameters")
					.xAxisTitle("Islet Diameter Range [µm]").yAxisTitle("Frequency").build();
			chart.getStyler().setPlotContentSize(1);

			// Customize Chart
			chart.addSeries("diameter", xData, yData);
			chart.getStyler().setXAxisLabelRotation(45);
			chart.getStyler().setLegendVisible(false);
			return chart;
		}

	}

	/** An instance of {@code BGCorrector} used to subtract the background */
	private final BGCorrector bgCorrector = new ParaboloidCorrector(Parameters.bgRadius, Parameters.lightBackground,
			Parameters.bgPresmoothing);
	/** An instance of {@code ColorCorrector} object used to normalize the color of the input images */
	private final ColorCorrector colCorrector = new ColorCorrector();
	private final ParticleFilter filter = new ParticleFilter(Parameters.dXpixNorm,
			Parameters.dXpixNorm, Parameters.optMagnif);
	private final int nSlices;
	private AbstractClassifier classifier;
	/** The {@link ResultsTable} that contain the results of the analysis */
	private ResultsTable rt = new ResultsTable();
	private JButton startBtn;
	private ImageCanvas canvas;
	/** The width and height of the original input image */
	private final int width, height;

	/**
	 * Instantiate an {@code AnalyzerWorker} object
	 * @param img the input image 
	 * @param classifier the trained classifier
	 * @param startBtn the button disabled while the analysis runs
	 */

	public AnalyzerWorker(ImagePlus img, AbstractClassifier classifier, JButton startBtn) {
		if (img == null)
			throw new IllegalArgumentException("parameter img equal to null");
		this.img = img;
		this.width = img.getWidth();
		this.height = img.getHeight();
		this.classifier = classifier;
		this.nSlices = img.getNSlices();
		this.startBtn = startBtn;

		startBtn.setEnabled(false);
		canvas = img.getCanvas();
		MouseAdapter toggle = new MouseAdapter() {
	    	@Override
	    	public void mouseClicked(MouseEvent e) {
	            // toggle the overlay when clicking with the hand or the rectangle tool
	            if(Toolbar.getToolId() == Toolbar.HAND || Toolbar.getToolId() == Toolbar.RECTANGLE) {
	               img.setHideOverlay(!img.getHideOverlay());
	            }
	    	}  			
		};
		// the toggle of an earlier analysis of this image goes, so that a click toggles once
		for (MouseListener listener : canvas.getMouseListeners())
			if (listener.getClass() == toggle.getClass())
				canvas.removeMouseListener(listener);
		canvas.addMouseListener(toggle);
	}

	@Override
	protected Void doInBackground() throws Exception {
		// Input ImageStack
		final boolean normalize = false;
		final ImageStack input = img.getStack();

		// overlay collecting the rois of all slices
		Overlay overlay = new Overlay();
		img.setOverlay(overlay);

		for (int idx = 0; idx < nSlices && !isCancelled(); idx++) {
			LBR lbr = new LBR(input.getProcessor(idx + 1), Parameters.inventBlue, normalize);
			// subtract background
			lbr = bgCorrector.correct(lbr);
			// normalize color
			ImageStack result = colCorrector.normalize(lbr);
			ImagePlus normalized = new ImagePlus(input.getSliceLabel(idx + 1), result);

			// convert the normalized stack to a single color image
			ImageProcessor ip = RGB2Img.stack2color(result);
			if (Parameters.showNormalized) {
				// show the normalized image in place of the input slice
				input.setProcessor(ip, idx + 1);
				img.setStack(input);
			}

			// apply classifier to color image
			GCSegmenter segmenter = new GCSegmenter(classifier, width, height);
			ImagePlus segmented = segmenter.getSegmentationOfFloatStack(normalized);

			// get rois
			RoiGetter roiGetter = new RoiGetter(segmented, overlay, rt, idx + 1);
			roiGetter.execute();
			roiGetter.done();
		}
		// compute the islet diameter histogram
		final LIParamsEval liParams = new LIParamsEval(rt, Parameters.dXpixNorm, Parameters.optMagnif);
		this.hDiam = liParams.hDiam;
		// update the histogram with the current classifications; SwingWrapper shows it through
		// invokeAndWait, which the event dispatch thread of done() may not call
		CategoryChart chart = new Histogram().getChart();
		SwingWrapper<CategoryChart> sw = new SwingWrapper<CategoryChart>(chart);
		JFrame histFrame = sw.displayChart();
		histFrame.setTitle("Histogram");
		// SwingWrapper's frame would end ImageJ when it is closed
		histFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		return null;
	}

	@Override
	protected void done() {
		try {
			get();
		} catch (final InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}

		startBtn.setEnabled(true);
	}
}
