package inputprocessor;

import ZalteTra.Parameters;
import ZalteTra.bgcorrector.BGCorrector;
import ZalteTra.bgcorrector.ParaboloidCorrector;
import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.LBR;

import ij.ImagePlus;
import ij.ImageStack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Corrects the background and normalises the colours of each slice, as the analysis does.
 */
public class ImageNormalizerWorker extends SwingWorker<List<ImagePlus>, Void> {

	private final ImagePlus img;

	public ImageNormalizerWorker(ImagePlus img) {
		this.img = img;
	}

	@Override
	protected List<ImagePlus> doInBackground() throws Exception {
		BGCorrector bgCorrector = new ParaboloidCorrector(Parameters.bgRadius, Parameters.lightBackground,
				Parameters.bgPresmoothing);
		ColorCorrector colCorrector = new ColorCorrector();
		ImageStack input = img.getStack();
		List<ImagePlus> result = new ArrayList<>();
		for (int idx = 1; idx <= input.getSize() && !isCancelled(); idx++) {
			LBR lbr = bgCorrector.correct(new LBR(input.getProcessor(idx), Parameters.inventBlue, false));
			result.add(new ImagePlus(input.getSliceLabel(idx), colCorrector.normalize(lbr)));
		}
		return result;
	}

	/**
	 * Waits for the work.
	 * 
	 * @return one image a slice, holding the normalised float slices R, G, B
	 */
	public List<ImagePlus> getResult() {
		try {
			return get();
		} catch (InterruptedException | ExecutionException | CancellationException e) {
			e.printStackTrace();
			return null;
		}
	}
}
