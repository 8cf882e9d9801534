package ZalteTra;

/**
 * The paths and patterns that Parameters holds and stores.
 */
public enum Key {
    IN_TRAINING, IN_ANALYSIS, OUTPUT, GT_DIR, CLASSIFIER_NAME, OLD_CLASSIFIER_NAME
}
