package genex.lib.parameters;

import ZalteTra.Key;

/**
 * Keeps the paths and patterns of the dialog between runs. A missing entry reads as "".
 */
public interface ParamStorage {

    String getDir(Key key);

    String getPattern(Key key);

    /**
     * @return the path stored by setDir, or defaultName when there is none
     */
    String getFile(Key key, String defaultName);

    void setDir(Key key, String value);

    void setPattern(Key key, String value);
}
