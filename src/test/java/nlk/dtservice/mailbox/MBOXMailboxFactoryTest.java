/*
 * Exercises MBOXMailboxFactory against files in a JUnit temporary folder. The first test creates a
 * mailbox, appends one message through the Mailbox the factory hands back and reads it again. The
 * second checks that both a plain text file and an absent path fail isValid. Each call makes or
 * uses its own factory, so only the files on disk carry state from one call to the next.
 */
package nlk.dtservice.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The discussion thread mailboxes: a new MBOX file is valid, keeps messages (a body line starting
 * with "From " survives), and an existing file is never overwritten; other files are not valid.
 */
public class MBOXMailboxFactoryTest
{
	/**
	 * The rule makes a fresh folder before each test and deletes it afterwards, so dt.mbox does
	 * not exist yet when create is first called.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createsValidMailboxThatKeepsMessages() throws Exception
	{
		MBOXMailboxFactory f = new MBOXMailboxFactory();
		String name = new File(tmp.getRoot(), "dt.mbox").getPath();
		assertTrue(f.create(name));
		assertTrue(f.isValid(name));
		assertFalse("an existing mailbox is not overwritten", f.create(name));

		Mailbox mb = f.getMailbox(name);
		Hashtable h = new Hashtable();
		h.put("From", "Ann <ann@example.org>");
		h.put("Subject", "First");
		// The middle body line begins with "From ", the line that separates messages in the MBOX
		// format; reading back exactly one message with an unchanged body shows it was not taken
		// for the start of a second one.
		mb.appendMessage(h, "Hello\nFrom here on it works\nbye");
		Vector msgs = mb.getMessages();
		assertEquals(1, msgs.size());
		Hashtable m = (Hashtable)msgs.elementAt(0);
		assertEquals("First", m.get("Subject"));
		assertEquals("Hello\nFrom here on it works\nbye", m.get(Mailbox.BODY));
		assertTrue(f.isValid(name));
	}

	@Test
	public void plainTextFileIsNotAMailbox() throws Exception
	{
		File plain = new File(tmp.getRoot(), "notes.txt");
		FileWriter w = new FileWriter(plain);
		w.write("Dear all,\nthis is not a mailbox.\n");
		w.close();
		assertFalse(new MBOXMailboxFactory().isValid(plain.getPath()));
		assertFalse(new MBOXMailboxFactory().isValid(new File(tmp.getRoot(), "missing").getPath()));
	}
}
