package core.util.os;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens for the requests to open or print files that other launches of the program send to
 * the running one. The listener takes a server socket on the loopback address and writes its
 * port into the lock file; a request is one line, "open <path>" or "print <path>", on a
 * connection to that port, and goes to the OSFileHandler. The lock file is removed when the
 * listener stops.
 */
public class OSFileListener extends Thread
{
    public OSFileListener(String lockFileName, OSFileHandler handler)
    {
        super("OSFileListener");
        setDaemon(true);
        _lockFile = new File(lockFileName);
        _handler = handler;
    }

    public void run()
    {
        try {
            // Port 0 lets the system pick a free port. Binding to the loopback address means only
            // programs on this machine can connect.
            _server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            FileWriter w = new FileWriter(_lockFile);
            try {
                w.write(Integer.toString(_server.getLocalPort()));
            }
            finally {
                w.close();
            }
            // The lock file is also removed when the JVM exits without stopListening being called.
            _lockFile.deleteOnExit();
            // Set only after the port is in the lock file, so isListening is true only once other
            // launches can find this one.
            _listening = true;
            while (_listening) {
                Socket s = _server.accept();
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line = r.readLine();
                    // readLine gives null when the sender closes without a full line; nothing is
                    // dispatched then.
                    if (line != null)
                        dispatch(line.trim());
                }
                finally {
                    s.close();
                }
            }
        }
        catch (IOException e) {
            // stopListening clears _listening and then closes the socket, which makes accept
            // throw. That expected exception is therefore not reported.
            if (_listening)
                _handler.handleException(e);
        }
        finally {
            _listening = false;
            _lockFile.delete();
        }
    }

    private void dispatch(String line)
    {
        // A line that starts with neither "open " nor "print " is ignored. Handler failures are
        // caught so that one bad request does not end the accept loop.
        try {
            if (line.startsWith("open "))
                _handler.handleOpenFile(line.substring(5).trim());
            else if (line.startsWith("print "))
                _handler.handlePrintFile(line.substring(6).trim());
        }
        catch (Exception e) {
            _handler.handleException(e);
        }
    }

    /**
     * Sends a request ("open <path>") to the program whose listener wrote the lock file. Returns
     * false when there is no such program (no lock file, or nothing listens on its port).
     */
    public static boolean sendRequest(String lockFileName, String request)
    {
        try {
            BufferedReader r = new BufferedReader(new java.io.FileReader(lockFileName));
            int port;
            try {
                // An empty lock file makes readLine return null; the resulting exception is caught
                // below and gives false.
                port = Integer.parseInt(r.readLine().trim());
            }
            finally {
                r.close();
            }
            Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
            try {
                java.io.Writer w = new java.io.OutputStreamWriter(s.getOutputStream(), "UTF-8");
                w.write(request + "\n");
                w.flush();
            }
            finally {
                s.close();
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /** True while the listener accepts requests. */
    public boolean isListening()
    {
        return _listening;
    }

    /** Stops listening and removes the lock file. */
    public void stopListening()
    {
        // Cleared before the close, so run sees the accept failure as a requested stop.
        _listening = false;
        try {
            if (_server != null)
                _server.close();
        }
        catch (IOException e) {
            // closed anyway
        }
        _lockFile.delete();
    }

    private final File _lockFile;
    private final OSFileHandler _handler;
    private ServerSocket _server = null;
    private volatile boolean _listening = false;
}
