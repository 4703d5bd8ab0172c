package nlk.indexer;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window showing what the index holds for a search result (its title in titleLabel,
 * the data in textPane).
 */
public class IndexingDataFrame extends JFrame
{
	public IndexingDataFrame()
	{
		super("Indexing data");
		titleLabel = new JLabel();
		textPane = new JTextArea();
		textPane.setEditable(false);
		// The text cannot be edited, and long data wraps instead of scrolling sideways.
		textPane.setLineWrap(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textPane), BorderLayout.CENTER);
		setSize(500, 400);
		// Closing disposes of the window rather than hiding it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public JLabel titleLabel;
	public JTextArea textPane;
}
