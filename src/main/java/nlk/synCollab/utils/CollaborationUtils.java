package nlk.synCollab.utils;

import java.util.Vector;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.Line;

/**
 * Helpers of synchronous collaboration: the compatibility codes a collaboration service answers
 * with, and the capture devices (microphones) found on this machine.
 */
public class CollaborationUtils
{
	/** The service and this client can collaborate. */
	public static final String COMPATIBLE = "ClientVersionCompatible";
	/**
	 * These codes mean no collaboration. isCompatible treats them, any unknown code and null all
	 * as not compatible.
	 */
	public static final String INCOMPATIBLE = "ClientVersionIncompatible";
	public static final String CLIENT_NEWER = "ClientVersionNewer";
	public static final String CLIENT_OLDER = "ClientVersionOlder";
	/** The service could not be reached. */
	public static final String CONNECTION_FAILED = "ConnectionFailed";

	/** The version of the collaboration protocol this client speaks. */
	public static final int PROTOCOL_VERSION = 4;

	private CollaborationUtils()
	{
	}

	/**
	 * @return true when the code a service answered means the two can collaborate
	 */
	public static boolean isCompatible(String code)
	{
		return COMPATIBLE.equals(code);
	}

	/**
	 * The code for a service that speaks the given protocol version.
	 */
	public static String compatibilityCode(int serviceVersion)
	{
		if (serviceVersion == PROTOCOL_VERSION)
			return COMPATIBLE;
		// The codes are named from the client's side. A service on version 3 against this client's
		// 4 gives CLIENT_NEWER, and one on 5 gives CLIENT_OLDER.
		return serviceVersion < PROTOCOL_VERSION ? CLIENT_NEWER : CLIENT_OLDER;
	}

	/**
	 * Looks for the audio capture devices of this machine and remembers their names.
	 */
	public static synchronized void detectCaptureDevices()
	{
		Vector found = new Vector();
		try
		{
			Mixer.Info[] mixers = AudioSystem.getMixerInfo();
			Line.Info capture = new Line.Info(TargetDataLine.class);
			for (int i = 0; i < mixers.length; i++)
			{
				Mixer m = AudioSystem.getMixer(mixers[i]);
				// Only mixers that can give a TargetDataLine, a capture line, count.
				if (m.isLineSupported(capture))
					found.add(mixers[i].getName());
			}
		}
		catch (Throwable t)
		{
			// no sound system: no capture devices
		}
		// The list is replaced as a whole and never left null. After a failure it holds the names
		// found before the failure.
		_captureDevices = found;
	}

	/** @return the names found by the last detectCaptureDevices() */
	public static synchronized Vector getCaptureDevices()
	{
		// A copy is returned, so callers cannot change the remembered list.
		return new Vector(_captureDevices);
	}

	private static Vector _captureDevices = new Vector();
}
