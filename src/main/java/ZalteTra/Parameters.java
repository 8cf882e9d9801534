/*
 * Keeps the application's settings. Static fields hold global switches and processing values
 * shared across the program. Each instance holds a map from Key to DataAccess for the input,
 * ground-truth, output and classifier locations. The constructor loads those locations from a
 * JPreferencesStorage and fills the static ground-truth maps. setPath and setPattern then write
 * each change to the in-memory DataAccess and back to storage.
 */
package ZalteTra;

import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.DataAccess;

import genex.lib.parameters.JPreferencesStorage;
import genex.lib.parameters.ParamStorage;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class Parameters {

    /**
     * Ground-truth classes; toInt gives 0, 1 and 2, which are not the grey levels 255, 0 and 127
     * that gtMap links to ISL, BG and EXO.
     */
    public static enum GT{ISL(0), BG(1), EXO(2);
        private int value;
        private GT(int val) {    value = val;	}
        public int toInt(){return value; }
    }
    
    // the dialog starts in Analysis, which reads an existing classifier
    public static boolean CLASSIFIER_OWRITE_CHECK = false;

    public Map<Key,DataAccess> map = new HashMap<Key,DataAccess>();
    ParamStorage storage = new JPreferencesStorage();
    
    public static String imageParameters = "inicamera.txt";
    
    public static boolean training = false;
    public static boolean resizeOnRead = false;
    
    /**
     * BG gets no colour, so a lookup for it returns null.
     */
    public static Map<Parameters.GT, java.awt.Color> gtColor = new HashMap<>();
    /**
     * Two-way map between a GT file's grey level and its class, so code can go from pixel value to
     * class or back.
     */
    public static BidiMap<Integer,GT> gtMap = new DualHashBidiMap<>();
    
    public static int xSSampling = 4,
                      ySSampling = 4;
    public static boolean inventBlue = true;
    public static boolean bgPresmoothing = true;
    public static boolean lightBackground = true;
    public static boolean showNormalized = false;
    public static boolean showOverlay = true;
    
    /**
     * Computed once when the class loads, from the initial sampling of 4, giving 20.0; later
     * changes to xSSampling do not update it.
     */
    public static double bgRadius = 80./xSSampling;
    public static double minVal = 0.2;
    public static double topvals = 0.1;
    public static int nBins = 100;
    public static ColorCorrector.BGPixMethod bgMethod = ColorCorrector.BGPixMethod.MAX;
    
    public static float optMagnif = 1;
    public static float dXpixNorm = 1;
    public static float thrDiam = 0f;
        
    //constructor
    public Parameters(){
        // Every key added here gets a fileData entry; any other key has none, so the getters and
        // setters below throw NullPointerException for it.
        String trainImagePath = storage.getDir(Key.IN_TRAINING);
        String trainImagePattern = storage.getPattern(Key.IN_TRAINING);
        String analysisPath = storage.getDir(Key.IN_ANALYSIS);
        String analysisPattern = storage.getPattern(Key.IN_ANALYSIS);
        String outputPath = storage.getDir(Key.OUTPUT);
        String outputPrefix = storage.getPattern(Key.OUTPUT);
        String labelFilePath = storage.getDir(Key.GT_DIR);
        String labelFilePattern = storage.getPattern(Key.GT_DIR);
        String classifier = storage.getFile(Key.CLASSIFIER_NAME, "classifier.model");
        String oldClassifier = storage.getFile(Key.OLD_CLASSIFIER_NAME, "classifier.model");
        fileData.put(Key.IN_TRAINING, new DataAccess(trainImagePath, trainImagePattern));
        fileData.put(Key.IN_ANALYSIS, new DataAccess(analysisPath, analysisPattern));
        fileData.put(Key.GT_DIR, new DataAccess(labelFilePath, labelFilePattern));
        fileData.put(Key.OUTPUT, new DataAccess(outputPath, outputPrefix));
        fileData.put(Key.CLASSIFIER_NAME, new DataAccess(classifier));
        fileData.put(Key.OLD_CLASSIFIER_NAME, new DataAccess(oldClassifier));
        // These static maps are refilled on each construction; put replaces equal keys, so extra
        // instances leave the same contents.
        gtMap.put(0, GT.BG);
        gtMap.put(255, GT.ISL);
        gtMap.put(127, GT.EXO);
        gtColor.put(GT.EXO, Color.BLUE);
        gtColor.put(GT.ISL, Color.GREEN);
    };
    
    /**
     * Field initialisers run before the constructor body whatever their position, so this map
     * exists when the constructor fills it.
     */
    private Map<Key,DataAccess> fileData = new HashMap<>();
  
    public String getPath(Key key){
        return fileData.get(key).getPath();
    }
    
    public void setPath(Key key, String value){
        fileData.get(key).setPath(value);
        storage.setDir(key, value);
    }
        
    public DataAccess getData(Key key){
        return fileData.get(key);
    }
    
    public String getPattern(Key key){
        return fileData.get(key).getPattern();
    }
    
    /**
     * Filters stay in memory only, while paths and patterns are also written to storage.
     */
    public void setFilter(Key key, FileNameExtensionFilter filter){
        fileData.get(key).setFilter(filter);
    }
    
    public FileFilter getFilter(Key key){
        return fileData.get(key).getFilter();
    }
    
    public void setPattern(Key key, String value){
        fileData.get(key).setPattern(value);
        storage.setPattern(key, value);
    }
}
