package nlk.indexer;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.Query;

/**
 * Parses queries of the index's syntax (see CMQuery), reporting bad ones on the console.
 */
public class CMQueryParser
{
	/** The parsed query, or null when the query is not valid. */
	public Query parse(String queryStr)
	{
		try {
			// _last and _error always describe the latest call; a failure clears the query parsed
			// before.
			_last = CMQuery.parse(queryStr);
			_error = null;
		}
		catch (ParseException pe) {
			_last = null;
			_error = pe.getMessage();
			// Reported on the console, not through GeneralUtils.log.
			System.out.println("CMQueryParser: bad query " + queryStr + ": " + _error);
		}
		return _last;
	}

	/** The error of the last parse, or null. */
	public String getError() { return _error; }

	protected Query _last = null;
	protected String _error = null;
}
