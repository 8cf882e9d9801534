/*
 * Reads images from a directory whose file names contain a pattern and end in an accepted suffix,
 * either one at a time or as one stack. The directory, pattern and suffixes come from the
 * DataAccess given to the constructor. The file list is built lazily and cached, and imgIdx marks
 * the next file to read. getImage and setImageName can move imgIdx to a named file. getStack then
 * opens files from that position with ImageJ and advances the index past what it read.
 */
package genex.lib.imagereader;

import ZalteTra.util.DataAccess;

import genex.lib.parameters.ParamDefinitions;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.Opener;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Image reader for a directory of image files.
 */
public class FileImgReader implements ImageReader{

	/**
	 * Index into files of the next image; -1 or any value outside the list makes getStack return
	 * null.
	 */
	private int imgIdx = 0;
        /**
         * Read when the object is built, but the constructor always overwrites getByImage with its
         * argument.
         */
        final Preferences prefs = Preferences.userRoot().node(ParamDefinitions.PREFS_ROOT); 
        boolean getByImage = prefs.getBoolean(ParamDefinitions.PROCESS_BY_IMAGE, true);

	String[] extensions;
        final String dir, pattern;
	private boolean isRGB = false;

	private File[] files = null;

	private ImagePlus image = null;

	public FileImgReader(DataAccess keys, boolean getByImage){
            dir = keys.getPath();
            pattern = keys.getPattern();
            extensions = keys.getExtensions();
            this.getByImage = getByImage;
        }
        
        DirectoryStream.Filter<Path> filter = new DirectoryStream.Filter<Path>() {
            @Override
            public boolean accept (final Path file) throws IOException {
                // The pattern, lower-cased too, and the suffixes, without a dot, are matched against
                // the lower-cased name. With no extensions given, jpg, tif, tiff and png are accepted.
                String[] suffixes = extensions != null ? extensions : new String[]{"jpg", "tif", "tiff", "png"};
                String filename = file.getFileName().toString().toLowerCase();
                if (filename.contains(pattern.toLowerCase())){
                    for (String suffix : suffixes) {
                        if ( filename.endsWith(suffix)) {
                            return true;
                        }
                    }
                } else return false;
                return false;
            }
        }; 

	/**
	 * 
	 * @param pattern file selection pattern
	 * @param dir directory to process
	 * @return the image files in the specified directory accepted by the filter
	 */
	public File[] getDirListPath(String pattern, String dir) {
            // Lists the directory through filter, which reads pattern and extensions from the
            // fields. On an IOException the trace is printed and the files gathered so far are
            // returned, possibly none. The order is whatever the directory stream yields.
            Path path = Paths.get(dir);
            List<File> files = new ArrayList<>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(path, filter)){
                for (Path f: ds) {
                    files.add(f.toFile());
                }
            } catch (IOException e){
                e.printStackTrace();
            }
            return files.toArray(new File[files.size()]);
	}
	/**
	 * 
	 * @param dir path for this set
	 * @return set (directory) name determined by its path
	 */
	private String getDirName(String dir){
		File f = new File(dir);
		File p = (f.isFile())?f.getParentFile():f;  //get parent directory
		return p.getName();

	}

	private void getFiles() {
		// Relists only once every cached file has been read, and keeps the new list only if it
		// grew. With 3 files read and 5 now present, reading resumes at index 3.
		if (files == null) {
			files = getDirListPath(pattern, dir);
		} else if (imgIdx == files.length) {
			File[] filesNew = getDirListPath(pattern, dir);
			if (files.length < filesNew.length) files = filesNew;
                }
	}        

        private int getImgIdx(String fname){
            // A null name keeps the current index. Otherwise names are compared without
            // extensions, so a.png matches a.tif. The first match wins, and -1 means no match.
            int fileIdx = imgIdx;
            if (fname != null) {
                fileIdx = -1;
                if (files == null) getFiles();
		if (files != null) {
                    String fnameNoExt = FilenameUtils.removeExtension(fname);
                    for (int idx = 0; idx < files.length; idx++) {
                        if (fnameNoExt.equals(FilenameUtils.removeExtension(files[idx].getName()))) {
                            fileIdx = idx;
                            break;
                        }
                    }      
                } 
            }
            return fileIdx;
        }

	/**
	 *
	 * @return current frame
	 */
	private ImagePlus getStack(){
            getFiles();
            String dirName = getDirName(dir);
            Opener opener = new Opener();
            ImageStack stack;
            String fn;
            String path;
            if (imgIdx < files.length && imgIdx > -1){
                path = files[imgIdx].getPath();
                ImagePlus img = opener.openImage(path);
                stack = new ImageStack(img.getWidth(), img.getHeight());
                stack.addSlice(img.getProcessor());
                // Stack mode: each remaining file from imgIdx to the end becomes a slice of one
                // image named after the directory.
                if (!getByImage) {
                    for (int idx = imgIdx + 1; idx < files.length; idx++){
                        img = opener.openImage(files[idx].getPath());
                        stack.addSlice(img.getProcessor());
                    }
                    image = new ImagePlus(dirName, stack);
                    ImageStack is = image.getStack();
                    int nFiles = files.length - imgIdx;
                    // Labels each slice with its file's base name while moving imgIdx to the end.
                    // With 5 files and imgIdx 2, slices 1 to 3 get the names of files 2 to 4 and
                    // imgIdx ends at 5.
                    for (int idx = 0; idx < nFiles; idx++){
                        fn = FilenameUtils.getBaseName(files[imgIdx].toString());
                        is.setSliceLabel(fn, idx + 1);
                        imgIdx++;
                    }
                } else {
                    fn = FilenameUtils.getBaseName(files[imgIdx].toString());
                    stack.setSliceLabel(fn, 1);
                    image = new ImagePlus(fn, stack);
                    imgIdx++;
                }
            }
            else image = null;
            return image;
	}

	/**
	 *
	 * @return subsequent image from an image stack
	 */
	@Override
	public ImagePlus getImage() {
            // An empty name counts as blank, so no lookup happens and the next image in order is
            // read.
            return getImage("");
	}

	@Override
	public ImagePlus getImage(String filename) {
            if (StringUtils.isNotBlank(filename))
                imgIdx = getImgIdx(filename);        
            return getStack();
	}

	@Override
	public void setImageName(String filename,  DataAccess channel) {
            // Only moves the index for a later getImage; the channel argument is not read here.
            if (!filename.isEmpty())
                imgIdx = getImgIdx(filename);        
	}

	@Override
	public String getSetName() {
            return new File(dir).getName();
	}

	@Override
	public boolean isRGB() {
		return isRGB;
	}

	@Override
	public void reset() {
		// Rewinds without relisting; the cached file list is kept.
		imgIdx = 0;
	}
	@Override
	public int getNImages() {
		// Lists the directory afresh on each call, so the count can differ from the cached list
		// getStack reads.
		return getDirListPath(pattern, dir).length;
	}

	/**
	 * No range check; an out-of-range index makes the next read return null.
	 */
	@Override
	public void setIndex(int idx) { imgIdx = idx; }

}
