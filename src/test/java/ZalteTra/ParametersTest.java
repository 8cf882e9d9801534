/*
 * Paths and patterns set through one Parameters must be returned by a Parameters created
 * afterwards, so the values outlive the object that wrote them.
 */
package ZalteTra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParametersTest {

    /** The dialog's choices are shown again by the Parameters of the next start */
    @Test
    public void pathsPatternsAndClassifierAreReadBackAtTheNextStart() {
        Parameters params = new Parameters();
        params.setPath(Key.IN_ANALYSIS, "/data/images");
        params.setPattern(Key.IN_ANALYSIS, "islet");
        params.setPath(Key.GT_DIR, "/data/gt");
        params.setPath(Key.OUTPUT, "/data/out");
        params.setPath(Key.CLASSIFIER_NAME, "/data/rf.model");

        // Reading through a new instance rather than params tests what was stored, not the fields
        // of the writer.
        Parameters next = new Parameters();
        assertEquals("/data/images", next.getPath(Key.IN_ANALYSIS));
        assertEquals("islet", next.getPattern(Key.IN_ANALYSIS));
        assertEquals("/data/gt", next.getPath(Key.GT_DIR));
        assertEquals("/data/out", next.getPath(Key.OUTPUT));
        assertEquals("/data/rf.model", next.getPath(Key.CLASSIFIER_NAME));
    }
}
