package ZalteTra.colorcorrector;

/**
 * The red, green and blue channels (0, 1, 2) of one image as numbers.
 */
public class RGBDouble {

    protected final int width, height;
    protected final double[][] channels = new double[3][];

    public RGBDouble(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public double[] getChannel(int channel) {
        return channels[channel];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
