package nlk.util.resourceChoosers;

import java.io.File;
import javax.swing.Icon;

/**
 * An entry standing for a file or directory of the computer's file system.
 */
public class FileSystemEntry extends FolderEntry {

	private static final long serialVersionUID = 1L;

	private File _file;

	private String _relativePath;

	/** whether the entry is a root of the file system (a drive, the home directory). */
	public boolean _isRoot = false;

	public FileSystemEntry(File file, Icon icon) {
		this(file, icon, null);
	}

	public FileSystemEntry(File file, Icon icon, String relativePath) {
		_file = file;
		_icon = icon;
		_relativePath = relativePath;
		// A root such as a drive has an empty getName, so its path is the name.
		_name = file.getName().length() > 0 ? file.getName() : file.getPath();
	}

	public File getFileRepresentation() {
		return _file;
	}

	/** path relative to the directory the choice started from (null when none). */
	public String getRelativePath() {
		return _relativePath;
	}

	public boolean isDir() {
		// Asks the file system on each call, so a file deleted or replaced since the entry was
		// made gives the current answer.
		return _file.isDirectory();
	}
}
