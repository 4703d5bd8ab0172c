package nlk.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Mends resource URLs made by gluing strings: a file URL whose path landed in the host part
 * ("file://tmp/a.jpg" from "file:/" + "/tmp/a.jpg") or that holds backslashes or blanks.
 */
public class URLModifier
{
	private URLModifier()
	{
	}

	/**
	 * @return the URL mended; URLs that are not file URLs are returned as they are
	 */
	public static URL fixResourceURL(URL url) throws MalformedURLException
	{
		if (url == null || !"file".equalsIgnoreCase(url.getProtocol()))
			return url;
		String path = url.getPath();
		String host = url.getHost();
		if (host != null && host.length() > 0 && !host.equalsIgnoreCase("localhost"))
			path = "/" + host + path;
		path = path.replace('\\', '/');
		// Leading slashes are cut to one.
		while (path.startsWith("//"))
			path = path.substring(1);
		try
		{
			// "+" is escaped first so decoding keeps it as a plus; "%20" becomes a blank. On a bad
			// escape the path is kept undecoded.
			path = java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		}
		catch (Exception e)
		{
		}
		return new File(path).toURI().toURL();
	}
}
