package inputprocessor;

import ZalteTra.Parameters;

import genex.lib.imagereader.ImageReader;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Puts the first image and every further image of a reader into one image as a stack, each slice
 * labelled with its file name.
 */
public class BkgImgReader extends SwingWorker<ImageStack, Void> {

	private final boolean resize;
	private final ImageReader reader;
	private final ImagePlus img, input;

	/**
	 * @param resize reduce each image by Parameters.xSSampling and ySSampling
	 * @param reader the reader of the further images
	 * @param img the image that receives the stack
	 * @param input the first image
	 */
	public BkgImgReader(boolean resize, ImageReader reader, ImagePlus img, ImagePlus input) {
		this.resize = resize;
		this.reader = reader;
		this.img = img;
		this.input = input;
	}

	/** Reduces ip by Parameters.xSSampling and ySSampling, with its own interpolation method */
	static ImageProcessor reduce(ImageProcessor ip) {
		return ip.resize(ip.getWidth() / Parameters.xSSampling, ip.getHeight() / Parameters.ySSampling);
	}

	@Override
	protected ImageStack doInBackground() throws Exception {
		ImageStack stack = null;
		for (ImagePlus image = input; image != null && !isCancelled(); image = reader.getImage()) {
			ImageProcessor ip = resize ? reduce(image.getProcessor()) : image.getProcessor();
			if (stack == null)
				stack = new ImageStack(ip.getWidth(), ip.getHeight());
			stack.addSlice(image.getStack().getSliceLabel(1), ip);
		}
		return stack;
	}

	/**
	 * Waits for the images and puts them into the image.
	 */
	@Override
	protected void done() {
		try {
			img.setStack(get());
		} catch (InterruptedException | ExecutionException | CancellationException e) {
			e.printStackTrace();
		}
	}
}
