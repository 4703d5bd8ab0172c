/*
 * Starts a RemoteServer from a properties file in a fresh temporary folder and checks it from the
 * outside over TCP. ServerValidator's ping must report the id, name and port the server was given.
 * A read through RawClient of a file beside the store folder, rather than inside it, must fail.
 * setUp writes server.properties before the server is built, because the constructor is given only
 * the folder path; tearDown removes the whole folder.
 */
package nlk.resio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.ServerValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A server run for others (RemoteServer) answers over TCP: a place added by
 * its address is checked with a ping, as the place manager does. It reads
 * only the files of its store.
 */
public class RemoteServerTest
{
    private File _dir;
    private RemoteServer _server;
    private int _port;

    @Before
    public void setUp() throws Exception
    {
        // createTempFile reserves a unique name; deleting that file and making a directory of the
        // same name turns it into a private working folder.
        _dir = File.createTempFile("remoteservertest", "");
        _dir.delete();
        _dir.mkdirs();
        // Binding port 0 lets the system pick a free port, and the socket is closed again so the
        // server can bind that same port itself.
        ServerSocket ss = new ServerSocket(0);
        _port = ss.getLocalPort();
        ss.close();
        File store = new File(_dir, "store");
        store.mkdirs();
        FileWriter w = new FileWriter(new File(_dir, "server.properties"));
        // Backslashes are doubled because a properties file reads a backslash as an escape; a path
        // such as C:\tmp\store would otherwise load as C:tmpstore.
        w.write("server.rootfolder=" + store.getPath().replace("\\", "\\\\") + "\n");
        w.write("server.port=" + _port + "\n");
        w.write("server.name=Test place\n");
        w.close();
        _server = new RemoteServer(_dir.getPath());
        _server.start();
    }

    @After
    public void tearDown()
    {
        ProjectManager.deleteFolderRecursively(_dir.getPath());
    }

    @Test
    public void aPingTellsWhoTheServerIs() throws Exception
    {
        ServerInfo si = ServerValidator.checkServer(new ServerInfo("127.0.0.1", _port, "cmapV3"), "normal");
        assertNotNull("the server answers the ping", si);
        assertEquals(_server.getServerId().toString(), si.getServerId());
        assertEquals("Test place", si.getServerName());
        assertEquals(_port, si.getPortNumber());

        // A server that doesn't speak the connection mode is not taken.
        assertNull(ServerValidator.checkServer(new ServerInfo("127.0.0.1", _port, "cmapV3"), "ssl"));
    }

    @Test
    public void aFileOutsideTheStoreIsNotRead() throws Exception
    {
        File outside = new File(_dir, "notes.txt");
        FileWriter w = new FileWriter(outside);
        w.write("notes");
        w.close();
        try {
            // The id is the absolute path of a file outside store, with EXTERNAL_FOLDER_ID as its
            // folder. StoreTest's local server answers this same request, but this server must
            // refuse it with code 39.
            new RawClient(null).getResourceReader(_server.getServerId(), ResourceService.EXTERNAL_FOLDER_ID,
                                                  new ObjectId(outside.getPath()), "", "guest", "guest", null, null);
            fail("a file outside the store is read");
        } catch (ResioXcp rx) {
            assertEquals(39, rx.getCode());
        }
    }
}
