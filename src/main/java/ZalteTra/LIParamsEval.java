package ZalteTra;

import ij.measure.ResultsTable;

/**
 * Counts the particles of a results table by diameter.
 */
public class LIParamsEval {

    /** The particles in the diameter ranges 0-50 ... 650-700 µm, then 700 µm and over */
    public int[] hDiam = new int[15];

    /**
     * @param rt the particles, with their Area in pixels
     * @param dXpixNorm the pixel size at magnification 1 in µm
     * @param optMagnif the optical magnification
     */
    public LIParamsEval(ResultsTable rt, float dXpixNorm, float optMagnif) {
        double pixelSize = dXpixNorm / optMagnif;
        int areaColumn = rt.getColumnIndex("Area");
        for (int row = 0; row < rt.size(); row++) {
            // the diameter of the circle of the particle's area
            double diameter = 2 * Math.sqrt(rt.getValueAsDouble(areaColumn, row) / Math.PI) * pixelSize;
            hDiam[Math.min((int) (diameter / 50), hDiam.length - 1)]++;
        }
    }
}
