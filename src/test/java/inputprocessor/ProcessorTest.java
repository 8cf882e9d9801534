/*
 * Draws training and analysis images into a temporary folder once for the class, then drives
 * Processor as the dialog does. train reads the training stack and GT, builds the dataset and
 * starts the Weka training. The tests check the outlines, the class counts, the classifier file
 * and the diameter histogram. The jobs run in the background and signal their end by enabling the
 * Run button, which waitFor polls. Each job sets the static Parameters.resizeOnRead before it
 * starts.
 */
package inputprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.OvalRoi;
import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.XChartPanel;

import weka.classifiers.trees.RandomForest;
import weka.core.Instances;

/**
 * Runs Processor as DialogTraining joins it, on images of red islets and yellow exogenous tissue
 * on a light, unevenly lit background.
 */
public class ProcessorTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by both tests; the training test changes one GT file and puts it back.
     */
    private static File train, gt, analysis;

    /** islet diameters in pixels, then the exogenous tissue's, of each training image */
    private static final int[][] TRAIN_ISLETS = {{24, 60}, {40, 80}}, TRAIN_EXO = {{48}, {36}};

    /**
     * Draws a 240×240 slice lit from above, each row 1 dimmer every 8 rows, and its GT: islets
     * 255, exogenous tissue 127, background 0.
     */
    private static void draw(File dir, String name, int[] islets, int[] exo, boolean gtFile) {
        int size = 240;
        ColorProcessor cp = new ColorProcessor(size, size);
        for (int y = 0; y < size; y++) {
            int light = 240 - y / 8;
            cp.setColor(new Color(light, light - 10, light - 20));
            cp.drawLine(0, y, size - 1, y);
        }
        ByteProcessor label = new ByteProcessor(size, size);
        // two rows of discs
        int[] x = {10, 10};
        for (int i = 0; i < islets.length + exo.length; i++) {
            boolean islet = i < islets.length;
            int d = islet ? islets[i] : exo[i - islets.length];
            // Even discs go to the row at y 10 and odd ones to the row at y 120, and x moves on by
            // the diameter plus 10. img0 thus puts its 24- and 60-pixel islets at x 10 in either
            // row, and its 48-pixel exogenous disc at x 44 in the top row.
            Roi disc = new OvalRoi(x[i % 2], 10 + 110 * (i % 2), d, d);
            cp.setColor(islet ? new Color(170, 40, 50) : new Color(200, 165, 100));
            cp.fill(disc);
            label.setValue(islet ? 255 : 127);
            label.fill(disc);
            x[i % 2] += d + 10;
        }
        IJ.save(new ImagePlus(name, cp), new File(dir, name + ".png").getPath());
        // The GT file takes the image's name, in the GT folder.
        if (gtFile)
            IJ.save(new ImagePlus(name, label), new File(gt, name + ".png").getPath());
    }

    @BeforeClass
    public static void makeImages() throws Exception {
        train = tmp.newFolder("train");
        gt = tmp.newFolder("gt");
        analysis = tmp.newFolder("analysis");
        for (int i = 0; i < TRAIN_ISLETS.length; i++)
            draw(train, "img" + i, TRAIN_ISLETS[i], TRAIN_EXO[i], true);
        // The analysis image has islets 30, 70 and 110 pixels across, no exogenous tissue and no
        // GT file.
        draw(analysis, "sample", new int[]{30, 70, 110}, new int[]{}, false);
    }

    @After
    public void closeImages() {
        // Images stay open after a job; closing them keeps one test from finding another's window
        // by title.
        WindowManager.closeAllWindows();
    }

    private static void waitFor(JButton startBtn) throws InterruptedException {
        // At most 600 polls of 100 ms, 60 s in all.
        for (int i = 0; i < 600 && !startBtn.isEnabled(); i++)
            Thread.sleep(100);
        assertTrue("the job ended", startBtn.isEnabled());
    }

    /** The training job: reads the images and GT, and writes the classifier */
    private static Instances train(Parameters params, File classifier) throws Exception {
        Parameters.resizeOnRead = true;
        params.setPath(Key.IN_TRAINING, train.getPath());
        params.setPattern(Key.IN_TRAINING, "");
        params.setPattern(Key.GT_DIR, "");
        params.setPath(Key.GT_DIR, gt.getPath());
        params.setPath(Key.CLASSIFIER_NAME, classifier.getPath());
        Processor processor = new Processor(params, RunningMode.TRAINING);
        ImagePlus img = processor.getImg();
        processor.getGT(img);
        Instances set = processor.datasetForTraining();
        JButton startBtn = new JButton("Run");
        // Disabled, so that waitFor returns only once the training job enables it.
        startBtn.setEnabled(false);
        processor.wekaTrainer(set, startBtn);
        waitFor(startBtn);
        // Null when the GT holds a grey level that stands for no class.
        return set;
    }

    @Test
    public void trainingWritesClassifierOfTheGtLabels() throws Exception {
        File classifier = new File(tmp.getRoot(), "classifier.model.gz");
        Instances set = train(new Parameters(), classifier);

        ImagePlus img = WindowManager.getImage("train");
        assertEquals(2, img.getStackSize());
        // The 240-pixel images are read reduced to 60, a factor of 4.
        assertEquals(60, img.getWidth());
        // one outline a disc: islets green, exogenous tissue blue
        int green = 0, blue = 0;
        for (Roi roi : img.getOverlay().toArray()) {
            green += Color.GREEN.equals(roi.getStrokeColor()) ? 1 : 0;
            blue += Color.BLUE.equals(roi.getStrokeColor()) ? 1 : 0;
        }
        // Two islets and one exogenous disc in each of the two images.
        assertEquals(4, green);
        assertEquals(2, blue);

        // every pixel, labelled as its GT grey level says
        int[] counts = new int[3];
        for (int i = 0; i < set.size(); i++)
            counts[(int) set.get(i).classValue()]++;
        // The GT is read again, reduced with nearest neighbour, so it holds only the grey levels
        // 0, 127 and 255.
        ImagePlus labels = new Processor(new Parameters(), RunningMode.TRAINING).getGT(img);
        int[] grey = new int[256];
        for (int slice = 1; slice <= labels.getStackSize(); slice++) {
            for (byte b : (byte[]) labels.getStack().getPixels(slice))
                grey[b & 0xff]++;
        }
        // One instance per pixel: 2 slices of 60 × 60 give 7200.
        assertEquals(2 * 60 * 60, set.size());
        assertEquals(grey[255], counts[Parameters.GT.ISL.toInt()]);
        assertEquals(grey[127], counts[Parameters.GT.EXO.toInt()]);
        assertEquals(grey[0], counts[Parameters.GT.BG.toInt()]);
        assertTrue(counts[Parameters.GT.EXO.toInt()] > 0);

        // The file is read back as a gzip-compressed Java serialisation that holds a RandomForest.
        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(classifier)))) {
            assertTrue(in.readObject() instanceof RandomForest);
        }

        // a second Run on the same folder, with its image still open, trains again
        assertTrue(classifier.delete());
        // The folder and the image title are the same as those of the open window, and the dataset
        // must keep its size.
        assertEquals(set.size(), train(new Parameters(), classifier).size());
        assertTrue(classifier.exists());

        // a GT grey level that stands for no class gives no dataset, and no classifier is written
        File gtFile = new File(gt, "img1.png");
        ImagePlus original = IJ.openImage(gtFile.getPath());
        ImagePlus odd = original.duplicate();
        odd.getProcessor().setValue(100);
        // The 8×8 square at (100, 100) lies on the background of img1, away from every disc, and
        // still covers about 2×2 pixels after the reduction by 4.
        odd.getProcessor().fill(new Roi(100, 100, 8, 8));
        IJ.save(odd, gtFile.getPath());
        File none = new File(tmp.getRoot(), "none.model");
        assertNull(train(new Parameters(), none));
        assertFalse(none.exists());
        // Restores the GT for the analysis test, which trains on the same folder.
        IJ.save(original, gtFile.getPath());
    }

    @Test
    public void analysisOutlinesIsletsAndCountsTheirDiameters() throws Exception {
        Parameters params = new Parameters();
        File classifier = new File(tmp.getRoot(), "analysis.model");
        // Training first with the same params stores the classifier path that the analysis reads.
        train(params, classifier);
        WindowManager.closeAllWindows();

        // Analysis reads the image at full size, so the diameters are not reduced.
        Parameters.resizeOnRead = false;
        params.setPath(Key.IN_ANALYSIS, analysis.getPath());
        // the pattern finds the file whatever the case of either
        params.setPattern(Key.IN_ANALYSIS, "Sample");
        Processor processor = new Processor(params, RunningMode.ANALYSIS);
        ImagePlus img = processor.getImg();
        JButton startBtn = new JButton("Run");
        processor.analyzer(startBtn);
        waitFor(startBtn);

        int islets = 0;
        for (Roi roi : img.getOverlay().toArray())
            islets += Color.GREEN.equals(roi.getStrokeColor()) ? 1 : 0;
        // One outline per islet of the sample.
        assertEquals(3, islets);
        JFrame histogram = null;
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible() && "Histogram".equals(frame.getTitle()))
                histogram = (JFrame) frame;
        }
        @SuppressWarnings("unchecked")
        CategoryChart chart = ((XChartPanel<CategoryChart>) histogram.getContentPane().getComponent(0)).getChart();
        // As in the 50 µm bins of LIParamsEval, 30, 70 and 110 fall in the first three bins, one
        // each.
        Object[] counts = chart.getSeriesMap().get("diameter").getYData().toArray();
        // 30, 70 and 110 µm
        assertEquals(1.0, counts[0]);
        assertEquals(1.0, counts[1]);
        assertEquals(1.0, counts[2]);
        // closing it leaves ImageJ running
        assertEquals(WindowConstants.DISPOSE_ON_CLOSE, histogram.getDefaultCloseOperation());
        histogram.dispose();

        // a file that holds no classifier starts no analysis
        params.setPath(Key.CLASSIFIER_NAME, tmp.newFile("empty.model").getPath());
        // The empty file cannot be read as a classifier; the button is checked at once, without
        // waiting.
        processor.analyzer(startBtn);
        assertTrue(startBtn.isEnabled());
    }
}
