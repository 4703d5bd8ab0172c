package edu.uwf.utils;

/**
 * Information shared by the code that serves one request on one thread:
 * who made the request and how much was written while serving it.
 */
public class SharedInfo
{
    private static class Info
    {
        String _requester;
        long _writeTime;
        int _numBytesWritten;
    }

    private static final ThreadLocal _info = new ThreadLocal() {
        protected Object initialValue() { return new Info(); }
    };

    private static Info info()
    {
        return (Info)_info.get();
    }

    /** Returns the name of the requester served by this thread, or null. */
    public static String getRequester()
    {
        return info()._requester;
    }

    public static void setRequester(String requester)
    {
        info()._requester = requester;
    }

    /** Returns the time in ms spent writing for the current request. */
    public static long getWriteTime()
    {
        return info()._writeTime;
    }

    public static void addWriteTime(long ms)
    {
        info()._writeTime += ms;
    }

    /** Returns the number of bytes written for the current request. */
    public static int getNumBytesWritten()
    {
        return info()._numBytesWritten;
    }

    public static void addBytesWritten(int n)
    {
        info()._numBytesWritten += n;
    }

    /** Forgets everything recorded for the current request. */
    public static void reset()
    {
        Info i = info();
        i._requester = null;
        i._writeTime = 0;
        i._numBytesWritten = 0;
    }
}
