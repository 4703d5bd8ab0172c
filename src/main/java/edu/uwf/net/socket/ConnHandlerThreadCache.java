package edu.uwf.net.socket;

import edu.uwf.server.ConnManager;

import java.net.Socket;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A cache of threads that serve accepted connections through a ConnManager.
 * At most the thread limit of connections are served at once; a further
 * connection waits until a thread is free.
 */
public class ConnHandlerThreadCache
{
    public ConnHandlerThreadCache(ConnManager connManager)
    {
        if (connManager == null)
            throw new NullPointerException("connManager");
        _connManager = connManager;
        // With no core threads and a SynchronousQueue nothing waits in a queue, so a task is
        // rejected whenever all threads are busy. Idle threads end after 60 seconds.
        _pool = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new SynchronousQueue(),
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "ConnHandler-" + (++_threadCount));
                    // Daemon threads don't keep the program alive.
                    t.setDaemon(true);
                    return t;
                }
            });
    }

    /** Sets the largest number of connections served at once (at least 1). */
    public synchronized void setThreadLimit(int limit)
    {
        if (limit < 1)
            throw new IllegalArgumentException("threadLimit");
        _threadLimit = limit;
        // Only the maximum changes; the core size stays 0.
        _pool.setMaximumPoolSize(limit);
    }

    public int getThreadLimit() { return _threadLimit; }

    /**
     * Serves the connection on one of the cached threads, waiting for a free
     * one when all are busy.
     */
    public void handle(final Socket socket)
    {
        Runnable r = new Runnable() {
            public void run() { _connManager.handleConnection(socket); }
        };
        // This polls every 20 ms until a thread is free, blocking the accepting thread, so further
        // connections wait in the listen backlog. Once the pool is shut down, the socket is closed
        // instead. An interrupt gives up.
        while (true) {
            try {
                _pool.execute(r);
                return;
            } catch (java.util.concurrent.RejectedExecutionException rex) {
                if (_pool.isShutdown()) {
                    try { socket.close(); } catch (Exception e) {}
                    return;
                }
                try { Thread.sleep(20); } catch (InterruptedException ie) { return; }
            }
        }
    }

    public void shutdown()
    {
        _pool.shutdown();
    }

    private ConnManager _connManager;
    private ThreadPoolExecutor _pool;
    private int _threadLimit = 1;
    private int _threadCount = 0;
}
