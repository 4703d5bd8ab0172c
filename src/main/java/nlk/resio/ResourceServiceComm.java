package nlk.resio;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/**
 * Reads the parts of resources of another server through its ResourceTokens
 * (the resource readers of the local server read them directly).
 */
public class ResourceServiceComm
{
    /** Reads up to len bytes more of the token's part; null at its end. */
    public static byte[] readResourceBytes(ObjectId serverId, ObjectId tokenId, int len) throws ResioXcp
    {
        // The length travels boxed because the remote call takes its arguments as objects.
        return (byte[])RawClient.call(serverId, "readResourceBytes", null, null,
                                      new Object[] { tokenId, Integer.valueOf(len) });
    }

    /** Reads the rest of the token's part. */
    public static byte[] readResourceBytes(ObjectId serverId, ObjectId tokenId) throws ResioXcp
    {
        // The remote side gets its own name for this variant, since the call picks the method by
        // name and not by the number of arguments.
        return (byte[])RawClient.call(serverId, "readAllResourceBytes", null, null, new Object[] { tokenId });
    }

    public static long getResourceLength(ObjectId serverId, ObjectId tokenId) throws ResioXcp
    {
        // A null reply would throw NullPointerException on unboxing.
        return ((Long)RawClient.call(serverId, "getResourceLength", null, null,
                                     new Object[] { tokenId })).longValue();
    }

    public static void releaseResourceToken(ObjectId serverId, ObjectId tokenId) throws ResioXcp
    {
        RawClient.call(serverId, "releaseResourceToken", null, null, new Object[] { tokenId });
    }
}
