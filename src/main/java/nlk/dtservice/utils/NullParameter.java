package nlk.dtservice.utils;

import java.io.Serializable;

/**
 * Stands for a null argument of a call to the discussion thread service (an event can't carry a
 * null value); the service turns it back into null.
 */
public class NullParameter implements Serializable
{
}
