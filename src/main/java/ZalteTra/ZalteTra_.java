package ZalteTra;

import gui.DialogTraining;

import ij.plugin.PlugIn;

/**
 * Plugins &gt; ZalteTra: opens the dialog for training and analysis.
 */
public class ZalteTra_ implements PlugIn {

    @Override
    public void run(String arg) {
        Parameters params = new Parameters();
        new DialogTraining(params, RunningMode.ANALYSIS);
    }
}
