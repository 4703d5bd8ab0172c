package nlk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of serializable object graphs, made by writing the object out and reading it back.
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
	 * @throws IOException when some part of the graph cannot be serialized
	 * @throws ClassNotFoundException when a class of the graph cannot be loaded back
	 */
	public static Object deepCopy(Object o) throws IOException, ClassNotFoundException
	{
		if (o == null)
			return null;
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
