package gui.components;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A panel of buttons: radio buttons added in a row, or two buttons side by side or one above the
 * other.
 */
public class ButtonGrp extends JPanel {

    private static final long serialVersionUID = 1L;

    public void hSetup(JButton left, JButton right) {
        setLayout(new MigLayout("", "[grow, fill][grow, fill]"));
        add(left);
        add(right);
    }

    public void vSetup(JButton top, JButton bottom) {
        setLayout(new MigLayout("wrap 1", "[grow, fill]"));
        add(top);
        add(bottom);
    }
}
