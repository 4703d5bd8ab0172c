/*
 * Tests XMLMod inside a Core that is built once for the class, with a fresh temporary working
 * directory. Each map test builds Plants -> have -> roots, writes it with the XTM or XCM
 * marshaller to a temporary file, loads it back with loadMapFromFile and checks its nodes and the
 * direction of its connections. Loads that may raise dialogs run alongside a dialog-closing thread
 * from CXLModTest, which is interrupted once the load returns. Further tests round-trip a project
 * ACL through ProjectAclInfoXMLHelper and copy a file onto /dev/full.
 */
package nlk.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.base.Core;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.util.CMapSettings;
import nlk.util.xml.xcm.XCMConceptMapMarshaller;
import nlk.util.xml.xtm.XTMConceptMapMarshaller;
import nlk.xml.base.ProjectAclInfoXMLHelper;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XMLMod as the Core loads it: a map exported as an XTM topic map is imported again by the
 * module (loadMapFromFile tries XTM first) with its concepts, linking phrase and the direction
 * of its connections, and gets a view; a file in neither XML format gives no map. A folder's ACL
 * with directory users is read back from its XML form with each user's permissions. A map part
 * that cannot be copied to a full disk fails the copy.
 */
public class XMLModTest
{
	/**
	 * Shared by all tests; set once in startProgram.
	 */
	private static Core _core;
	private static XMLMod _mod;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		// createTempFile only supplies a unique path; the file is deleted and recreated as a
		// directory.
		File dir = File.createTempFile("xmlmodtest", "");
		dir.delete();
		dir.mkdirs();
		// Set before the Core is built and its settings are loaded.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		_core = new Core();
		_core.setAppSettings(CMapSettings.getCMapSettings());
		Vector modules = new Vector();
		modules.addElement("nlk.xml.XMLMod");
		// The module is loaded by class name and fetched back under the same name.
		_core.loadModules(modules);
		_mod = (XMLMod)_core.getModule("nlk.xml.XMLMod");
	}

	private static Node byLabel(Enumeration e, String label)
	{
		// Linear scan that consumes the enumeration, so each lookup needs a fresh one from
		// getConceptRefs or getLinkingPhraseRefs.
		while (e.hasMoreElements()) {
			Node n = (Node)e.nextElement();
			if (label.equals(n.getLabel()))
				return n;
		}
		return null;
	}

	/** Plants -> have -> roots */
	private static ConceptMap plantsHaveRoots() throws Exception
	{
		ConceptMap cm = new ConceptMap();
		Concept plants = new Concept(cm, "Plants");
		Concept roots = new Concept(cm, "roots");
		LinkingPhrase have = new LinkingPhrase(cm, "have");
		cm.addConceptRef(plants);
		cm.addConceptRef(roots);
		cm.addLinkingPhraseRef(have);
		// Each connection is registered on the map and on both of its end nodes, as outgoing at
		// the first and incoming at the second.
		Connection c1 = new Connection(plants, have, cm), c2 = new Connection(have, roots, cm);
		cm.addConnectionRef(c1);
		cm.addConnectionRef(c2);
		plants.addOutgoingConnectionRef(c1);
		have.addIncomingConnectionRef(c1);
		have.addOutgoingConnectionRef(c2);
		roots.addIncomingConnectionRef(c2);
		return cm;
	}

	/** the map read back is Plants -> have -> roots */
	private static void assertPlantsHaveRoots(ConceptMap back)
	{
		assertNotNull(back);
		// Two concepts (Plants, roots) and one linking phrase (have).
		assertEquals(2, back.getNumConcepts());
		assertEquals(1, back.getNumLinkingPhrases());
		Node p = byLabel(back.getConceptRefs(), "Plants");
		Node r = byLabel(back.getConceptRefs(), "roots");
		Node h = byLabel(back.getLinkingPhraseRefs(), "have");
		assertNotNull(p);
		assertNotNull(r);
		assertNotNull(h);
		// Plants -> have -> roots, each way once
		assertEquals(h, ((Connection)p.getOutgoingConnectionRefs().nextElement()).getSecondNodeRef());
		assertEquals(h, ((Connection)r.getIncomingConnectionRefs().nextElement()).getFirstNodeRef());
		// No stray reverse links: Plants gets nothing in and roots sends nothing out, so the
		// direction survived.
		assertTrue(!p.hasIncomingConnections());
		assertTrue(!r.hasOutgoingConnections());
	}

	@Test
	public void mapExportedAsXTMIsImportedByTheModule() throws Exception
	{
		ConceptMap cm = plantsHaveRoots();
		File f = File.createTempFile("plants", ".xml");
		FileOutputStream os = new FileOutputStream(f);
		// The stream is closed before loading so the whole document is on disk.
		new XTMConceptMapMarshaller(new XMLResourceHandler(_core, _mod, f.getParent(), f.getName(), true)).marshall(cm, os);
		os.close();

		ConceptMap back = _mod.loadMapFromFile(f);
		assertPlantsHaveRoots(back);
		Node p = byLabel(back.getConceptRefs(), "Plants");
		// the module gives the imported map a view
		GraphicalConceptMap gcm = (GraphicalConceptMap)back.getSelectedGraphicalRepRef();
		assertNotNull(gcm);
		assertNotNull(p.getGraphicalRepRef(gcm.getId()));
	}

	@Test
	public void mapExportedAsXCMIsImportedByTheModule() throws Exception
	{
		ConceptMap cm = plantsHaveRoots();
		new GraphicalConceptMap(cm);
		// a map made in the program carries its description, with the language it is in
		cm.setResourceInfoRef(new ResourceInfo("Plants", "", "me", "me", new MIMEType("x-cmap", "x-storable")));
		File f = File.createTempFile("plants", ".xml");
		FileOutputStream os = new FileOutputStream(f);
		new XCMConceptMapMarshaller(new XMLResourceHandler(_core, _mod, f.getParent(), f.getName(), false)).marshall(cm, os);
		os.close();

		// The closer runs while the load proceeds and is interrupted as soon as it returns.
		Thread closer = CXLModTest.closeDialogs();
		ConceptMap back = _mod.loadMapFromFile(f);
		closer.interrupt();
		assertPlantsHaveRoots(back);
		// Unlike the XTM case, XCM must also keep the map's id and the locale of its resource
		// info.
		assertEquals(cm.getId(), back.getId());
		assertEquals(cm.getResourceInfoRef().getLocale(), back.getResourceInfoRef().getLocale());
	}

	@Test
	public void fileInNeitherFormatGivesNoMap() throws Exception
	{
		File f = File.createTempFile("notamap", ".xml");
		FileWriter w = new FileWriter(f);
		// Well-formed XML whose root is html, which neither loader accepts, so loadMapFromFile
		// must return null.
		w.write("<?xml version=\"1.0\"?><html><body>no map</body></html>");
		w.close();
		Thread closer = CXLModTest.closeDialogs();
		ConceptMap back = _mod.loadMapFromFile(f);
		closer.interrupt();
		assertNull(back);
	}

	@Test
	public void aclWithDirectoryUsersIsReadBackFromXML() throws Exception
	{
		File users = File.createTempFile("ldapusers", ".properties");
		FileWriter w = new FileWriter(users);
		// Each line maps a directory id to the display name used for the principals below.
		w.write("ann=Ann Smith\nbob=Bob Jones\n");
		w.close();
		// Cleared in the finally block so the setting does not leak into other tests.
		System.setProperty("ldap.principals.file", users.getPath());
		try {
			ProjectAclInfo acl = new ProjectAclInfo();
			// ann gets an empty permission list and bob gets read and write, so both empty and
			// non-empty entries are round-tripped.
			acl.addEntry(new LDAPPrincipal("ann", "Ann Smith"), new Vector());
			Vector readWrite = new Vector();
			readWrite.add("read");
			readWrite.add("write");
			acl.addEntry(new LDAPPrincipal("bob", "Bob Jones"), readWrite);
			ProjectAclInfo back = ProjectAclInfoXMLHelper.fromXML(ProjectAclInfoXMLHelper.toXML(acl));
			// The permissions read back must equal the originals, compared with equals.
			assertEquals(acl.getPermissions(), back.getPermissions());
		}
		finally {
			System.clearProperty("ldap.principals.file");
		}
	}

	@Test
	public void partCopiedToAFullDiskFails() throws Exception
	{
		File part = File.createTempFile("part", ".txt");
		FileWriter w = new FileWriter(part);
		w.write("roots");
		w.close();
		XMLResourceHandler handler = new XMLResourceHandler(_core, _mod, part.getParent(), "plants.xtm", true);
		try {
			// On Linux, /dev/full opens normally but every write fails for lack of space, so the
			// copy must throw IOException; the test needs that device to exist.
			handler.getFileFromURL(part.toURI().toURL(), new File("/dev/full"));
			fail("a copy that could not be written must fail");
		}
		catch (IOException expected) {
		}
	}
}
