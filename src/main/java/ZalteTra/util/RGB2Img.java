package ZalteTra.util;

import ij.ImageStack;
import ij.process.ColorProcessor;

public class RGB2Img {

    /**
     * @param stack the float slices R, G, B, 1 for full intensity
     * @return one RGB image, the values scaled to 0..255
     */
    public static ColorProcessor stack2color(ImageStack stack) {
        int size = stack.getWidth() * stack.getHeight();
        byte[][] rgb = new byte[3][size];
        for (int ch = 0; ch < 3; ch++) {
            float[] pixels = (float[]) stack.getPixels(ch + 1);
            for (int i = 0; i < size; i++) {
                rgb[ch][i] = (byte) Math.max(0, Math.min(255, Math.round(pixels[i] * 255)));
            }
        }
        ColorProcessor cp = new ColorProcessor(stack.getWidth(), stack.getHeight());
        cp.setRGB(rgb[0], rgb[1], rgb[2]);
        return cp;
    }
}
