/*
 * Builds the ZalteTra window where the user picks Analysis or Training, the input folder, the
 * classifier file and either a label folder or an output folder, then starts work from the Run
 * button. The window shown is a separate modeless JDialog built in the constructor, while this
 * instance holds the state and listens to Run. The mode radio buttons set the mode field and the
 * static Parameters flags, and they swap the label and output cards. actionPerformed reads mode to
 * build a Processor. In Training the label image must be 8-bit gray, and a confirmation dialog
 * either passes the training dataset to wekaTrainer or cancels the Processor; in Analysis the
 * Processor goes straight to analyzer.
 */
package gui;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;
import ZalteTra.StrDefs;
import ZalteTra.util.DataAccess;

import genex.lib.imagereader.FileImgReader;
import genex.lib.imagereader.ImageReader;

import gui.components.ButtonGrp;
import gui.components.PathSelectionPane;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;

import inputprocessor.Processor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.swing.MigLayout;

import weka.core.Instances;

public class DialogTraining extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    private Parameters params;
    private JTextField patternLab = new JTextField();
    private boolean processData = true;
    private ImagePlus gt;
    private ImagePlus img;
    private ImageStack[] imgResult;
    /**
     * Replaced on every Run; the confirmation dialog's buttons and close handler act on whichever
     * Processor is stored here when they fire.
     */
    private Processor processor;
    private ButtonGrp startinfo;
    private JButton startBtn = new JButton("Run");
    private JButton saveBtn = new JButton("Save");
    private JButton loadBtn = new JButton("Load");
    private JButton infoBtn = new JButton("About");
    private JRadioButton btnTraining = new JRadioButton(StrDefs.TRAINING);
    private JRadioButton btnAnalysis = new JRadioButton(StrDefs.ANALYSIS, true);
    /**
     * Starts as ANALYSIS to match btnAnalysis being preselected; only the radio button listeners
     * change it, and it is read when Run or Yes is pressed.
     */
    private RunningMode mode = RunningMode.ANALYSIS;

    /**
     * Reads an image through the label folder and pattern stored under GT_DIR and accepts it only
     * if its type is GRAY8; any other type shows the warning and returns false, which stops
     * Training before a Processor is built.
     */
    private boolean verifyLabelFile(Parameters parameters) {
        boolean result = true;
        String labelPath = parameters.getPath(Key.GT_DIR);
        String labelPattern = parameters.getPattern(Key.GT_DIR);
        ImageReader lblReader = new FileImgReader(new DataAccess(labelPath, labelPattern), true);
        ImagePlus img = lblReader.getImage();
        if (img.getType() != ImagePlus.GRAY8) {
            JOptionPane.showMessageDialog(null, StrDefs.RGB_LABEL_WARN, StrDefs.WARNING,
                    JOptionPane.WARNING_MESSAGE);
            result = false;
        }
        return result;
    }

    private void windowToFront(Parameters params) {
        // This method is called whether the /original window/ is still in the screen
        // of the user or not
        String oldTitle = params.getData(Key.IN_TRAINING).getOldTitle();
        // The image ImageJ reports as current wins; the title kept in IN_TRAINING's data is only a
        // fallback, and an empty title raises nothing. Both modes call this.
        ImagePlus cur = WindowManager.getCurrentImage();
        if (cur != null) {
            WindowManager.toFront(WindowManager.getWindow(cur.getTitle()));
        } else if (!oldTitle.isEmpty()) {
            WindowManager.toFront(WindowManager.getWindow(oldTitle));
        }
    }

    /**
     * Shows a non-modal Yes/No dialog with no owner frame, so this returns at once and the outcome
     * arrives later through the listeners. Run stays disabled until No or closing the window
     * re-enables it and cancels the processor; Yes does not re-enable it here but passes the
     * button on to wekaTrainer.
     */
    private void confirm(JButton startBtn) {

        Frame f = null;
        JDialog dialog = new JDialog(f, "Confirm data", false);
        // Closing from the title bar is treated the same as No.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                startBtn.setEnabled(true);
                processor.cancel();
                super.windowClosing(e);
            }
        });

        Container cp = dialog.getContentPane();
        cp.setLayout(new BorderLayout());
        JLabel l = new JLabel(StrDefs.CONFIRM_DATA_SEL);
        cp.add(l, BorderLayout.NORTH);
        JPanel p = new JPanel();
        p.setLayout(new FlowLayout());
        JButton yes = new JButton(StrDefs.USE_DATA);
        yes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
                // mode is read when Yes is pressed, not when the dialog opened, and the radio
                // buttons stay usable while this non-modal dialog is up.
                if (mode == RunningMode.TRAINING) {
                    Instances set = processor.datasetForTraining();
                    processor.wekaTrainer(set, startBtn);
                }
            }
        });
        p.add(yes);

        JButton no = new JButton(StrDefs.CANCEL_SEL);
        no.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startBtn.setEnabled(true);
                processor.cancel();
                dialog.dispose();
            }
        });
        p.add(no);
        cp.add(p, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        dialog.toFront();

    }

    /**
     * Callback method fired by the Run button of the GUI
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Only Run is registered with this listener, in the constructor, so clicks from other
        // sources fall through.
        Object src = e.getSource();
        if (src == startBtn) {
            if (mode == RunningMode.TRAINING) {
                // A label image that is not 8-bit gray ends here with the warning already shown,
                // and Run is never disabled.
                if (verifyLabelFile(params)) {
                    // Disabled until the confirmation dialog is answered or closed, so a second
                    // click cannot start another processor; enabled again at once without images.
                    startBtn.setEnabled(false);
                    windowToFront(params);
                    processor = new Processor(params, mode);
                    img = processor.getImg();
                    // no input image was found, so there is nothing to train on
                    if (img == null) {
                        startBtn.setEnabled(true);
                        return;
                    }
                    // The ground truth is fetched for the image just read before the confirmation
                    // appears; the result is kept in gt.
                    gt = processor.getGT(img);
                    confirm(startBtn);
                }

            } else {
                // Analysis skips the label check and the confirmation; Run is not disabled here
                // and the button is handed to analyzer instead.
                windowToFront(params);
                processor = new Processor(params, mode);
                img = processor.getImg();
                processor.analyzer(startBtn);
            }
        }
    }

    /**
     * defaultMode picks the input key and the visible card; for Training it also replays a click
     * on the Training button at the end, so the static flags, the input key and the classifier
     * title match that mode.
     */
    public DialogTraining(Parameters params, RunningMode defaultMode) {
        this.params = params;
        JDialog trainingPane = new JDialog();
        trainingPane.setLayout(new MigLayout("wrap 1", "grow, fill, push", ""));

        trainingPane.setTitle("ZalteTra");

        // ButtonGroup only makes the two radio buttons exclusive and is not a component, so the
        // same buttons also go into a ButtonGrp, which is what the window displays.
        ButtonGroup modeSelRadio = new ButtonGroup();
        modeSelRadio.add(btnAnalysis);
        modeSelRadio.add(btnTraining);

        ButtonGrp modeSel = new ButtonGrp();
        modeSel.add(btnAnalysis);
        modeSel.add(btnTraining);

        trainingPane.add(modeSel);

        // Example: defaultMode TRAINING gives IN_TRAINING, so the input field starts with the
        // training folder; the radio listeners later switch it with setKey.
        Key key = (defaultMode == RunningMode.ANALYSIS) ? Key.IN_ANALYSIS : Key.IN_TRAINING;

        PathSelectionPane fileDirSel = new PathSelectionPane(params, StrDefs.INPUT_FOLDER, key, "", false);
        trainingPane.add(fileDirSel);

        PathSelectionPane classifierSel = new PathSelectionPane(params, StrDefs.CLASSIFIER_READ, Key.CLASSIFIER_NAME,
                StrDefs.CLASSIFIER_SEL_TOOLTIP, true);
        trainingPane.add(classifierSel);

        // The label pane is added first and the output pane last, so cards.first shows the label
        // folder (Training) and cards.last the output folder (Analysis); the code below and the
        // listeners depend on this order.
        CardLayout cards = new CardLayout();
        JPanel panels = new JPanel(cards);

        // labels
        PathSelectionPane labelDirSel = new PathSelectionPane(params, StrDefs.LABEL_FOLDER, Key.GT_DIR,
                StrDefs.LABEL_PATH_TOOLTIP, false);
        panels.add(labelDirSel);

        // output
        PathSelectionPane resultDirSel = new PathSelectionPane(params, StrDefs.OUTPUT_FOLDER, Key.OUTPUT,
                "File prefix", StrDefs.OUTPUT_PATH_TIP, false);
        panels.add(resultDirSel);

        trainingPane.add(panels);

        if (defaultMode == RunningMode.ANALYSIS) {
            cards.last(panels);
        } else {
            cards.first(panels);
        }

        ButtonGrp saveload = new ButtonGrp();
        saveload.hSetup(saveBtn, loadBtn);
        trainingPane.add(saveload);

        // The look and feel is global and applies to components created from here on, such as the
        // confirmation dialog; the panes already built keep theirs. PathSelectionPane sets the
        // cross-platform one on every path click.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
        startBtn.setBackground(Color.GREEN);
        startinfo = new ButtonGrp();
        startBtn.addActionListener(this);// add listeners

        startinfo.vSetup(startBtn, infoBtn);

        trainingPane.add(startinfo);
        trainingPane.pack();

        // A JDialog made with no arguments is modeless, so setVisible returns at once and the
        // listeners below are attached while the window is already shown.
        trainingPane.setVisible(true);
        // listeners
        btnAnalysis.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Analysis reads an existing classifier, so the overwrite prompt and resize on
                // read are switched off for every pane through static flags.
                mode = RunningMode.ANALYSIS;
                Parameters.CLASSIFIER_OWRITE_CHECK = false;
                Parameters.resizeOnRead = false;
                classifierSel.setTitle(StrDefs.CLASSIFIER_READ);
                // Prefers CLASSIFIER_NAME and falls back to OLD_CLASSIFIER_NAME, the text the
                // classifier field held before the last pick. Example: Training chose b.model,
                // which was never written, while a.model exists, so the field shows a.model. If
                // neither exists the error appears but the switch still completes.
                File newClasf = new File(params.getPath(Key.CLASSIFIER_NAME));
                File oldClasf = new File(params.getPath(Key.OLD_CLASSIFIER_NAME));
                if (!newClasf.exists() && !oldClasf.exists()) {
                    IJ.error(StrDefs.SEL_EXISTING);
                } else {
                    classifierSel.setPath((newClasf.exists() ? Key.CLASSIFIER_NAME : Key.OLD_CLASSIFIER_NAME));
                }

                fileDirSel.setKey(Key.IN_ANALYSIS);
                cards.last(panels);
            }
        });

        btnTraining.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Training writes a classifier, so picking an existing file asks before
                // overwriting, images are resized on read, the classifier pane is relabelled as a
                // write target and the label folder card is shown.
                mode = RunningMode.TRAINING;
                Parameters.CLASSIFIER_OWRITE_CHECK = true;
                Parameters.resizeOnRead = true;
                fileDirSel.setKey(Key.IN_TRAINING);
                classifierSel.setTitle(StrDefs.CLASSIFIER_WRITE);
                cards.first(panels);
            }

        });
        // a dialog that starts in Training is set up as a click on Training sets it up
        if (defaultMode == RunningMode.TRAINING)
            btnTraining.doClick();
    }
}
