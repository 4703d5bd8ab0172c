package core.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.base.Core;
import core.base.IdleModule;

import java.io.File;
import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.UserInfo;

import org.junit.Test;

/**
 * The program's start with map files: a map saved in My Cmaps (a folder name with a space) opens
 * in the running program when a second start hands it its path, and when it is a start's argument.
 * Needs a display (xvfb-run).
 */
public class CoreStarterTest
{
    @Test
    public void aMapSavedInMyCmapsOpensFromASecondStartAndAsAStartsArgument() throws Exception
    {
        // createTempFile only reserves a unique name as a file; deleting it and making directories
        // turns that name into a fresh folder.
        File dir = File.createTempFile("corestarter", "");
        dir.delete();
        dir.mkdirs();
        // Set before CoreStarter.main, so the started program works inside this test's temporary
        // folder.
        System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
        File store = new File(dir, "My Cmaps");
        CMapSettings cms = CMapSettings.getCMapSettings();
        // The store is the folder with a space in its name; the saved map must land there, as
        // checked below.
        cms.putTransient("server.rootfolder", store.getPath());
        // a known user, so the start does not stop to welcome a new one
        cms.putTransient(UserInfo.NAME_KEY, "Test User");
        cms.putTransient(UserInfo.ACCOUNT_KEY, "test");
        cms.putTransient(UserInfo.PASSWORD_KEY, "test");
        CoreStarter.main(new String[0]);
        Core core = CoreStarter.getCore();

        IdleModule me = new IdleModule("test");
        GetLocalInfoRepEvt local = (GetLocalInfoRepEvt)ask(core, me, new GetLocalInfoEvt(me), new GetLocalInfoRepEvt());
        ConceptMap cm = new ConceptMap();
        new GraphicalConceptMap(cm);
        cm.addConceptRef(new Concept(cm, "leaf"));
        ResourceInfo ri = new ResourceInfo("Plants", "", "me", "me", new MIMEType("x-cmap/x-storable"));
        cm.setResourceInfoRef(ri);
        SaveResourceEvt save = new SaveResourceEvt(me);
        // The map goes to the local server, into the folder whose resource id the GetLocalInfo
        // reply gave.
        save._serverId = ServerList.getServerList().getLocalServerId();
        save._folderId = local._resourceInfo.getResourceId();
        save._resourceInfo = ri;
        save._resource = cm;
        save._account = save._password = "guest";
        // A null exception in the reply means the save went through.
        assertNull(((SaveResourceRepEvt)ask(core, me, save, new SaveResourceRepEvt()))._exception);
        File map = new File(store, "Plants.cmap");
        assertTrue(map.exists());

        // a second start hands the path to the running program's file-open listener (its port in
        // the lock file, written once it listens)
        for (int i = 0; i < 100 && new File(CoreStarter.lockFileName()).length() == 0; i++)
            Thread.sleep(100);
        // True only if a running program took the path.
        assertTrue(CoreStarter.handToRunningProgram(new String[] { map.getPath() }));
        // The window is destroyed so that the next wait can only succeed on a window that
        // openFiles opened.
        core.destroyWnd(waitForMapWnd(core, "Plants"));
        // a start's arguments are opened by the modules
        CoreStarter.openFiles(core, new String[] { map.getPath() });
        waitForMapWnd(core, "Plants");
    }

    static core.event.ModuleEvt ask(Core core, IdleModule me, core.event.ModuleEvt evt, core.event.ModuleEvt reply) throws Exception
    {
        // Waits for one reply. getReplyEvent throws NoReplyEvtXcp if none arrives in time.
        EventSynchronizer es = new EventSynchronizer(core, me, evt, reply, 30, 1);
        es.go(0L, 17);
        return es.getReplyEvent();
    }

    static CMapWnd waitForMapWnd(Core core, String title) throws Exception
    {
        // 200 tries of 100 ms each: about 20 seconds before the test fails.
        for (int i = 0; i < 200; i++)
        {
            for (Enumeration e = core.getAllWndInstances("CMapWnd"); e.hasMoreElements();)
            {
                CMapWnd w = (CMapWnd)e.nextElement();
                if (w.isShowing() && title.equals(w.getTitle()))
                    return w;
            }
            Thread.sleep(100);
        }
        // fail throws, so the return below is never reached and is there only for the compiler.
        fail("the map window " + title + " does not open");
        return null;
    }
}
