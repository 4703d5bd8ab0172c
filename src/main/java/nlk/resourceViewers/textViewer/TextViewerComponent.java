package nlk.resourceViewers.textViewer;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;

/**
 * A read-only component that shows the text (plain or HTML) at a URL.
 */
public class TextViewerComponent extends JEditorPane
{
	/**
	 * Shows the text at the URL; throws when it can't be read.
	 */
	public TextViewerComponent(URL url) throws IOException
	{
		super();
		// Read-only is set before the page is loaded.
		setEditable(false);
		if (url == null)
			throw new IOException("no URL");
		// setPage picks the editor kit from the content type, so both HTML and plain text are
		// rendered. A failed load throws IOException.
		setPage(url);
	}

	private static final long serialVersionUID = 1L;
}
