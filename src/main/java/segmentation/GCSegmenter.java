package segmentation;

import ZalteTra.Parameters;
import ZalteTra.Parameters.GT;

import ij.ImagePlus;
import ij.process.ByteProcessor;

import weka.classifiers.AbstractClassifier;

/**
 * Classifies through {@link WekaHandler} and gives each pixel the grey level of its class in
 * Parameters.gtMap, as RoiGetter thresholds it.
 */
public class GCSegmenter implements Segmenter {

    private final WekaHandler handler;
    private final int width, height;
    /** The grey level of each class index */
    private final int[] levels = new int[GT.values().length];

    public GCSegmenter(AbstractClassifier classifier, int width, int height) {
        handler = new WekaHandler(classifier, width, height);
        this.width = width;
        this.height = height;
        for (GT gt : GT.values()) {
            levels[gt.toInt()] = Parameters.gtMap.getKey(gt);
        }
    }

    /**
     * @param classes WekaHandler's segmentation, each pixel its class index times 255
     */
    private ImagePlus toGreyLevels(ImagePlus classes) {
        float[] pixels = (float[]) classes.getProcessor().getPixels();
        ByteProcessor bp = new ByteProcessor(width, height);
        for (int i = 0; i < pixels.length; i++) {
            bp.set(i, levels[Math.round(pixels[i] / 255)]);
        }
        return new ImagePlus(classes.getTitle(), bp);
    }

    @Override
    public ImagePlus getSegmentation(ImagePlus img) {
        return toGreyLevels(handler.getSegmentation(img));
    }

    @Override
    public ImagePlus getSegmentationOfFloatStack(ImagePlus img) {
        return toGreyLevels(handler.getSegmentationOfFloatStack(img));
    }
}
