/*
 * Drives the ZalteTra dialog through its Swing components. It finds buttons and path panes by
 * their visible text and clicks them on the event thread. It then checks which card is shown, the
 * static Parameters flags that each mode sets, and that Run is enabled again when there is no
 * input. The plug-in entry in plugins.config is checked against ZalteTra_ too.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;
import ZalteTra.StrDefs;
import ZalteTra.ZalteTra_;

import gui.components.PathSelectionPane;

import ij.IJ;
import ij.ImagePlus;
import ij.process.ByteProcessor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DialogTrainingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The component of this type that shows this text, or the pane holding such a label */
    private static <T extends Component> T find(Container parent, Class<T> type, String text) {
        // Depth-first: a component is returned only if it has the type and matches; otherwise its
        // children are searched, so a PathSelectionPane that does not match is still entered.
        for (Component c : parent.getComponents()) {
            // A PathSelectionPane matches through any label inside it, so a whole card can be
            // found by its caption.
            boolean match = (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                    || (c instanceof PathSelectionPane && find((Container) c, JLabel.class, text) != null)
                    || (c instanceof JLabel && text.equals(((JLabel) c).getText()));
            if (type.isInstance(c) && match)
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The open dialog */
    private static JDialog dialog() {
        JDialog dialog = null;
        // Of several visible dialogs titled ZalteTra, the last in Window.getWindows order is
        // taken; null when none is open.
        for (Window w : Window.getWindows()) {
            if (w.isVisible() && w instanceof JDialog && "ZalteTra".equals(((JDialog) w).getTitle()))
                dialog = (JDialog) w;
        }
        return dialog;
    }

    @Test
    public void pluginOpensTheDialogWhoseModesSwitchCardsAndClassifierChecks() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/plugins.config")) {
            // The resource must hold one entry; the class name is whatever follows its last space.
            String entry = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            assertTrue(entry.startsWith("Plugins, \"ZalteTra\", "));
            assertEquals(ZalteTra_.class.getName(), entry.substring(entry.lastIndexOf(' ') + 1));
        }
        // without an existing classifier, switching to Analysis shows an error
        File classifier = File.createTempFile("classifier", ".model");
        classifier.deleteOnExit();
        // An existing file at the stored classifier path keeps Analysis from showing its error; it
        // is stored through a separate Parameters before the dialog is opened.
        new Parameters().setPath(Key.CLASSIFIER_NAME, classifier.getPath());

        new ZalteTra_().run("");
        JDialog dialog = dialog();
        Container pane = dialog.getContentPane();
        PathSelectionPane gtCard = find(pane, PathSelectionPane.class, StrDefs.LABEL_FOLDER);
        PathSelectionPane outputCard = find(pane, PathSelectionPane.class, StrDefs.OUTPUT_FOLDER);
        // The plug-in opens in Analysis: the output card is shown, the GT card hidden and the
        // overwrite check off.
        assertTrue(outputCard.isVisible());
        assertFalse(gtCard.isVisible());
        assertFalse(Parameters.CLASSIFIER_OWRITE_CHECK);

        // invokeAndWait returns only after the click's listeners have run on the event thread, so
        // the asserts see the switched state.
        SwingUtilities.invokeAndWait(() -> find(pane, AbstractButton.class, StrDefs.TRAINING).doClick());
        assertTrue(gtCard.isVisible());
        assertFalse(outputCard.isVisible());
        assertTrue(Parameters.CLASSIFIER_OWRITE_CHECK);
        // resizeOnRead is static, so it stays set until Analysis clears it.
        assertTrue(Parameters.resizeOnRead);
        assertTrue(find(pane, JLabel.class, StrDefs.CLASSIFIER_WRITE) != null);

        SwingUtilities.invokeAndWait(() -> find(pane, AbstractButton.class, StrDefs.ANALYSIS).doClick());
        assertTrue(outputCard.isVisible());
        assertFalse(Parameters.CLASSIFIER_OWRITE_CHECK);
        assertFalse(Parameters.resizeOnRead);
        assertTrue(find(pane, JLabel.class, StrDefs.CLASSIFIER_READ) != null);
        dialog.dispose();
    }

    @Test
    public void dialogOpenedInTrainingIsSetUpForItAndRunStaysUsableWithoutImages() throws Exception {
        // a training folder with no image, and a GT folder with a grey file
        File train = tmp.newFolder("train");
        File gt = tmp.newFolder("gt");
        // An 8×8 GT image with no training image beside it; the training folder stays empty.
        IJ.save(new ImagePlus("gt", new ByteProcessor(8, 8)), new File(gt, "gt.png").getPath());
        Parameters params = new Parameters();
        params.setPath(Key.IN_TRAINING, train.getPath());
        params.setPattern(Key.IN_TRAINING, "");
        params.setPath(Key.GT_DIR, gt.getPath());
        params.setPattern(Key.GT_DIR, "");

        // Opening straight in TRAINING selects its button and sets the same flags as switching to
        // it.
        new DialogTraining(params, RunningMode.TRAINING);
        JDialog dialog = dialog();
        Container pane = dialog.getContentPane();
        assertTrue(find(pane, AbstractButton.class, StrDefs.TRAINING).isSelected());
        assertTrue(Parameters.CLASSIFIER_OWRITE_CHECK);
        assertTrue(Parameters.resizeOnRead);

        AbstractButton run = find(pane, AbstractButton.class, "Run");
        SwingUtilities.invokeAndWait(run::doClick);
        // no input image: Run is usable again at once
        assertTrue(run.isEnabled());
        // back in Analysis, the mode that the plug-in starts in
        SwingUtilities.invokeAndWait(() -> find(pane, AbstractButton.class, StrDefs.ANALYSIS).doClick());
        // Disposing the dialog keeps dialog() in a later test from finding this one.
        dialog.dispose();
    }
}
