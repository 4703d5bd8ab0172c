package nlk.indexer;

import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopAnalyzer;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/**
 * <p>The analyzer of the concept map index: words are split as by Lucene's standard
 * tokenizer, lowercased, and the common English stop words are dropped.</p>
 * <p>The id fields that DocumentBuilder stores untokenized (sid, pid, rid, origrid, parents,
 * url, shorturl, folderPath, resource) are taken whole, so that queries on them (e.g.
 * "sid:(Sa123)") match what was stored.</p>
 */
public class CMapAnalyzer extends Analyzer
{
	/** The fields that are indexed untokenized. */
	public static final String[] KEYWORD_FIELDS = {
		"sid", "pid", "rid", "origrid", "parents", "url", "shorturl", "folderPath", "resource" };

	public CMapAnalyzer()
	{
		for (int i = 0; i < KEYWORD_FIELDS.length; i++)
			_keywordFields.add(KEYWORD_FIELDS[i]);
	}

	public TokenStream tokenStream(String fieldName, Reader reader)
	{
		// Keyword fields become a single token, with case kept, so "Sa123" only matches "Sa123".
		if (fieldName != null && _keywordFields.contains(fieldName))
			return _keyword.tokenStream(fieldName, reader);
		// Uses the same version as the QueryParser in CMQuery.
		TokenStream ts = new StandardTokenizer(Version.LUCENE_29, reader);
		ts = new StandardFilter(ts);
		ts = new LowerCaseFilter(ts);
		// true keeps the positions of dropped stop words, so phrase queries still line up with the
		// stored positions.
		ts = new StopFilter(true, ts, StopAnalyzer.ENGLISH_STOP_WORDS_SET);
		return ts;
	}

	private Set _keywordFields = new HashSet();
	private KeywordAnalyzer _keyword = new KeywordAnalyzer();
}
