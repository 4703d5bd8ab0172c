package nlk.indexer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.Vector;

import nlk.indexer.cbr.MapEntries;

/**
 * <p>The entries for case based search of a place's index: one file a concept
 * ("&lt;conceptId&gt;.dat", a serialized MapEntries) in a directory. Files of concepts start
 * with "c", of linking phrases with "l", of propositions with "p".</p>
 */
public class EntryManager
{
	public EntryManager(String dir)
	{
		_dir = new File(dir);
	}

	/** The entries in a file of the directory, or null when there are none. */
	public MapEntries get(String fileName)
	{
		File f = new File(_dir, fileName);
		// A missing file, or a directory under that name, gives null without trying to read it.
		if (!f.isFile())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				return (MapEntries)in.readObject();
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			// Any failure to read or cast is printed and taken as no entries, so dump skips that
			// file.
			System.out.println("EntryManager: cannot read " + f + ": " + e);
			return null;
		}
	}

	/** Writes the entries of the concepts, linking phrases and propositions, a line each. */
	public void dump(BufferedWriter concepts, BufferedWriter links, BufferedWriter props) throws IOException
	{
		String[] names = _dir.list();
		if (names == null)
			return;
		for (int i = 0; i < names.length; i++) {
			if (!names[i].endsWith(".dat"))
				continue;
			MapEntries me = get(names[i]);
			if (me == null)
				continue;
			// Names starting with "l" go to links and "p" to props; anything else, "c" included,
			// goes to concepts.
			BufferedWriter w = names[i].startsWith("l") ? links : names[i].startsWith("p") ? props : concepts;
			for (Iterator it = me.getEntryIterator(); it.hasNext(); ) {
				Vector v = (Vector)it.next();
				// The line starts with the file name less ".dat", so "c12.dat" gives "c12".
				w.write(names[i].substring(0, names[i].length() - 4) + "\t" + v);
				w.newLine();
			}
		}
	}

	protected File _dir;
}
