package nlk.soup.client.gui;

import java.awt.BorderLayout;
import javax.swing.JPanel;

/**
 * The panel the soup adds to a map window's side panel; it holds the map's SoupClientPanel.
 */
public class SoupSidePanel extends JPanel
{
	public SoupSidePanel()
	{
		super(new BorderLayout());
	}

	public void addComponent(SoupClientPanel panel)
	{
		// Centred so the soup panel fills the side panel. revalidate lays it out when the side
		// panel is already shown.
		add(panel, BorderLayout.CENTER);
		revalidate();
	}
}
