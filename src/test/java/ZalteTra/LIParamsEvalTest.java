/*
 * Builds areas from known diameters and checks the bins that LIParamsEval counts them in.
 */
package ZalteTra;

import static org.junit.Assert.assertArrayEquals;

import ij.measure.ResultsTable;

import org.junit.Test;

public class LIParamsEvalTest {

    private static double area(double diameter) {
        return Math.PI * diameter * diameter / 4;
    }

    @Test
    public void particlesAreCountedByTheirDiameterInMicrometres() {
        ResultsTable rt = new ResultsTable();
        // pixels of 0.5 µm: diameters 20, 49, 50, 699 and 900 µm
        for (double diameter : new double[]{40, 98, 100.5, 1398, 1800}) {
            rt.incrementCounter();
            // The area in pixels of a circle of this diameter, which LIParamsEval turns back into
            // a diameter.
            rt.addValue("Area", area(diameter));
        }
        int[] expected = new int[15];
        expected[0] = 2;
        expected[1] = 1;
        expected[13] = 1;
        expected[14] = 1;
        // A pixel size of 2 / 4 = 0.5 µm puts 20 and 49 µm in bin 0, 50.25 µm in bin 1, 699 µm in
        // bin 13, and caps 900 µm (bin 18) at bin 14.
        assertArrayEquals(expected, new LIParamsEval(rt, 2, 4).hDiam);
    }
}
