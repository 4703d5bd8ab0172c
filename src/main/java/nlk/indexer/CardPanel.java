package nlk.indexer;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * A panel showing one of its components at a time, each added under a name
 * (add(component, name)) and shown by showCard(name).
 */
public class CardPanel extends JPanel
{
	public CardPanel()
	{
		// showCard casts the layout to CardLayout, so setting another layout makes it throw.
		super(new CardLayout());
	}

	/** Shows the component added under the name. */
	public void showCard(String name)
	{
		((CardLayout)getLayout()).show(this, name);
	}
}
