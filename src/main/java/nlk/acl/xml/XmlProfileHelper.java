package nlk.acl.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import nlk.base.ObjectId;

/**
 * The accounts profile: the accounts (name and password) the user has on each place, kept in the
 * XML file accounts.xml of the working directory. One helper per working directory.
 */
public class XmlProfileHelper {

	public static final String FILE_NAME = "accounts.xml";

	/**
	 * One helper per working directory, keyed by the directory string, so every caller shares one
	 * in-memory copy of a file.
	 */
	private static Hashtable _helpers = new Hashtable();

	private File _file;

	private Properties _accounts = new Properties();

	/**
	 * When set, saves are refused, so a file that exists but could not be read is never
	 * overwritten.
	 */
	private boolean _loadFailed;

	private XmlProfileHelper(String workingDirectory) {
		_file = new File(workingDirectory, FILE_NAME);
		load();
	}

	public static synchronized XmlProfileHelper getXmlProfileHelper(String workingDirectory) {
		XmlProfileHelper h = (XmlProfileHelper) _helpers.get(workingDirectory);
		if (h == null) {
			h = new XmlProfileHelper(workingDirectory);
			_helpers.put(workingDirectory, h);
		}
		return h;
	}

	private synchronized void load() {
		_accounts.clear();
		if (!_file.exists())
			return;
		try {
			FileInputStream in = new FileInputStream(_file);
			try {
				_accounts.loadFromXML(in);
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			// an empty file holds no accounts a save could destroy
			_loadFailed = _file.length() > 0;
			e.printStackTrace();
		}
	}

	private synchronized void save() {
		if (_loadFailed)
			return;
		try {
			FileOutputStream out = new FileOutputStream(_file);
			try {
				_accounts.storeToXML(out, "accounts");
			}
			finally {
				out.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String key(ObjectId serverId, String account) {
		// For example, server "s1" and account "bob" give the key "s1|bob". getServerIds reads the
		// server id back as the text before the first '|'.
		return serverId + "|" + account;
	}

	/** Keeps (or replaces) the password of an account on a place. */
	public synchronized void addPrincipal(String account, String password, ObjectId serverId) {
		// Every change is written to the file at once; a null password is stored as "".
		_accounts.setProperty(key(serverId, account), password != null ? password : "");
		save();
	}

	/** Renames an account on a place, keeping its password. */
	public synchronized void updatePrincipal(String oldAccount, String newAccount, ObjectId serverId) {
		// Renaming an account that has no kept password stores the new name with an empty one.
		String pw = (String) _accounts.remove(key(serverId, oldAccount));
		_accounts.setProperty(key(serverId, newAccount), pw != null ? pw : "");
		save();
	}

	public synchronized void updatePassword(String account, String newPassword, ObjectId serverId) {
		addPrincipal(account, newPassword, serverId);
	}

	/** the password kept for an account on a place, or null. */
	public synchronized String getPassword(String account, ObjectId serverId) {
		return _accounts.getProperty(key(serverId, account));
	}

	/** the places (server ids) with at least one account. */
	public synchronized Vector getServerIds() {
		Vector ids = new Vector();
		Vector seen = new Vector();
		for (Enumeration e = _accounts.keys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			// Each server id is listed once, however many accounts it has.
			String sid = k.substring(0, k.indexOf('|'));
			if (!seen.contains(sid)) {
				seen.addElement(sid);
				ids.addElement(new ObjectId(sid));
			}
		}
		return ids;
	}

	/** Forgets every account of the profile in the given working directory. */
	public static void resetAccountsProfile(String workingDirectory) {
		XmlProfileHelper h = getXmlProfileHelper(workingDirectory);
		synchronized (h) {
			h._accounts.clear();
			// Clearing the flag lets this save overwrite even a file that could not be read.
			h._loadFailed = false;
			h.save();
		}
	}
}
