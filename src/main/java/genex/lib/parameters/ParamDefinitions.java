package genex.lib.parameters;

/**
 * Names of the stored preferences.
 */
public class ParamDefinitions {
    public static final String PREFS_ROOT = "ZalteTra";
    public static final String PROCESS_BY_IMAGE = "processByImage";
}
