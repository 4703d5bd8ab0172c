package us.quadenia.wordnet.client;

import edu.uwf.net.HostConnectionInfo;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import us.quadenia.wordnet.common.WNProtocol;

/**
 * The connection of a WNClient to a WordNet server: sends one request line per connection
 * (WNProtocol) and reads back the lines of the answer.
 */
public class WNClientCommHandler {
    /** Milliseconds to wait for the server to connect and to answer. */
    public static final int TIMEOUT = 15000;

    /**
     * @param hostConnectionInfo where the server is (an edu.uwf.net.HostConnectionInfo)
     */
    public WNClientCommHandler(Object hostConnectionInfo) {
        // Kept as an Object and not checked here. Anything that is not a HostConnectionInfo, null
        // included, makes every request fail with IOException.
        _hostConnectionInfo = hostConnectionInfo;
    }

    /**
     * Sends a request and returns the lines of the answer (without the status and end lines).
     * @throws IOException when the server can't be reached or answers with an error
     */
    public List request(String[] fields) throws IOException {
        if (!(_hostConnectionInfo instanceof HostConnectionInfo))
            throw new IOException("no WordNet server");
        HostConnectionInfo hci = (HostConnectionInfo)_hostConnectionInfo;
        Socket s = new Socket();
        try {
            // TIMEOUT bounds the connect and each single read separately, so a long answer of many
            // lines can take more than 15 s in all.
            s.connect(new InetSocketAddress(hci.getHost(), hci.getPort()), TIMEOUT);
            s.setSoTimeout(TIMEOUT);
            Writer w = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            // join escapes tabs and line ends inside fields, so the request stays on one line.
            w.write(WNProtocol.join(fields));
            w.write("\n");
            w.flush();
            BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String status = r.readLine();
            if (status == null)
                throw new IOException("WordNet server closed the connection");
            if (!status.equals("OK"))
                throw new IOException("WordNet server: " + status);
            List lines = new ArrayList();
            String line;
            while ((line = r.readLine()) != null && !line.equals(WNProtocol.END))
                lines.add(line);
            // The line is null only when the stream ended before END, so a partial answer is never
            // returned.
            if (line == null)
                throw new IOException("WordNet server answer cut short");
            return lines;
        } finally {
            // Closing in finally releases the socket on every path, the exceptions above included;
            // a failed close is dropped so it can't hide the first error.
            try { s.close(); } catch (IOException e) { }
        }
    }

    /** @return true when the server answers a ping */
    public boolean isOnline() {
        try {
            // A ping costs a full connection. Any IOException, a timeout or an ERR status
            // included, counts as offline.
            request(new String[] { WNProtocol.PING });
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public Object getHostConnectionInfo() {
        return _hostConnectionInfo;
    }

    protected Object _hostConnectionInfo;
}
