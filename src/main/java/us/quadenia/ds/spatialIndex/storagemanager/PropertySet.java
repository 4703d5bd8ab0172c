package us.quadenia.ds.spatialIndex.storagemanager;

import java.util.HashMap;

/**
 * Named settings handed to an index when it is built.
 */
public class PropertySet
{
	public Object getProperty(String property)
	{
		// @return the value set under the name, or null when none is
		return m_propertySet.get(property);
	}

	public void setProperty(String property, Object o)
	{
		m_propertySet.put(property, o);
	}

	private HashMap m_propertySet = new HashMap();
}
