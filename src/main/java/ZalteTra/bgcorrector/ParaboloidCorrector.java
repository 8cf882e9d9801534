/*
 * Estimates the background of each of the three channels with ImageJ's BackgroundSubtracter and
 * subtracts it from the channel array in place, so the LBR passed in is the one returned. The
 * estimate is made on a float copy of the channel.
 */
package ZalteTra.bgcorrector;

import ZalteTra.util.LBR;

import ij.plugin.filter.BackgroundSubtracter;
import ij.process.FloatProcessor;

/**
 * Subtracts from each channel the background found by ImageJ's sliding paraboloid.
 */
public class ParaboloidCorrector implements BGCorrector {

    private final double radius;
    private final boolean lightBackground, presmooth;

    public ParaboloidCorrector(double radius, boolean lightBackground, boolean presmooth) {
        this.radius = radius;
        this.lightBackground = lightBackground;
        this.presmooth = presmooth;
    }

    /**
     * A light background is brought to its mean level, a dark one to 0.
     */
    @Override
    public LBR correct(LBR lbr) {
        BackgroundSubtracter subtracter = new BackgroundSubtracter();
        for (int ch = 0; ch < 3; ch++) {
            double[] channel = lbr.getChannel(ch);
            FloatProcessor fp = new FloatProcessor(lbr.getWidth(), lbr.getHeight(), channel);
            // With createBackground set, fp is overwritten with the background itself, not with
            // the corrected image; the paraboloid and the corner correction are both on.
            subtracter.rollingBallBackground(fp, radius, true, lightBackground, true, presmooth, true);
            float[] background = (float[]) fp.getPixels();
            // Adding the mean back keeps a light background near its own level: a pixel of 180
            // over a background of 190, with a mean of 200, becomes 190.
            double offset = 0;
            if (lightBackground) {
                for (float value : background) {
                    offset += value;
                }
                offset /= background.length;
            }
            for (int i = 0; i < channel.length; i++) {
                channel[i] = channel[i] - background[i] + offset;
            }
        }
        return lbr;
    }
}
