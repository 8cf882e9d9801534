package segmentation;

import ij.ImagePlus;

/**
 * Classifies every pixel of an image.
 */
public interface Segmenter {

    /** @param img an RGB image */
    ImagePlus getSegmentation(ImagePlus img);

    /** @param img a stack of the float slices R, G, B */
    ImagePlus getSegmentationOfFloatStack(ImagePlus img);
}
