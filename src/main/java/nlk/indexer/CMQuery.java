package nlk.indexer;

import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.soup.utils.SoupResultListener;
import nlk.util.GeneralUtils;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.Version;

/**
 * <p>Queries the index of the local place (CMIndex) and, through an index server, the
 * places that send their index there.</p>
 * <p>Queries are in Lucene's query syntax; a term without a field is searched in "words"
 * (all the words of a resource: its name, description, keywords, concepts, linking
 * phrases and comments). "*" (alone or quoted) stands for every resource. Each hit is a
 * ResourceSearchResult; a proposition of a map found in its own document gives the map.</p>
 * <p>init() opens a searcher on the index as it is now, close() drops it; submitLocal
 * opens one itself when none is open.</p>
 */
public class CMQuery
{
	/** Field searched by terms that name none. */
	public static final String DEFAULT_FIELD = "words";

	/** Most hits given by default. */
	public static final int DEFAULT_MAX_HITS = 200;

	/** Opens a searcher on the index as it is now. */
	public static synchronized void init()
	{
		// Until close(), every submitLocal call shares this searcher and sees the index as it was
		// when init ran.
		_searcher = CMIndex.getSearcher();
	}

	/** Drops the searcher opened by init. */
	public static synchronized void close()
	{
		// After this, each submitLocal call opens its own searcher.
		_searcher = null;
	}

	/** Parses a query of the index's syntax. */
	public static Query parse(String queryStr) throws ParseException
	{
		// A null or blank query becomes empty and so matches every resource.
		String q = (queryStr == null) ? "" : queryStr.trim();
		// "*" alone, or quoted, means every resource: all of them have the field "doc" set to "x".
		q = q.replaceAll("\"\\*\"", "doc:x");
		if (q.equals("*") || q.length() == 0)
			return new TermQuery(new Term("doc", "x"));
		// The analyzer is the one the index is built with, so id fields are matched whole and
		// words are lowercased as they were stored.
		QueryParser qp = new QueryParser(Version.LUCENE_29, DEFAULT_FIELD, new CMapAnalyzer());
		// Unfielded terms must all match: "concept map" means concept AND map.
		qp.setDefaultOperator(QueryParser.AND_OPERATOR);
		// A leading wildcard such as "*map" makes Lucene run through every term of the field.
		qp.setAllowLeadingWildcard(true);
		return qp.parse(q);
	}

	/** The hits of a query in the local index (at most DEFAULT_MAX_HITS). */
	public static Vector submitLocal(String queryStr)
	{
		return submitLocal(queryStr, null, DEFAULT_MAX_HITS, null, null, false);
	}

	/**
	 * The hits of a query in the local index.
	 * @param queryStr the query
	 * @param locations ids of folders to search in (null: everywhere)
	 * @param maxHits most hits given
	 * @param accounts accounts of the user (unused locally: the user owns the local place)
	 * @param cms scorer for a map search, or null
	 */
	public static Vector submitLocal(String queryStr, Vector locations, int maxHits, Vector accounts, CMScore cms)
	{
		return submitLocal(queryStr, locations, maxHits, accounts, cms, false);
	}

	/**
	 * The hits of a query in the local index, best first; one hit per resource.
	 * @param onlyVisible true to leave out what guests may not read
	 */
	public static Vector submitLocal(String queryStr, Vector locations, int maxHits, Vector accounts,
	                                 CMScore cms, boolean onlyVisible)
	{
		IndexSearcher searcher;
		synchronized (CMQuery.class) {
			// The searcher is read under the lock, so a close() during the search does not affect
			// this call.
			searcher = (_searcher != null) ? _searcher : CMIndex.getSearcher();
		}
		if (searcher == null) {
			GeneralUtils.log("There is no index to search.", "CMQuery::submitLocal:");
			return new Vector();
		}
		return submit(searcher, queryStr, locations, maxHits, cms, onlyVisible);
	}

	/**
	 * The hits of a query in the index of the searcher (the local one, or an index server's
	 * over the places it holds), best first; one hit per resource.
	 */
	public static Vector submit(Searcher searcher, String queryStr, Vector locations, int maxHits,
	                            CMScore cms, boolean onlyVisible)
	{
		final String mn = "CMQuery::submit:";
		Vector results = new Vector();
		try {
			Query q = parse(queryStr);
			// With locations, a hit must match the query and have at least one of the ids in
			// "parents". The inner query holds only SHOULD clauses, so one of them must match.
			if (locations != null && locations.size() > 0) {
				org.apache.lucene.search.BooleanQuery bq = new org.apache.lucene.search.BooleanQuery();
				bq.add(q, org.apache.lucene.search.BooleanClause.Occur.MUST);
				org.apache.lucene.search.BooleanQuery in = new org.apache.lucene.search.BooleanQuery();
				for (int i = 0; i < locations.size(); i++)
					in.add(new TermQuery(new Term("parents", locations.elementAt(i).toString())),
						org.apache.lucene.search.BooleanClause.Occur.SHOULD);
				bq.add(in, org.apache.lucene.search.BooleanClause.Occur.MUST);
				q = bq;
			}
			// Zero or a negative number means the default of 200.
			if (maxHits <= 0)
				maxHits = DEFAULT_MAX_HITS;
			// Proposition documents repeat their map, so more are fetched than given.
			TopDocs top = searcher.search(q, null, maxHits * 4);
			Vector seen = new Vector();
			// Scores are divided by the best one, so the top hit scores 1. For example, 2.0 and
			// 0.5 become 1.0 and 0.25. When the best score is 0, the scores are kept as they are.
			float max = (top.getMaxScore() > 0) ? top.getMaxScore() : 1f;
			// Fewer than maxHits can come back when the fetched documents run out because of
			// duplicates or hidden ones.
			for (int i = 0; i < top.scoreDocs.length && results.size() < maxHits; i++) {
				ScoreDoc sd = top.scoreDocs[i];
				Document d = searcher.doc(sd.doc);
				String key = d.get("rid");
				// Documents without a rid are never treated as duplicates.
				if (key != null && seen.contains(key))
					continue;
				// A hidden document is skipped before its rid is recorded, so a later visible
				// document of the same resource is still taken.
				if (onlyVisible && "hidden".equals(d.get("readStatus")))
					continue;
				seen.addElement(key);
				float score = sd.score / max;
				if (cms != null)
					score = cms.score(d, score);
				results.addElement(new ResourceSearchResult(d, score));
			}
		}
		catch (ParseException pe) {
			GeneralUtils.log("Bad query " + queryStr + ": " + pe.getMessage(), mn);
		}
		catch (Exception e) {
			GeneralUtils.log("Search failed: " + e, mn);
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * The hits of a query in the local index as XML: one &lt;result&gt; element a hit, with
	 * the stored fields of the resource (not the thumbnail).
	 */
	public static Vector submitLocalXML(String queryStr, Vector locations, int maxHits, Vector accounts,
	                                    CMScore cms, boolean onlyVisible)
	{
		Vector hits = submitLocal(queryStr, locations, maxHits, accounts, cms, onlyVisible);
		Vector xml = new Vector();
		for (int i = 0; i < hits.size(); i++) {
			ResourceSearchResult r = (ResourceSearchResult)hits.elementAt(i);
			StringBuffer sb = new StringBuffer("<result score=\"" + r.getScore() + "\">");
			Vector names = r.getFieldNames();
			for (int j = 0; j < names.size(); j++) {
				String n = (String)names.elementAt(j);
				if (n.equals("thumbnail"))
					continue;
				sb.append("<field name=\"").append(xmlText(n)).append("\">")
					.append(xmlText(r.getIndexedData(n))).append("</field>");
			}
			sb.append("</result>");
			xml.addElement(sb.toString());
		}
		return xml;
	}

	/**
	 * A null value becomes "". "&" is replaced first so the "&" of the other entities is not
	 * escaped again.
	 */
	private static String xmlText(String s)
	{
		if (s == null)
			return "";
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}

	/** The hits of the local index holding the term (e.g. everything under a folder). */
	public static Vector findDocuments(Term term)
	{
		Vector results = new Vector();
		IndexSearcher searcher = CMIndex.getSearcher();
		if (searcher == null)
			return results;
		try {
			// Asks for as many hits as the index has documents, so every match is returned; at
			// least 1 is asked for, even on an empty index. Scores are not normalized here.
			TopDocs top = searcher.search(new TermQuery(term), null, Math.max(1, searcher.maxDoc()));
			Vector seen = new Vector();
			for (int i = 0; i < top.scoreDocs.length; i++) {
				Document d = searcher.doc(top.scoreDocs[i].doc);
				// Unlike submit, documents without a rid are deduplicated too, so only the first
				// of them is kept.
				if (seen.contains(d.get("rid")))
					continue;
				seen.addElement(d.get("rid"));
				results.addElement(new ResourceSearchResult(d, top.scoreDocs[i].score));
			}
		}
		catch (Exception e) {
			GeneralUtils.log("Search failed: " + e, "CMQuery::findDocuments:");
		}
		return results;
	}

	/**
	 * Searches the index of one place through the index server; the hits are added to
	 * results (nothing is added when the index server cannot be reached).
	 */
	public static void searchServer(String serverId, String queryStr, Vector results)
	{
		ISRHClient client = CMIndex.getISClient();
		try {
			client.init();
			// When the index server cannot be reached, results is left as it was.
			if (!client.connected())
				return;
			// Keeps ':' out of the query, where the parser would read it as a field separator. For
			// example, "a:b" becomes "aab".
			String sid = serverId.replace(':', 'a');
			// with no place named, every place the index server holds is searched
			Vector hits = client.query(sid.length() == 0 ? queryStr : "+(" + queryStr + ") +sid:" + sid);
			if (hits != null)
				results.addAll(hits);
		}
		catch (Exception e) {
			GeneralUtils.log("Cannot search " + serverId + ": " + e, "CMQuery::searchServer:");
		}
	}

	/**
	 * Searches the local index and (when searchServers is true) the places through the index
	 * server, in the calling thread; the hits of each go to the listener as they come.
	 * @param queryStr the query
	 * @param accounts accounts of the user
	 * @param cms scorer for a map search, or null
	 * @param onlyVisible true to leave out what guests may not read
	 * @param searchServers true to search the places too
	 * @param listener told of the hits
	 */
	public static void submitAll(String queryStr, Vector accounts, CMScore cms, boolean onlyVisible,
	                             boolean searchServers, SoupResultListener listener)
	{
		// The listener gets at most two batches (local hits first), and never an empty one.
		// onlyVisible and cms apply only to the local hits.
		Vector local = submitLocal(queryStr, null, DEFAULT_MAX_HITS, accounts, cms, onlyVisible);
		if (listener != null && local.size() > 0)
			listener.addResult(local);
		if (!searchServers)
			return;
		ISRHClient client = CMIndex.getISClient();
		try {
			client.init();
			if (!client.connected())
				return;
			Vector hits = client.query(queryStr);
			if (listener != null && hits != null && hits.size() > 0)
				listener.addResult(hits);
		}
		catch (Exception e) {
			GeneralUtils.log("Cannot search the places: " + e, "CMQuery::submitAll:");
		}
	}

	/** Every document of the local index (for checks). */
	public static Query allDocuments()
	{
		return new MatchAllDocsQuery();
	}

	private static IndexSearcher _searcher = null;
}
