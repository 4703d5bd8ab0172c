package nlk.util;

/**
 * Given as the data of a resource part to write, it asks the writer to delete that stored part.
 */
public class DeleteResourcePart implements java.io.Serializable
{
	public DeleteResourcePart()
	{
	}

	/**
	 * Keep this fixed so serialized instances stay readable by other builds.
	 */
	static final private long serialVersionUID = 1L;
}
