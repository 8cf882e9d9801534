package ZalteTra.colorcorrector;

import ZalteTra.Parameters;
import ZalteTra.util.LBR;

import ij.ImageStack;

/**
 * Divides each colour channel by its background level, so that the background gets the same colour
 * in every image.
 */
public class ColorCorrector {

    /** MAX: the background is the brightest Parameters.topvals share of the pixels */
    public static enum BGPixMethod {MAX}

    private static final String[] CHANNELS = {"R", "G", "B"};

    /**
     * @return the float slices R, G, B, 1 for the background
     */
    public ImageStack normalize(LBR lbr) {
        ImageStack stack = new ImageStack(lbr.getWidth(), lbr.getHeight());
        for (int ch = 0; ch < 3; ch++) {
            double[] channel = lbr.getChannel(ch);
            double level = backgroundLevel(channel);
            float[] pixels = new float[channel.length];
            for (int i = 0; i < channel.length; i++) {
                pixels[i] = (float) (channel[i] / level);
            }
            stack.addSlice(CHANNELS[ch], pixels);
        }
        return stack;
    }

    /**
     * @return the mean of the pixels in the top bins of a histogram of Parameters.nBins bins that
     *         hold the brightest Parameters.topvals share of the channel
     */
    private double backgroundLevel(double[] channel) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double value : channel) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        int nBins = Parameters.nBins;
        double binWidth = (max - min) / nBins;
        int[] histogram = new int[nBins];
        for (double value : channel) {
            int bin = (binWidth > 0) ? (int) ((value - min) / binWidth) : nBins - 1;
            histogram[Math.min(bin, nBins - 1)]++;
        }
        int bin = nBins, count = 0;
        while (bin > 0 && count < Parameters.topvals * channel.length) {
            count += histogram[--bin];
        }
        double threshold = min + bin * binWidth, sum = 0;
        int n = 0;
        for (double value : channel) {
            if (value >= threshold) {
                sum += value;
                n++;
            }
        }
        return sum / n;
    }
}
