package ZalteTra.bgcorrector;

import ZalteTra.util.LBR;

/**
 * Removes the uneven background of the colour channels.
 */
public interface BGCorrector {
    LBR correct(LBR lbr);
}
