/*
 * Trains a tiny random forest on a two-by-two labelled image, saves it with a matching red test
 * JPEG under data/, then runs WekaHandler.main on those files.
 */
package segmentation;

import ZalteTra.Parameters;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

import weka.classifiers.trees.RandomForest;
import weka.core.Instances;
import weka.core.SerializationHelper;

public class WekaHandlerTest {

    /** main reads data/ of the working folder, which the build sets to target/ */
    @Test
    public void mainComputesTheProbabilitiesOfTheTestImage() throws Exception {
        new Parameters();
        // a dark red islet pixel beside three light background pixels
        ImageStack rgb = new ImageStack(2, 2);
        rgb.addSlice("R", new float[]{0.7f, 1, 1, 1});
        rgb.addSlice("G", new float[]{0.2f, 1, 1, 1});
        rgb.addSlice("B", new float[]{0.3f, 1, 1, 1});
        // The mask marks only pixel 0 (value 255) as islet, matching the dark red first element of
        // each slice.
        ImagePlus gt = new ImagePlus("gt", new ByteProcessor(2, 2, new byte[]{(byte) 255, 0, 0, 0}));
        Instances set = new WekaHandler(null, 2, 2).fillHSBandGT(Collections.singletonList(rgb), gt);
        RandomForest classifier = new RandomForest();
        classifier.buildClassifier(set);

        // Creates data/ and data/img/ so both writes below have a folder.
        new File("data/img").mkdirs();
        SerializationHelper.write("data/classifier-HSV-RF", classifier);
        ColorProcessor image = new ColorProcessor(40, 30);
        image.setColor(0xb02030);
        // 0xb02030 is RGB (176, 32, 48), about (0.69, 0.13, 0.19) when scaled to 0..1, near the
        // trained islet pixel.
        image.fill();
        IJ.saveAs(new ImagePlus("test", image), "jpg", "data/img/test_image.jpg");

        // There are no assertions, so the test passes whenever main finishes without throwing.
        WekaHandler.main(new String[0]);
    }
}
