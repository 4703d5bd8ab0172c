package nlk.placeManager;

import static org.junit.Assert.assertTrue;

import core.base.Core;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerManager;
import nlk.util.CMapSettings;

import org.junit.Test;

/**
 * The directories of places in the settings are asked for places (through the directory service
 * stand-in, which reads its list from a file) when the place manager starts: the places they
 * list become known places.
 */
public class DirectoryPlacesTest
{
	@Test
	public void thePlacesADirectoryListsBecomeKnownPlaces() throws Exception
	{
		File dir = File.createTempFile("dirplacestest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		File places = new File(dir, "places.txt");
		FileWriter w = new FileWriter(places);
		// The one place the directory lists; the assertion looks for its name.
		w.write("SharedPlace 127.0.0.1 1\n");
		w.close();
		System.setProperty("directory.places.file", places.getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		settings.putTransient("server.rootfolder", new File(dir, "My Cmaps").getPath());
		// A directory address in host:port form. The places come from the file named above, not
		// from a service at this port.
		settings.putTransient(ServerManager.DS_LIST_KEY, "127.0.0.1:2");
		Core core = new Core();
		core.setAppSettings(settings);
		Vector modules = new Vector();
		modules.addElement("nlk.profile.ProfileMod");
		modules.addElement("nlk.resourceManager.ResourceManagerMod");
		modules.addElement("nlk.placeManager.PlaceManagerMod");
		core.loadModules(modules);

		boolean found = false;
		// Every cached cmapV3 server is checked, because the listed place need not come first.
		for (Enumeration e = ServerManager.getInstance().getCachedListOfServers("cmapV3"); e.hasMoreElements();)
			found |= "SharedPlace".equals(((ServerInfo)e.nextElement()).getServerName());
		assertTrue("the place the directory lists is known", found);
	}
}
