package ZalteTra.util;

import java.io.File;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A folder or file path with its file selection pattern and filter.
 */
public class DataAccess {

    private String path, pattern;
    /** The path before the last setPath */
    private String oldPath = "";
    private FileNameExtensionFilter filter = null;

    public DataAccess(String path, String pattern) {
        this.path = path;
        setPattern(pattern);
    }

    public DataAccess(String path) {
        this(path, "");
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        oldPath = this.path;
        this.path = path;
    }

    public String getOldPath() {
        return oldPath;
    }

    /**
     * @return the folder name of the old path, the title of an image read from it
     */
    public String getOldTitle() {
        return new File(oldPath).getName();
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = (pattern == null) ? "" : pattern;
    }

    public FileNameExtensionFilter getFilter() {
        return filter;
    }

    public void setFilter(FileNameExtensionFilter filter) {
        this.filter = filter;
    }

    /**
     * @return the extensions of the filter, or null without a filter
     */
    public String[] getExtensions() {
        return (filter == null) ? null : filter.getExtensions();
    }
}
