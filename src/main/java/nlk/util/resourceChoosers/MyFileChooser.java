package nlk.util.resourceChoosers;

import java.io.File;
import javax.swing.Icon;
import javax.swing.JFileChooser;

/**
 * A file chooser that also hands out the system's icon of a file.
 */
public class MyFileChooser extends JFileChooser {

	public MyFileChooser() {
		super();
	}

	/** the icon the system shows for the file. */
	public Icon getFileIcon(File f) {
		// Asks the chooser's file view, so the icon follows the look and feel.
		return getIcon(f);
	}
}
