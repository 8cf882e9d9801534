package ZalteTra.util;

import ZalteTra.colorcorrector.RGBDouble;

import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

/**
 * The colour channels of one RGB slice, for the background and colour correction.
 */
public class LBR extends RGBDouble {

    /**
     * @param ip an RGB slice
     * @param inventBlue the blue channel is not read but made up as the mean of red and green
     * @param normalize the channels are scaled from 0..255 to 0..1
     */
    public LBR(ImageProcessor ip, boolean inventBlue, boolean normalize) {
        super(ip.getWidth(), ip.getHeight());
        int size = width * height;
        byte[][] rgb = new byte[3][size];
        ((ColorProcessor) ip).getRGB(rgb[0], rgb[1], rgb[2]);
        double scale = normalize ? 1. / 255 : 1;
        for (int ch = 0; ch < 3; ch++) {
            channels[ch] = new double[size];
            for (int i = 0; i < size; i++) {
                channels[ch][i] = (rgb[ch][i] & 0xff) * scale;
            }
        }
        if (inventBlue) {
            for (int i = 0; i < size; i++) {
                channels[2][i] = (channels[0][i] + channels[1][i]) / 2;
            }
        }
    }
}
