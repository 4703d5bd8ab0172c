package nlk.indexer;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.lucene.document.Document;

/**
 * <p>Scores the hits of a search made from a concept map: each word of the map has a
 * weight (a concept near the top of the map weighs more), and a hit whose concepts hold
 * the heavier words ranks higher.</p>
 */
public class CMScore implements Serializable
{
	/** @param weights the weight (a Number) of each word (lowercase) of the map */
	public CMScore(Hashtable weights)
	{
		// Every weight must be a Number, or the sum below throws a ClassCastException.
		_weights = (weights == null) ? new Hashtable() : weights;
		double sum = 0;
		for (Enumeration e = _weights.elements(); e.hasMoreElements(); )
			sum += ((Number)e.nextElement()).doubleValue();
		_total = sum;
	}

	/**
	 * The score of a hit: its score in the index, raised by the share of the map's weight
	 * that its concepts hold. The result stays between 0 and 1.
	 */
	public float score(Document doc, float indexScore)
	{
		// An empty map, or one whose weights sum to zero, leaves the index score unchanged.
		if (_total <= 0)
			return indexScore;
		String concepts = doc.get("concepts");
		// A hit without concepts gets half its index score.
		if (concepts == null)
			return indexScore / 2;
		// A word repeated in the concepts counts only once.
		Hashtable found = new Hashtable();
		StringTokenizer st = new StringTokenizer(concepts.toLowerCase());
		while (st.hasMoreTokens()) {
			String w = st.nextToken();
			Object weight = _weights.get(w);
			if (weight != null)
				found.put(w, weight);
		}
		double sum = 0;
		for (Enumeration e = found.elements(); e.hasMoreElements(); )
			sum += ((Number)e.nextElement()).doubleValue();
		// For example, an index score of 0.8, a map total of 10 and found weights of 4 give (0.8 +
		// 0.4) / 2 = 0.6.
		return (float)((indexScore + sum / _total) / 2);
	}

	protected Hashtable _weights;
	protected double _total;
}
