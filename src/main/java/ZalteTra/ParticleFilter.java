package ZalteTra;

/**
 * The pixel size and the magnification by which particles are measured.
 */
public class ParticleFilter {

    private final float dXpix, dYpix, optMagnif;

    public ParticleFilter(float dXpix, float dYpix, float optMagnif) {
        this.dXpix = dXpix;
        this.dYpix = dYpix;
        this.optMagnif = optMagnif;
    }
}
