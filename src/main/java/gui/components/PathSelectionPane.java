/*
 * Ties a text field to a path stored in Parameters under a Key, with an optional pattern field for
 * the same key. Clicking the path field opens a JFileChooser that repeats until a choice passes
 * classifierCheckFile or the user cancels, and an accepted choice is written into both the field
 * and params. Panes built with fileSel true pick a classifier file and have no pattern field. The
 * others pick folders and save the pattern to params when that field loses focus. setKey rebinds
 * the pane so both fields and later saves follow the new key.
 */
package gui.components;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.StrDefs;

import ij.IJ;
import ij.io.OpenDialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.MouseInputAdapter;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class PathSelectionPane extends JPanel {

    private static final long serialVersionUID = 1L;
    private final int dirFieldWidth = 30;
    private Parameters params;
    private JTextField pathField;
    private JTextField patternField;
    /**
     * The title given at construction; setTitle changes only the label, so this value still
     * decides the classifier check and the chooser's dialog title.
     */
    private String titleStr;
    private JLabel title;
    /**
     * Read when a path is accepted or the pattern field loses focus, so after setKey both write
     * under the new key.
     */
    private Key key;
    
    /**
     * These filters are offered, but click selects the accept-all filter, so every file is listed
     * by default.
     */
    private void setImageFileFilter(JFileChooser chooser) {
        FileFilter filter = new FileNameExtensionFilter("Tiff file", "tif", "tiff");
        chooser.addChoosableFileFilter(filter);
        filter = new FileNameExtensionFilter("JPEG file", "jpg", "jpeg");
        chooser.addChoosableFileFilter(filter);
        filter = new FileNameExtensionFilter("PNG file", "png");
        chooser.addChoosableFileFilter(filter);    
    }

    public PathSelectionPane(Parameters params, String titleStr, Key key, String pathToolTip, boolean fileSel) {
        // Panes built this way label their pattern field "Pattern".
        this(params, titleStr, key, "Pattern", pathToolTip, fileSel);
    }

    public PathSelectionPane(Parameters params, String titleStr, Key key, String pattern, String pathTiptext,
            boolean fileSel) {
        this.params = params;
        this.titleStr = titleStr;
        this.key = key;
        // Two columns with the second growing; the title and path field span both, while the
        // pattern label sits in the first and its field fills the rest.
        this.setLayout(new MigLayout("", "[][grow, fill]"));
        pathField = new JTextField(dirFieldWidth);
        pathField.setToolTipText(pathTiptext);
        // fileSel true gives a files-only chooser and no pattern field; false allows folders and
        // adds the pattern field.
        if(fileSel) {
            pathField.addMouseListener(fileListener);
        } else {
            pathField.addMouseListener(pathListener);
        }
        fileSelectSetup(pathField, key);
        title = new JLabel(titleStr);
        add(title, "growx, span 2, push, wrap");
        add(pathField, "span 2, growx, push, wrap");
        if (!fileSel) {
            final JLabel patternLabel = new JLabel(pattern);
            add(patternLabel, "");
            patternField = new JTextField();
            patternField.setText(params.getPattern(key));
            patternField.setToolTipText(StrDefs.PATTERN_TIP_TEXT);
            textFocusSetup(patternField, patternListener, key);
            add(patternField, "growx, span, push, wrap");
        }
    }
    
    /**
     * Requires a pane built with fileSel false, because only those create patternField.
     */
    public void setKey(Key key) {
        this.key = key;
        fileSelectSetup(pathField, key);
        patternField.setText(params.getPattern(key));
    }
    
    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }
    
    /**
     * Loads the field text from another key's stored path without changing the pane's key, so a
     * later pick is still saved under the original key.
     */
    public void setPath(Key key) {
        fileSelectSetup(pathField, key);    
    }
    
    /**
     * A missing file is accepted as a new target, an existing file only after Yes on the overwrite
     * prompt, and a folder is refused with a warning.
     */
    private boolean fileSelectCheck (File file) {
        boolean acceptFile = false;
        if (file.exists()) {
            if (file.isFile()) {
                int confirmResult = JOptionPane.showConfirmDialog(null, StrDefs.WARN_OWRITE_CLASSIFIER,
                        StrDefs.WARNING, JOptionPane.YES_NO_OPTION);
                acceptFile = (confirmResult == JOptionPane.YES_OPTION);
            } else if (file.isDirectory()) {
                JOptionPane.showMessageDialog(null, StrDefs.WARN_FOLDER_SEL, StrDefs.WARNING,
                        JOptionPane.WARNING_MESSAGE);
            }
        } else {
            // If the file does not exist, /proceed/
            acceptFile = true;
        }        
        return acceptFile;
    }
    
    /**
     * @param file
     *            : the file selected / defined by the user
     * @return empty string if classifier addressed by the file must not(can not) be
     *         used
     * 
     *         filepath / filename otherwise
     */
    private String classifierCheckFile(File file) {
        String result = "";
        boolean accept = false;
        String path = file.toString();
        // The title is compared by reference, so this branch runs only for panes built with one of
        // these two StrDefs constants; whether it acts as write or read is set by the static flag,
        // not by the title.
        if (titleStr == StrDefs.CLASSIFIER_WRITE || titleStr == StrDefs.CLASSIFIER_READ) {
            if (Parameters.CLASSIFIER_OWRITE_CHECK) {
                accept = fileSelectCheck(file);
            } else {
                // reading a classifier requires an existing file
                if (!file.exists()) {
                    IJ.error(StrDefs.SEL_EXISTING);
                } else {
                    accept = true;
                }
            }
        } else {
            // if the title is input accept all folders
            accept = true;
            // Example: picking /data/img01.tif in a folder pane stores /data.
            if (file.isFile())
                path = file.getParent().toString();
        }

        if (accept)
            result = path;
        return result;
    }
    
    /**
     * getPath true lets folder panes pick files or folders; false limits the classifier pane to
     * files.
     */
    private void click(MouseEvent e, boolean getPath) {
        boolean cancelled = false;
        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | UnsupportedLookAndFeelException e1) {
            e1.printStackTrace();
        }
        JFileChooser chooser = new JFileChooser();
        // Starts in the folder the field names, or else in the parent of what it names:
        // /models/a.model opens /models. An empty field gives a null parent, which JFileChooser
        // treats as the user's default folder.
        File pfile = new File(pathField.getText());
        if (pfile.exists() && pfile.isDirectory()) {
            chooser.setCurrentDirectory(pfile);
        } else {
            chooser.setCurrentDirectory(pfile.getParentFile());
        }
        chooser.setDialogTitle(titleStr);
        setImageFileFilter(chooser);
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setFileFilter(chooser.getAcceptAllFileFilter());
        if(getPath) {
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        } else {
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        JTextField src = (JTextField) e.getSource();
        String path = "";
        // A rejected choice leaves path empty and reopens the chooser; only an accepted path or
        // Cancel ends the loop, and any other return value also reopens it.
        while (path.isEmpty() && !cancelled) {
            
            int chooserOutput = chooser.showOpenDialog(chooser);
            if (chooserOutput == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                path = classifierCheckFile(file);
                if (!path.isEmpty()) {
                    // The previous text must be read before setText overwrites it.
                    String oldPath = src.getText();
                    src.setText(path);
                    params.setPath(key, path);
                    // Makes later ImageJ open dialogs start at the accepted path.
                    OpenDialog.setDefaultDirectory(path);
                    if (key == Key.CLASSIFIER_NAME) {
                        // Old value needs to be recorded in order to be used in training mode
                        params.setPath(Key.OLD_CLASSIFIER_NAME, oldPath);
                    }
                }
                // if path is empty : error has raised and must not be posted twice
            } else if (chooserOutput == JFileChooser.CANCEL_OPTION) {
                cancelled = true;
            }
        }        
    }
    
    public MouseInputAdapter pathListener = new MouseInputAdapter() {

        // when the field is clicked, ask the user for a path until one is accepted
        // or the chooser is cancelled
        @Override
        public void mouseClicked(MouseEvent e) {
            PathSelectionPane.this.click(e, true);
        }

    };

    public FocusAdapter patternListener = new FocusAdapter() {

        @Override
        public void focusLost(FocusEvent e) {
            JTextField src = (JTextField) e.getSource();
            // The pattern is saved only on focus loss, under whichever key the pane holds at that
            // moment.
            params.setPattern(key, src.getText());
        }

    };

    private void textFocusSetup(JTextField obj, FocusListener listener, Key key) {
        obj.addFocusListener(listener);
    }

    public MouseInputAdapter fileListener = new MouseInputAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
            PathSelectionPane.this.click(e, false);
        }

    };

    /**
     * Copies the stored path into the field; the pane's key is left unchanged.
     */
    private void fileSelectSetup(JTextField obj, Key key) {
        obj.setText(params.getPath(key));
    }
}
