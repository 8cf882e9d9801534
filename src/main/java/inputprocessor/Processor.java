package inputprocessor;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;
import ZalteTra.StrDefs;
import ZalteTra.util.DataAccess;

import genex.lib.imagereader.FileImgReader;
import genex.lib.imagereader.ImageReader;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Overlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.SwingWorker;

import segmentation.InstanceMaker;

import weka.classifiers.AbstractClassifier;
import weka.classifiers.trees.RandomForest;
import weka.core.Instances;

/**
 * A class used as an interface of functionalities to use in the Analyzer and Trainer, run a weka
 * classifier on the current set of input image to create an instance dataset for classifier training,
 * call worker for color normalization, background correction and retrieve ROIs from ground truth segmentations 
 * 
 *
 */
public class Processor {
	
	/** Inner class used to load a weka classifier from a file with a {@link SwingWorker} */
	private class ClassifierLoader extends SwingWorker<AbstractClassifier, Void> {

		/**The filename and path of the classifier */ 
		private String filename;
		private AbstractClassifier classifier;
		
		/** 
		 * Invoke the classifier loader
		 * @param filename the filename and path of the classifier
		 */
		public ClassifierLoader(String filename) {
			this.filename = filename;
		}
		
		@Override
		protected AbstractClassifier doInBackground() throws Exception{
	        File file = new File(filename);
			try (InputStream fis = new FileInputStream(file)) {
				InputStream is = fis;
				if (file.getName().endsWith(".gz")) {
					is = new GZIPInputStream(is);
				}
				ObjectInputStream objectInputStream = new ObjectInputStream(is);
				AbstractClassifier classifier = (AbstractClassifier) objectInputStream.readObject();
				objectInputStream.close();
				return classifier;
			}
		}
		
	    @Override
		protected void done() {
	        try {
				// get the classifier
	        	classifier = get();
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}
		}
	    
	    protected AbstractClassifier getClassifier(){
			this.execute();
			this.done();
			return this.classifier;
	    }
	    
	
	}

	private class WekaTraining extends SwingWorker<Void, Void> {
		
		private String filename;
		private Instances set;
		private AbstractClassifier classifier;
		private JButton startBtn;
		
		public WekaTraining(Instances set, AbstractClassifier method, String filename, JButton startBtn) {
			this.set = set;
			this.filename = filename;
			this.classifier = method;
			this.startBtn = startBtn;
			startBtn.setText("Training");
		}

		private void saveClassifier(String filename) throws Exception {
			IJ.log("Saving model to file...");
			File sFile = new File(filename);
			try (OutputStream fos = new FileOutputStream(sFile)) {
				OutputStream os = fos;
				if (sFile.getName().endsWith(".gz")) {
					os = new GZIPOutputStream(os);
				}
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
				objectOutputStream.writeObject(classifier);
				objectOutputStream.flush();
				objectOutputStream.close();
			}
		}

		@Override
		protected Void doInBackground() throws Exception  {
			classifier.buildClassifier(set);
			saveClassifier(filename);
			return null;
		}
		
	    @Override
		public void done() {
	        try {
	            get();
	        } catch (InterruptedException | ExecutionException e) {
	            e.printStackTrace();
	        }
	        startBtn.setText("Run");
	        startBtn.setEnabled(true);
	    }
	}

	/** An instance of {@code Parameters} object */
	private Parameters params;
	/** The old input images full path of the most recent selected input folder */
	private String oldPath; 
	/** The current input images full path, file pattern and folder name of the selected input folder */
	private String path, pattern, dir;
	/** The folder name of the old images path */
	private String oldDir;
	/** The current, old and ground truth images */
	private ImagePlus img = null, imgOld = null, gt;
	
	private RunningMode mode;
	/** The number of input images */
	private int nImages;
	
	/** The {@link GTReader} worker  */
	private GTReader gtReader;
	/** The {@link RoiGetter} worker */
	private RoiGetter roiGetter;
	/** The {@link ImageNormalizerWorker} */
	private ImageNormalizerWorker normalizer;
	
	/** An instance of {@code ImageReader}  */
	private ImageReader imgReader;

	/**
	 * Class constructor
	 * @param params an instance of {@code Parameters} object
	 * @param mode the current program execution mode
	 */

	public Processor(Parameters params, RunningMode mode) {
		this.params = params;
		this.mode = mode;
		Key key = (mode == RunningMode.ANALYSIS) ? Key.IN_ANALYSIS : Key.IN_TRAINING;
		DataAccess data = params.getData(key);
		oldPath = data.getOldPath();
		path = data.getPath();
		pattern = data.getPattern();
		dir = new File(path).getName();
		oldDir = new File(oldPath).getName();
		imgReader = new FileImgReader(new DataAccess(path, pattern), true);
		nImages = imgReader.getNImages();
	}


	/**
	 * Stops execution of any current thread
	 */
	public void cancel() {
		if (normalizer != null)
			normalizer.cancel(true);
		if (roiGetter != null)
			roiGetter.cancel(true);
		if (gtReader != null)
			gtReader.cancel(true);
	}

	/**
	 * Check if the input path to the images and pattern of the images have changed
	 * 
	 * @param imgOld current image to classify
	 * @param imgReader the {@link ImageReader} object 
	 * @param oldDir the old input image path
	 * @param dir the current input image the path
	 * @return {@code true} if both the old input images folder name and number of images equal
	 * the selected images folder name and number of selected images, {@code false} otherwise
	 */
	private boolean isEqual(ImagePlus imgOld, ImageReader imgReader, String oldDir, String dir) {
		boolean equals = false;
		int nImagesOld = imgOld.getNSlices();
		if (dir.equals(oldDir)) {
			if (nImagesOld == nImages) {
				equals = true;
			}
		}
		return equals;
	}

	/**
	 * Check if a new set of images is provided
	 * 
	 * @return {@code true} if a new images is selected, {@code false} otherwise
	 */
	private boolean isNewImage() {
		boolean getNew = true;
		imgOld = WindowManager.getCurrentImage();
		if (imgOld != null && imgOld.getTitle().equals(dir)) {
			oldDir = dir;
				getNew = !isEqual(imgOld, imgReader, oldDir, dir);
		} else {
			imgOld = WindowManager.getImage(oldDir);
			if (imgOld != null) {
			getNew = !isEqual(imgOld, imgReader, oldDir, dir);
			}
		}
		return getNew;
	}

	/**
	 * Get the current input images
	 * 
	 * @return the original composite image of the current input image
	 */
	public ImagePlus getImg() {
		//Check if the current images is a new one
		if (isNewImage()) {
			ImagePlus input = imgReader.getImage();
			if (input != null) {
				if (imgOld != null) {
					img = imgOld;
				} else {
					img = new ImagePlus();
				}
				img.setTitle(dir);
				// set the image for reading
				BkgImgReader bkgReader = new BkgImgReader(Parameters.resizeOnRead, imgReader, img, input);
				bkgReader.execute();
				// load the current image
				bkgReader.done();
				img.show();
			}			
		} else {
			// if image and file name did not change show current open image as a default
			img = imgOld;
		}
		// normalize colors in background using current parameters
		if (mode == RunningMode.TRAINING) {
			normalizer = new ImageNormalizerWorker(img);
			normalizer.execute();
		}
		return img;
	}

	/**
	 * Perform the analysis using the trained classifier 
	 * 
	 * @param startBtn the button disabled while the analysis runs
	 */
	public void analyzer(JButton startBtn) {
		AbstractClassifier classifier = new ClassifierLoader(params.getPath(Key.CLASSIFIER_NAME)).getClassifier();
		// a file that holds no classifier gives none, and no analysis is made without one
		if (classifier == null) {
			IJ.error(StrDefs.SEL_EXISTING);
			return;
		}
		AnalyzerWorker worker = new AnalyzerWorker(img, classifier, startBtn);
		worker.execute();
	}
	
	/**
	 * Get the normalized images 
	 * 
	 * @return a {@link List} containing the normalized images
	 */
	public List<ImagePlus> getNormalized(){
		return normalizer.getResult();
	}
	
	public ImagePlus getGT(ImagePlus img) {
		gtReader = new GTReader(params, true);
		gtReader.execute();
		gt = gtReader.getGT();
		gtReader.done();
		
		Overlay overlay = new Overlay();
		img.setOverlay(overlay);
		roiGetter = new RoiGetter(gt, overlay);
		roiGetter.execute();
		
		roiGetter.done();
		return gt;
	}
	
	public Instances datasetForTraining() {
		List<ImagePlus> image = normalizer.getResult();
		InstanceMaker instanceMaker = new InstanceMaker(image, gt);
		instanceMaker.execute();
		return instanceMaker.getInstances();
	}

	public void wekaTrainer(Instances set, JButton startBtn) {
		AbstractClassifier classifier = new RandomForest();
		WekaTraining trainer = new WekaTraining(set, classifier, params.getPath(Key.CLASSIFIER_NAME), startBtn);
		trainer.execute();
	}
}
