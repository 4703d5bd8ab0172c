/*
 * Connects sockets inside one process through pairs of piped streams instead of the network. A
 * pipe server socket registers itself in a static table under a port as soon as it is built;
 * connect looks that port up, joins two PipeSocket ends, returns one and queues the other for the
 * server's accept. The factories let code written for SocketFactory or ServerSocketFactory use
 * these; only the port matters, hosts and addresses are ignored.
 */
package us.quadenia.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/**
 * Sockets that connect two parts of the same process through pipes, without
 * the network. A pipe server socket is registered under a port number within
 * the process; a pipe socket made for that port connects to it. A port that
 * is already taken in the process gives the next free one.
 */
public class PipeSockets
{
    /**
     * Port to PipeServerSocket for the whole process; every read or change synchronizes on the
     * table itself.
     */
    private static final Hashtable _servers = new Hashtable();
    /**
     * Bytes each direction can buffer; a writer blocks once the reader has this many unread.
     */
    private static final int PIPE_SIZE = 65536;

    /** Makes server sockets that accept pipe connections. */
    public static class PipeServerSocketFactory extends ServerSocketFactory
    {
        public ServerSocket createServerSocket() throws IOException
        {
            return new PipeServerSocket(0);
        }

        public ServerSocket createServerSocket(int port) throws IOException
        {
            return new PipeServerSocket(port);
        }

        /**
         * The backlog is not enforced: pending connections queue without limit.
         */
        public ServerSocket createServerSocket(int port, int backlog) throws IOException
        {
            return new PipeServerSocket(port);
        }

        public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException
        {
            return new PipeServerSocket(port);
        }
    }

    /** Makes sockets connected to a pipe server socket of this process. */
    public static class PipeSocketFactory extends SocketFactory
    {
        public Socket createSocket(String host, int port) throws IOException
        {
            return connect(port);
        }

        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
        {
            return connect(port);
        }

        public Socket createSocket(InetAddress host, int port) throws IOException
        {
            return connect(port);
        }

        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException
        {
            return connect(port);
        }
    }

    /** Connects a new pipe socket to the pipe server socket on the given port. */
    public static Socket connect(int port) throws IOException
    {
        // The table lock is released before enqueue, so a server closed in between makes enqueue
        // throw ConnectException.
        PipeServerSocket server;
        synchronized (_servers) {
            server = (PipeServerSocket)_servers.get(Integer.valueOf(port));
        }
        if (server == null)
            throw new java.net.ConnectException("No pipe server on port " + port);
        // Both ends carry the server's port, so getPort gives the same number on either side.
        PipeSocket client = new PipeSocket(port);
        PipeSocket serverSide = new PipeSocket(port);
        client.connectTo(serverSide);
        server.enqueue(serverSide);
        return client;
    }

    /** True when a pipe server socket listens on the port in this process. */
    public static boolean isListening(int port)
    {
        synchronized (_servers) {
            return _servers.containsKey(Integer.valueOf(port));
        }
    }

    /**
     * Listens from construction on; the ServerSocket parent stays unbound, so the overrides below
     * supply the port, bound and closed state.
     */
    static class PipeServerSocket extends ServerSocket
    {
        PipeServerSocket(int port) throws IOException
        {
            super();
            synchronized (_servers) {
                // A port of 0 or less starts the search at 1, and a taken port moves up; e.g. with
                // 1 and 2 registered, asking for 0 gives 3, so callers should read getLocalPort.
                if (port <= 0)
                    port = 1;
                while (_servers.containsKey(Integer.valueOf(port)))
                    port++;
                _port = port;
                _servers.put(Integer.valueOf(port), this);
            }
        }

        /**
         * Refused after close; notifyAll wakes any thread waiting in accept.
         */
        synchronized void enqueue(PipeSocket s) throws IOException
        {
            if (_closed)
                throw new java.net.ConnectException("Pipe server on port " + _port + " is closed");
            _pending.addLast(s);
            notifyAll();
        }

        /**
         * Blocks until a connection is queued; connections queued before close are still handed
         * out, only an empty queue reports the close, and an interrupt becomes a SocketException.
         */
        public synchronized Socket accept() throws IOException
        {
            while (_pending.isEmpty()) {
                if (_closed)
                    throw new SocketException("Pipe server socket closed");
                try { wait(); } catch (InterruptedException ie) {
                    throw new SocketException("interrupted");
                }
            }
            return (Socket)_pending.removeFirst();
        }

        public int getLocalPort() { return _port; }

        public boolean isBound() { return true; }

        public synchronized boolean isClosed() { return _closed; }

        /**
         * Removes the table entry only if it still maps to this socket, then marks closed and
         * wakes waiters in accept; the two locks are taken one after the other, never nested.
         */
        public void close() throws IOException
        {
            synchronized (_servers) {
                if (_servers.get(Integer.valueOf(_port)) == this)
                    _servers.remove(Integer.valueOf(_port));
            }
            synchronized (this) {
                _closed = true;
                notifyAll();
            }
        }

        private int _port;
        private boolean _closed = false;
        private LinkedList _pending = new LinkedList();
    }

    static class PipeSocket extends Socket
    {
        PipeSocket(int port)
        {
            _port = port;
        }

        void connectTo(PipeSocket other) throws IOException
        {
            // Crossed pipes: this end reads in1, written by the other end's out2, and writes out1,
            // read by the other end's in2.
            PipedInputStream in1 = new PipedInputStream(PIPE_SIZE);
            PipedOutputStream out2 = new PipedOutputStream(in1);
            PipedInputStream in2 = new PipedInputStream(PIPE_SIZE);
            PipedOutputStream out1 = new PipedOutputStream(in2);
            _in = in1;  _out = out1;
            other._in = in2;  other._out = out2;
        }

        public InputStream getInputStream() throws IOException
        {
            if (_closed)
                throw new SocketException("Socket is closed");
            return _in;
        }

        public OutputStream getOutputStream() throws IOException
        {
            if (_closed)
                throw new SocketException("Socket is closed");
            return _out;
        }

        public int getPort() { return _port; }
        public boolean isConnected() { return true; }
        public boolean isClosed() { return _closed; }
        /**
         * Accepted and ignored: there is no delay to switch off and reads never time out.
         */
        public void setTcpNoDelay(boolean on) {}
        public void setSoTimeout(int timeout) {}
        public int getSoTimeout() { return 0; }

        /**
         * Calling it again does nothing; closing _out lets the other end read end of stream once
         * it drains the buffer, and close errors are dropped.
         */
        public synchronized void close() throws IOException
        {
            if (_closed)
                return;
            _closed = true;
            try { _out.close(); } catch (IOException e) {}
            try { _in.close(); } catch (IOException e) {}
        }

        private int _port;
        private InputStream _in;
        private OutputStream _out;
        private boolean _closed = false;
    }
}
