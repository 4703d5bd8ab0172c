/*
 * Models an axis-aligned box by two corner arrays of equal length, put in order when built so low
 * never exceeds high on any axis. Each test goes through getMBR of the other shape, so points and
 * boxes compare alike, bounds count as inside, and combinedRegion always returns a new Region.
 */
package us.quadenia.ds.spatialIndex.spatialindex;

/**
 * An axis-aligned box given by its low and high corners.
 */
public class Region implements IShape
{
	public Region(double[] low, double[] high)
	{
		if (low.length != high.length)
			throw new IllegalArgumentException("Region: corners of different dimensions");
		m_pLow = low.clone();
		m_pHigh = high.clone();
		// Swaps each axis given backwards, e.g. low {5, 0} and high {1, 2} become low {1, 0} and
		// high {5, 2}.
		for (int i = 0; i < m_pLow.length; i++)
		{
			if (m_pLow[i] > m_pHigh[i])
			{
				double t = m_pLow[i];
				m_pLow[i] = m_pHigh[i];
				m_pHigh[i] = t;
			}
		}
	}

	public Region(Region r)
	{
		this(r.m_pLow, r.m_pHigh);
	}

	public int getDimension()
	{
		return m_pLow.length;
	}

	public Region getMBR()
	{
		return new Region(this);
	}

	public boolean intersects(IShape s)
	{
		Region r = s.getMBR();
		// Only this region's axes are checked; boxes that just touch, such as 0..1 and 1..2,
		// intersect.
		for (int i = 0; i < m_pLow.length; i++)
			if (m_pLow[i] > r.m_pHigh[i] || m_pHigh[i] < r.m_pLow[i])
				return false;
		return true;
	}

	public boolean contains(IShape s)
	{
		Region r = s.getMBR();
		// Bounds may be equal, so a region contains itself.
		for (int i = 0; i < m_pLow.length; i++)
			if (m_pLow[i] > r.m_pLow[i] || m_pHigh[i] < r.m_pHigh[i])
				return false;
		return true;
	}

	public double getArea()
	{
		double a = 1.0;
		// A flat axis makes the area 0; with no axes the product stays 1.
		for (int i = 0; i < m_pLow.length; i++)
			a *= m_pHigh[i] - m_pLow[i];
		return a;
	}

	/** @return the smallest region holding this one and r */
	public Region combinedRegion(Region r)
	{
		double[] lo = new double[m_pLow.length];
		double[] hi = new double[m_pLow.length];
		for (int i = 0; i < lo.length; i++)
		{
			lo[i] = Math.min(m_pLow[i], r.m_pLow[i]);
			hi[i] = Math.max(m_pHigh[i], r.m_pHigh[i]);
		}
		return new Region(lo, hi);
	}

	public double getLow(int i)
	{
		return m_pLow[i];
	}

	public double getHigh(int i)
	{
		return m_pHigh[i];
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Region))
			return false;
		Region r = (Region)o;
		if (r.m_pLow.length != m_pLow.length)
			return false;
		// Exact double comparison; RTree.deleteData and findLeaf match stored entries by it.
		for (int i = 0; i < m_pLow.length; i++)
			if (m_pLow[i] != r.m_pLow[i] || m_pHigh[i] != r.m_pHigh[i])
				return false;
		return true;
	}

	public int hashCode()
	{
		int h = 17;
		for (int i = 0; i < m_pLow.length; i++)
			h = h * 31 + Double.valueOf(m_pLow[i]).hashCode() * 7 + Double.valueOf(m_pHigh[i]).hashCode();
		return h;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("Region[");
		for (int i = 0; i < m_pLow.length; i++)
			sb.append(i == 0 ? "" : ", ").append(m_pLow[i]).append("..").append(m_pHigh[i]);
		return sb.append(']').toString();
	}

	public double[] m_pLow;
	public double[] m_pHigh;
}
