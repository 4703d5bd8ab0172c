package edu.uwf.utils;

import java.util.EmptyStackException;
import java.util.Vector;

/**
 * A last-in first-out stack of objects.
 */
public class Stack
{
    public void push(Object o)
    {
        _items.addElement(o);
    }

    /** Removes and returns the top; throws EmptyStackException when empty. */
    public Object pop()
    {
        if (_items.isEmpty())
            throw new EmptyStackException();
        return _items.remove(_items.size() - 1);
    }

    /** Returns the top; throws EmptyStackException when empty. */
    public Object peek()
    {
        if (_items.isEmpty())
            throw new EmptyStackException();
        return _items.lastElement();
    }

    public boolean isEmpty() { return _items.isEmpty(); }
    public int size() { return _items.size(); }

    private Vector _items = new Vector();
}
