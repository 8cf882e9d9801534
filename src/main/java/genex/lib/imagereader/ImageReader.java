package genex.lib.imagereader;

import ZalteTra.util.DataAccess;

import ij.ImagePlus;

/**
 * Reads a set of images one after another.
 */
public interface ImageReader {

    /** @return the next image, or null after the last */
    ImagePlus getImage();

    /** @return the image of the file with this name, extension aside */
    ImagePlus getImage(String filename);

    void setImageName(String filename, DataAccess channel);

    String getSetName();

    boolean isRGB();

    void reset();

    int getNImages();

    void setIndex(int idx);
}
