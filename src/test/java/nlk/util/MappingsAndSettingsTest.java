/*
 * Static calls on MIMETypeFileInfoMapper and IconMapper, plus CMapSettings instances, are checked
 * for how file names map to MIME types, extensions and bare names, and how types map to resource
 * group keys and icons. Type keys are checked for which are offered only for folders. A setting
 * stored with put must be read back by a fresh CMapSettings on the same directory, while one
 * stored with putTransient must not.
 */
package nlk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import nlk.base.MIMEType;

import org.junit.Test;

/**
 * The file type mappings files are imported with, and the settings that outlive a run.
 */
public class MappingsAndSettingsTest
{
	@Test
	public void filesAreTypedByTheirExtensionAndNamedWithoutIt()
	{
		MIMEType mt = MIMETypeFileInfoMapper.getMIMEType(new File("Water Cycle.cmap"));
		assertEquals("x-cmap/x-storable", mt.toString());
		assertEquals(".cmap", MIMETypeFileInfoMapper.getFileExtension(mt));
		assertEquals("Water Cycle", MIMETypeFileInfoMapper.getResourceName("Water Cycle.cmap", mt));
		// an extension that is not the type's stays in the name
		assertEquals("notes.cmap", MIMETypeFileInfoMapper.getResourceName("notes.cmap", new MIMEType("text", "plain")));
		// The unrecognized extension ".zzz" falls back to the x-unknown/x-unknown type rather than
		// failing.
		assertEquals("x-unknown/x-unknown", MIMETypeFileInfoMapper.getMIMEType(new File("data.zzz")).toString());
		// The only dot is in the directory part, and "README" has no extension, so no type is
		// expected.
		assertNull(MIMETypeFileInfoMapper.mapPartNameToMIMEType("dir.v2/README"));
	}

	@Test
	public void linksGoIntoTheResourceGroupOfTheirType()
	{
		assertEquals("rg:image/x-all", IconMapper.getAssociatedResourceGroupKey("image/jpeg"));
		assertEquals("rg:image/x-all", IconMapper.getAssociatedResourceGroupKey("image/x-png"));
		assertEquals("rg:x-cmap/x-storable", IconMapper.getAssociatedResourceGroupKey("x-cmap/x-storable"));
		// A type with no group of its own lands in the unknown group key.
		assertEquals("rg:x-unknown/x-unknown", IconMapper.getAssociatedResourceGroupKey("application/x-never-seen"));
		// A bare MIME type with no mapping still gets an icon, but the same type prefixed with
		// RG_IDENT as a group key gets none.
		assertTrue(IconMapper.getAssociatedIcon(new MIMEType("application", "x-never-seen")) != null);
		assertNull(IconMapper.getAssociatedIcon(IconMapper.RG_IDENT + "application/x-never-seen"));
	}

	@Test
	public void folderTypesAreOfferedOnlyForFolders()
	{
		java.util.List regular = java.util.Collections.list(IconMapper.getRegularKeys());
		java.util.List folders = java.util.Collections.list(IconMapper.getFolderKeys());
		assertTrue(folders.contains("x-nlk-project/x-binary"));
		assertFalse(regular.contains("x-nlk-project/x-binary"));
		assertFalse(regular.contains("x-nlk-project/x-nlk-knowledgemodel"));
		assertTrue(regular.contains("x-cmap/x-storable"));
	}

	@Test
	public void settingsPutAreKeptInTheProfileButTransientOnesAreNot() throws Exception
	{
		// A temp file is created and deleted at once, so the path is unique and nothing exists
		// there when CMapSettings first reads it.
		File dir = File.createTempFile("cmapsettings", "");
		dir.delete();
		CMapSettings s = new CMapSettings(dir.getPath());
		s.put("cmap.test.kept", "yes");
		s.putTransient("cmap.test.run", "only");
		assertEquals("only", s.get("cmap.test.run"));

		// A second instance on the same path sees only what the first one persisted.
		CMapSettings again = new CMapSettings(dir.getPath());
		assertEquals("yes", again.get("cmap.test.kept"));
		assertNull(again.get("cmap.test.run"));

		// Removes the profile so the temp location is left as it was found.
		again.deleteXmlProfile();
		assertFalse(again.getXmlProfileFile().exists());
	}
}
