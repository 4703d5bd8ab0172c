package nlk.indexer;

import javax.swing.Icon;

import nlk.base.MIMEType;

/**
 * A hit of a web search: a page with its URL, title, summary and site.
 */
public class WebSearchResult extends SearchResult
{
	public WebSearchResult(String name, String desc, String url, String site, float score, Icon icon)
	{
		// Every web hit is text/html.
		super(name, desc, new MIMEType("text", "html"), site, score);
		_url = url;
		_icon = icon;
	}

	/** URL of the page. */
	public String getUrl() { return _url; }

	/** Icon shown for the page, or null. */
	public Icon getIcon() { return _icon; }

	protected String _url;
	/**
	 * The icon is not serialized and is null in a copy read back.
	 */
	protected transient Icon _icon;
}
