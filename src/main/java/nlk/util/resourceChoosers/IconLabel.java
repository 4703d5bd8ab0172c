package nlk.util.resourceChoosers;

import java.awt.BorderLayout;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A button with its text label under it, as one component (see PanelIconLabel).
 */
public class IconLabel {

	private AbstractButton _button;

	private JLabel _label;

	private JPanel _panel;

	public IconLabel(AbstractButton button, JLabel label) {
		_button = button;
		_label = label;
		_label.setHorizontalAlignment(SwingConstants.CENTER);
		_panel = new JPanel(new BorderLayout());
		// Not opaque, so the container's background shows around the button and label.
		_panel.setOpaque(false);
		_panel.add(button, BorderLayout.CENTER);
		_panel.add(label, BorderLayout.SOUTH);
	}

	/** the button with its label. */
	public JComponent getButton() {
		// The panel holding both is what goes into a layout; getPlainButton gives the button for
		// listeners.
		return _panel;
	}

	public AbstractButton getPlainButton() {
		return _button;
	}

	public JLabel getLabel() {
		return _label;
	}
}
