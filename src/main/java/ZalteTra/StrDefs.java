/*
 * Holds the user-facing text of the dialogs: folder labels, tooltips, warnings, confirmation
 * prompts and the two mode names. The fields are public and static but not final, so any code can
 * replace a message at run time.
 */
package ZalteTra;

public class StrDefs {
    
    public static String INPUT_FOLDER = "Input folder";
    public static String LABEL_FOLDER = "GT folder";
    public static String OUTPUT_FOLDER = "Segmentation output folder";
    
    public static String CLASSIFIER_WRITE = "Save classifier to";
    public static String CLASSIFIER_READ = "Load classifier from";
    
    /**
     * Swing renders a string wrapped in html tags as formatted text, with br breaking lines; the
     * grey levels listed here must agree with gtMap in Parameters.
     */
    public static String RGB_LABEL_WARN = "<html>GT file should be a grey-scale file<br>"
            + "with grey levels:<br>0 - background, 127 - exogenous tissue, 255 - islets</html>";
    public static String WARNING = "Warning";
    public static String CONFIRMATION = "Confirmation";

    public static String WARN_OWRITE_CLASSIFIER = "Classifier already exists. Do you want to overwrite it?";

    /**
     * Shown when a chooser meant for a classifier file returns a directory rather than a file
     * name.
     */
    public static String WARN_FOLDER_SEL = "You selected folder. Please, enter new filename or select a file";

    public static String OUTPUT_PATH_TIP = "Select directory for saving the segmentation results";
    public static String INPUT_PATH_TIP = "Select directory with input images";
    public static String CLASSIFIER_SEL_TOOLTIP = "<html>Select file to save trained classifier:<br>"
            + "Select folder and enter new filename<br> or select a file to overwrite</html>";
    public static String LABEL_PATH_TOOLTIP = "<html>Select folder with GT files.<br>"
            + "GT files are gray-scale images:<br>"+
            "levels: 0 - background, 127 - exogenous tissue, 255 - islets</html>";

    public static String NOT_RGB = "Input image must be of RGB type";
    public static String PATTERN_TIP_TEXT = "(Optional) File selection pattern";
    public static String DATA_SEL_OK = "Data selection OK, continue?";
    public static String SEL_IMG_FOLDER = "Select the image folder!";
    /**
     * Each input image needs its own GT file, so a count mismatch is reported with this text.
     */
    public static String INCORRECT_LABEL_COUNT = "GT files count differs from image files count!";
    public static String CONFIRM_DATA_SEL = "<html>Before starting classifier training<br>confirm your data selection</html>";
    public static String USE_DATA = "Use data";
    public static String CANCEL_SEL = "Select other data";
    public static String SEL_EXISTING = "You have to select an existing classifier!";

    public static String TRAINING = "Training";
    public static String ANALYSIS = "Analysis";
}
