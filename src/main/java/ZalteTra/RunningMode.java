/*
 * The two modes, analysis and training, that DialogTraining and Processor are opened in.
 */
package ZalteTra;

public enum RunningMode {
    ANALYSIS, TRAINING
}
