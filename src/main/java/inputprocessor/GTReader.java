package inputprocessor;

import ZalteTra.Key;
import ZalteTra.Parameters;

import genex.lib.imagereader.FileImgReader;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Reads the GT file of each training image, the one of the same name without extension, as one
 * 8-bit stack of the size of the training images.
 */
public class GTReader extends SwingWorker<ImagePlus, Void> {

	private final Parameters params;
	private final boolean byImage;

	/**
	 * @param byImage read the GT folder image by image
	 */
	public GTReader(Parameters params, boolean byImage) {
		this.params = params;
		this.byImage = byImage;
	}

	@Override
	protected ImagePlus doInBackground() throws Exception {
		FileImgReader input = new FileImgReader(params.getData(Key.IN_TRAINING), true);
		FileImgReader labels = new FileImgReader(params.getData(Key.GT_DIR), byImage);
		ImageStack stack = null;
		// the training images are listed as the Processor's reader lists them
		for (File file : input.getDirListPath(params.getPattern(Key.IN_TRAINING), params.getPath(Key.IN_TRAINING))) {
			if (isCancelled())
				break;
			ImageProcessor ip = labels.getImage(file.getName()).getProcessor();
			if (Parameters.resizeOnRead) {
				// nearest neighbour keeps the grey levels of Parameters.gtMap
				ip.setInterpolationMethod(ImageProcessor.NONE);
				ip = BkgImgReader.reduce(ip);
			}
			if (stack == null)
				stack = new ImageStack(ip.getWidth(), ip.getHeight());
			stack.addSlice(file.getName(), ip);
		}
		return new ImagePlus("GT", stack);
	}

	/**
	 * Waits for the GT.
	 */
	public ImagePlus getGT() {
		try {
			return get();
		} catch (InterruptedException | ExecutionException | CancellationException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Nothing to do: getGT waits; overridden so that Processor, in this package, may call it */
	@Override
	protected void done() {
	}
}
