package nlk.indexer;

import org.apache.lucene.search.DefaultSimilarity;

/**
 * <p>The scoring of the concept map index. Concept maps hold few words in many short
 * fields (concept labels, linking phrases), so the length of a field should not weigh as
 * much as in running text: the length norm is the inverse fourth root instead of the
 * inverse square root of the number of terms.</p>
 */
public class CMapSimilarity extends DefaultSimilarity
{
	public float lengthNorm(String fieldName, int numTerms)
	{
		// No terms gives 1, which avoids dividing by zero.
		if (numTerms <= 0)
			return 1.0f;
		// For example, 16 terms give 1/2, where the default gives 1/4.
		return (float)(1.0 / Math.sqrt(Math.sqrt(numTerms)));
	}
}
