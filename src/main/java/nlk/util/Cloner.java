package nlk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.IdentityHashMap;

import nlk.resio.ClientWriter;

/**
 * Deep copies of serializable object graphs, made by writing the object out (as a stored object
 * is written: its storable objects put their transient values in their tables first) and
 * reading it back.
 */
public class Cloner
{
	private Cloner()
	{
	}

	/**
	 * @param o the object to copy; it and everything it refers to (apart from transient fields)
	 *          must be Serializable
	 * @return a copy sharing no objects with the original, or null for a null object
	 * @throws IllegalStateException when some part of the graph cannot be serialized or a class
	 *         of the graph cannot be loaded back (the callers, e.g. the map history, copy maps
	 *         that are always serializable, so this is not a checked exception)
	 */
	public static Object deepCopy(Object o)
	{
		if (o == null)
			return null;
		try
		{
			return copy(o);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("cannot copy " + o.getClass().getName() + ": " + e, e);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException("cannot copy " + o.getClass().getName() + ": " + e, e);
		}
	}

	private static Object copy(Object o) throws IOException, ClassNotFoundException
	{
		ClientWriter.updateHashtables(o, new IdentityHashMap());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(o);
		oos.flush();
		oos.close();

		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
		try
		{
			return ois.readObject();
		}
		finally
		{
			ois.close();
		}
	}
}
