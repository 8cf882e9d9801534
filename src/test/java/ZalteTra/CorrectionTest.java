/*
 * Runs the background and colour correction chain on synthetic slices and checks that the
 * background ends at 1 while a coloured disc keeps its ratio to it. It also checks how LBR reads
 * the channels, with and without an invented blue.
 */
package ZalteTra;

import static org.junit.Assert.assertEquals;

import ZalteTra.bgcorrector.ParaboloidCorrector;
import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.LBR;

import ij.ImageStack;
import ij.process.ColorProcessor;

import java.awt.Color;

import org.junit.Test;

/**
 * The chain that the training and the analysis run on each slice.
 */
public class CorrectionTest {

    /** A light background, darker towards the bottom, with a red disc */
    private static ColorProcessor slice(int light) {
        // Each channel drops by 1 every 3 rows, so the bottom row is 39 below the top, and blue
        // stays 20 below red throughout.
        ColorProcessor cp = new ColorProcessor(120, 120);
        for (int y = 0; y < 120; y++) {
            cp.setColor(new Color(light - y / 3, light - 10 - y / 3, light - 20 - y / 3));
            cp.drawLine(0, y, 119, y);
        }
        cp.setColor(new Color(170, 40, 50));
        cp.fillOval(40, 40, 20, 20);
        return cp;
    }

    private static ImageStack normalize(ColorProcessor cp) {
        // LBR keeps the values on 0..255; dividing by the background level makes the result
        // independent of that scale.
        LBR lbr = new ParaboloidCorrector(20, true, true).correct(new LBR(cp, false, false));
        return new ColorCorrector().normalize(lbr);
    }

    @Test
    public void unevenLightIsRemovedAndTheBackgroundIsOneInEveryImage() {
        // Both brightness levels must give a background of 1, in the top row and in the bottom row
        // alike.
        for (int light : new int[]{250, 200}) {
            ImageStack stack = normalize(slice(light));
            for (int ch = 1; ch <= 3; ch++) {
                assertEquals(1, stack.getProcessor(ch).getf(5, 5), 0.02);
                assertEquals(1, stack.getProcessor(ch).getf(5, 115), 0.02);
            }
            // the red disc stays red
            assertEquals(170. / (light - 15), stack.getProcessor(1).getf(50, 50), 0.05);
            // At the disc's centre row 50 the green background is about light - 26, so the
            // expected ratio is 40 / 225 for light 250.
            assertEquals(40. / (light - 25), stack.getProcessor(2).getf(50, 50), 0.05);
        }
    }

    @Test
    public void inventedBlueIsTheMeanOfRedAndGreenScaledToOne() {
        ColorProcessor cp = new ColorProcessor(1, 1);
        // Packs red 200, green 100 and blue 7 into one RGB int.
        cp.set(0, 0, (200 << 16) | (100 << 8) | 7);
        LBR lbr = new LBR(cp, true, true);
        // (200 + 100) / 2 = 150, then scaled by 1/255.
        assertEquals(150 / 255., lbr.getChannel(2)[0], 1e-9);
        assertEquals(7, new LBR(cp, false, false).getChannel(2)[0], 1e-9);
    }
}
