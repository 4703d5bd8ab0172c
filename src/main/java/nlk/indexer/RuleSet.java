package nlk.indexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.util.UserInfo;

/**
 * <p>The notification rules of a place, kept in a file (serialized). When a condition
 * happens to a resource (applyRules), each rule watching it adds a notification for its
 * user; getNotifications gives (and forgets) a user's notifications.</p>
 */
public class RuleSet
{
	public RuleSet(String ruleFile)
	{
		_ruleFile = ruleFile;
		// An existing file replaces the empty rules and notifications the fields start with.
		readRules();
	}

	private void readRules()
	{
		File f = new File(_ruleFile);
		// With no file yet the set starts empty; the file is made at the first write.
		if (!f.exists())
			return;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				_rules = (Vector)in.readObject();
				_notifications = (Hashtable)in.readObject();
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			// Any read failure drops both the rules and the pending notifications, so the two
			// always come from the same file.
			System.out.println("RuleSet: cannot read the rules of " + _ruleFile + ": " + e);
			_rules = new Vector();
			_notifications = new Hashtable();
		}
	}

	/** Stores the rules and the notifications not yet given. */
	public synchronized void writeRules()
	{
		try {
			File f = new File(_ruleFile);
			// Parent folders are made so that the first write to a new place works.
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
			try {
				// Rules then notifications: readRules reads them back in this order.
				out.writeObject(_rules);
				out.writeObject(_notifications);
			}
			finally {
				out.close();
			}
		}
		catch (Exception e) {
			System.out.println("RuleSet: cannot write the rules to " + _ruleFile + ": " + e);
		}
	}

	public synchronized void addRule(Rule rule)
	{
		if (!_rules.contains(rule)) {
			_rules.addElement(rule);
			writeRules();
		}
	}

	public synchronized void removeRule(Rule rule)
	{
		if (_rules.removeElement(rule))
			writeRules();
	}

	public synchronized Vector getRules() { return new Vector(_rules); }

	/**
	 * A condition happened to a resource: every rule watching it gets a notification.
	 * @return true when a rule matched (the rules are then to be written)
	 */
	public synchronized boolean applyRules(ObjectId resource, String condition, RuleJustification justification)
	{
		boolean any = false;
		for (int i = 0; i < _rules.size(); i++) {
			Rule r = (Rule)_rules.elementAt(i);
			if (r.matches(resource, condition)) {
				// Notifications are kept per account, the key getNotifications takes them back by.
				Vector v = (Vector)_notifications.get(r.getAccount());
				if (v == null) {
					v = new Vector();
					_notifications.put(r.getAccount(), v);
				}
				// Example: server "Main", resource R and condition "moved" give "Main: R moved",
				// then the justification in brackets.
				v.addElement((_serverName == null ? "" : _serverName + ": ") + resource + " " + condition
					+ (justification == null ? "" : " (" + justification + ")"));
				any = true;
			}
		}
		// The file is not written here; the caller writes it when true comes back.
		return any;
	}

	/** The notifications of a user (by account), which are then forgotten. */
	public synchronized Vector getNotifications(UserInfo user)
	{
		// Taking the notifications removes them, so each is given once; the file is written only
		// when some were taken.
		Vector v = (Vector)_notifications.remove(user.getAccount());
		if (v != null)
			writeRules();
		return (v == null) ? new Vector() : v;
	}

	/** Name of the place, put in the notifications. */
	public void setServerName(String name) { _serverName = name; }

	protected String _ruleFile;
	protected String _serverName = null;
	protected Vector _rules = new Vector();
	protected Hashtable _notifications = new Hashtable();
}
