/*
 * Stores each key as two string entries in one user preferences node, the key's name plus ".path"
 * and plus ".pattern"; an absent entry reads as the given default.
 */
package genex.lib.parameters;

import ZalteTra.Key;

import java.util.prefs.Preferences;

/**
 * {@link ParamStorage} on the user's Java preferences, under {@link ParamDefinitions#PREFS_ROOT}.
 */
public class JPreferencesStorage implements ParamStorage {

    private final Preferences prefs = Preferences.userRoot().node(ParamDefinitions.PREFS_ROOT);

    /**
     * A folder and a file share the same ".path" entry, so a value written by setDir is also what
     * getFile returns.
     */
    @Override
    public String getDir(Key key) {
        return getFile(key, "");
    }

    @Override
    public String getPattern(Key key) {
        return prefs.get(key.name() + ".pattern", "");
    }

    @Override
    public String getFile(Key key, String defaultName) {
        return prefs.get(key.name() + ".path", defaultName);
    }

    @Override
    public void setDir(Key key, String value) {
        prefs.put(key.name() + ".path", value);
    }

    @Override
    public void setPattern(Key key, String value) {
        prefs.put(key.name() + ".pattern", value);
    }
}
