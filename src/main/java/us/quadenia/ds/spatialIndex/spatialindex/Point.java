/*
 * A point in n dimensions whose bounding region has both corners at its coordinates.
 */
package us.quadenia.ds.spatialIndex.spatialindex;

/**
 * A point in n dimensions.
 */
public class Point implements IShape
{
	public Point(double[] coords)
	{
		// Copied so later changes to the caller's array do not move the point.
		m_pCoords = coords.clone();
	}

	public int getDimension()
	{
		return m_pCoords.length;
	}

	public Region getMBR()
	{
		return new Region(m_pCoords, m_pCoords);
	}

	public boolean intersects(IShape s)
	{
		return s.getMBR().contains(this);
	}

	public boolean contains(IShape s)
	{
		return getMBR().contains(s);
	}

	public double getCoord(int i)
	{
		return m_pCoords[i];
	}

	public double[] m_pCoords;
}
