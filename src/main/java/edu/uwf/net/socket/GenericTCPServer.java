/*
 * Runs an accept loop on its own daemon thread, so it does not keep the program alive, and passes
 * each accepted socket to the cache, which serves it. The server socket is bound in the
 * constructor, so start only begins accepting. Calling terminate sets the flag and closes the
 * socket, which makes the blocked accept throw, ends the loop quietly and then shuts the cache
 * down.
 */
package edu.uwf.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;

/**
 * A thread that listens on a server socket and hands every accepted
 * connection to a ConnHandlerThreadCache.
 */
public class GenericTCPServer extends Thread
{
    public GenericTCPServer(ConnHandlerThreadCache cache, int port, int backlog, InetAddress address)
        throws IOException
    {
        this(ServerSocketFactory.getDefault(), cache, port, backlog, address);
    }

    public GenericTCPServer(ServerSocketFactory factory, ConnHandlerThreadCache cache, int port, int backlog)
        throws IOException
    {
        this(factory, cache, port, backlog, null);
    }

    public GenericTCPServer(ServerSocketFactory factory, ConnHandlerThreadCache cache,
                            int port, int backlog, InetAddress address)
        throws IOException
    {
        super("GenericTCPServer-" + port);
        if (factory == null)
            throw new NullPointerException("serverSocketFactory");
        if (cache == null)
            throw new NullPointerException("connHandlerThreadCache");
        _cache = cache;
        // A null address binds every local address. Port 0 lets the system pick a free port, which
        // getPort then reports.
        _serverSocket = (address == null)
            ? factory.createServerSocket(port, backlog)
            : factory.createServerSocket(port, backlog, address);
        setDaemon(true);
    }

    /** The port the server socket listens on. */
    public int getPort()
    {
        return _serverSocket.getLocalPort();
    }

    public void run()
    {
        while (!_terminated) {
            try {
                Socket s = _serverSocket.accept();
                // Handle may wait until a cache thread is free, and no further connection is
                // accepted until it returns.
                _cache.handle(s);
            } catch (IOException ioe) {
                if (!_terminated)
                    System.out.println("GenericTCPServer::run: " + ioe);
                break;
            }
        }
    }

    /** Stops listening and closes the server socket. */
    public void terminate()
    {
        // The flag is set before closing, so the IOException that accept throws from the close is
        // not printed.
        _terminated = true;
        try { _serverSocket.close(); } catch (IOException e) {}
        _cache.shutdown();
    }

    private ServerSocket _serverSocket;
    private ConnHandlerThreadCache _cache;
    private volatile boolean _terminated = false;
}
