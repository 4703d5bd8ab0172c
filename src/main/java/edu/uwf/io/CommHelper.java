/*
 * Wraps one socket in a pair of object streams that are made only on first use and shared by the
 * synchronized read and write methods, so tags and objects travel over the same streams in order.
 * The output stream is always made and its header flushed before the input stream is made, because
 * an ObjectInputStream constructor blocks until it reads the peer's stream header.
 */
package edu.uwf.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

/**
 * Helps a client and a service talk over one connection: the client first
 * sends the name of the service (the tag), then both exchange serialized
 * objects.
 */
public class CommHelper
{
    public CommHelper(Socket socket)
    {
        if (socket == null)
            throw new NullPointerException("socket");
        _socket = socket;
    }

    public Socket getSocket()
    {
        return _socket;
    }

    public synchronized void writeTag(String tag) throws IOException
    {
        out().writeUTF(tag);
        out().flush();
    }

    public synchronized String readTag() throws IOException
    {
        return in().readUTF();
    }

    public synchronized void writeObject(Serializable o) throws IOException
    {
        // Reset clears the stream's record of objects already written, so an object sent again is
        // written with its current state and not as a back-reference.
        out().reset();
        out().writeObject(o);
        out().flush();
    }

    public synchronized Object readObject() throws IOException, ClassNotFoundException
    {
        return in().readObject();
    }

    private ObjectOutputStream out() throws IOException
    {
        if (_oos == null) {
            _oos = new ObjectOutputStream(_socket.getOutputStream());
            _oos.flush();
        }
        return _oos;
    }

    private ObjectInputStream in() throws IOException
    {
        if (_ois == null) {
            // If both ends made their input stream first, each would wait for a header the other
            // had not yet sent.
            out();
            _ois = new ObjectInputStream(_socket.getInputStream());
        }
        return _ois;
    }

    public void close()
    {
        try { _socket.close(); } catch (IOException e) {}
    }

    private Socket _socket;
    private ObjectOutputStream _oos;
    private ObjectInputStream _ois;
}
