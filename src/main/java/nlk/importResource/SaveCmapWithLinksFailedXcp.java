package nlk.importResource;

import java.util.Vector;
import nlk.exception.resio.ResioXcp;

/**
 * Saving a map together with the resources it links to failed for some of them.
 */
public class SaveCmapWithLinksFailedXcp extends ResioXcp {

	/** what each failed save threw. */
	public Vector _exceptions;

	/** the infos of the resources that were saved. */
	public Vector _destRIs;

	/**
	 * Both vectors are stored as passed, so later changes by the caller show through.
	 */
	public SaveCmapWithLinksFailedXcp(Vector exceptions, Vector destRIs) {
		super("saving linked resources failed");
		_exceptions = exceptions;
		_destRIs = destRIs;
	}
}
