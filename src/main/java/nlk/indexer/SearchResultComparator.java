package nlk.indexer;

import java.util.Comparator;

/**
 * Orders search results by score, highest first; equal scores by name.
 */
public class SearchResultComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		SearchResult r1 = (SearchResult)o1;
		SearchResult r2 = (SearchResult)o2;
		// Higher score first, e.g. 0.9 before 0.5; ties go by name, ignoring case, with a null
		// name sorted as empty.
		if (r1.getScore() != r2.getScore())
			return (r1.getScore() > r2.getScore()) ? -1 : 1;
		String n1 = (r1.getName() == null) ? "" : r1.getName();
		String n2 = (r2.getName() == null) ? "" : r2.getName();
		return n1.compareToIgnoreCase(n2);
	}
}
