package ZalteTra;

/**
 * A filter of particles by the pixel size and the magnification. AnalyzerWorker only constructs
 * it; nothing reads its values yet.
 */
public class ParticleFilter {

    public ParticleFilter(float dXpix, float dYpix, float optMagnif) {
    }
}
