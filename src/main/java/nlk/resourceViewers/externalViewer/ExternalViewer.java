package nlk.resourceViewers.externalViewer;

import core.base.Core;
import core.util.ProgressReporter;
import core.util.SysUtils;

import edu.uwf.exception.GenericXcp;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resourceViewer.ResourceViewerFailedXcp;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;

/**
 * Shows resources outside the program: a web page in the system's browser, a file with the
 * program the system opens it with. It makes no components or windows of its own, so its
 * methods return null once the resource was handed over; a resource that can't be handed over
 * throws.
 */
public class ExternalViewer implements ResourceViewer
{
	protected Core _core;

	public ExternalViewer(Core core)
	{
		_core = core;
	}

	/**
	 * Hands the URL to the system: a file URL is opened, anything else is browsed.
	 */
	public void openExternally(URL url) throws GenericXcp
	{
		if (url == null)
			throw new ResourceViewerFailedXcp("no URL to show");
		try {
			// These exceptions are thrown inside the try and pass through the first catch
			// unchanged.
			if (!Desktop.isDesktopSupported())
				throw new ResourceViewerFailedXcp("no external viewer on this system for " + url);
			Desktop d = Desktop.getDesktop();
			// A file URL is opened with its associated program only when OPEN is supported.
			// Otherwise it falls through to BROWSE like any other URL.
			if ("file".equalsIgnoreCase(url.getProtocol()) && d.isSupported(Desktop.Action.OPEN))
				d.open(new File(url.toURI()));
			else if (d.isSupported(Desktop.Action.BROWSE))
				d.browse(url.toURI());
			else
				throw new ResourceViewerFailedXcp("no external viewer on this system for " + url);
		} catch (GenericXcp x) {
			// This program's own exceptions are rethrown unwrapped, so their messages stay as they
			// are.
			throw x;
		} catch (Exception x) {
			throw new ResourceViewerFailedXcp(x);
		}
	}

	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter pr, String s, Hashtable h)
	throws GenericXcp
	{
		openExternally(url);
		return null;
	}

	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h)
	throws GenericXcp
	{
		openExternally(url);
		return null;
	}

	/** resource content can't be handed to the system */
	public JComponent getComponentWithDisplayedResource(Resource r, MIMEType mt, ProgressReporter pr, String s, Hashtable h)
	{
		// Returns null without opening anything.
		return null;
	}

	/** resource content can't be handed to the system */
	public JComponent getComponentWithDisplayedResource(Resource r, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h)
	{
		return null;
	}

	public JComponent getComponentWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String s, Hashtable h)
	throws GenericXcp
	{
		open(rr);
		return null;
	}

	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h)
	throws GenericXcp
	{
		openExternally(url);
		return null;
	}

	/** resource content can't be handed to the system */
	public ResourceWnd getWindowWithDisplayedResource(Resource r, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h)
	{
		return null;
	}

	public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String s, Hashtable h)
	throws GenericXcp
	{
		open(rr);
		return null;
	}

	/**
	 * Opens the resource of the reader: a stored web address by the address it holds, else by
	 * its URL when it is a file or a web page, else a copy in a temporary file named like the
	 * resource.
	 */
	protected void open(ResourceReader rr) throws GenericXcp
	{
		if (rr == null)
			throw new ResourceViewerFailedXcp("no resource to show");
		try {
			URL url = rr.getURLToResource();
			if (rr.getResourceInfo() != null
				&& new MIMEType("text", "x-url").equals(rr.getResourceInfo().getResourceMIMETypeRef())) {
				String address;
				try {
					address = SysUtils.getURLInURLFile(new InputStreamReader(rr.getInputStream()));
				} finally {
					// The resource is closed even when reading the address fails.
					rr.closeResource();
				}
				if (address == null)
					throw new ResourceViewerFailedXcp("no web address in " + rr.getResourceInfo().getResourceName());
				url = new URL(address);
			}
			// Only file, http and https URLs are handed over directly. Any other protocol, or no
			// URL, leads to a temporary copy.
			if (url != null && ("file".equalsIgnoreCase(url.getProtocol())
				|| "http".equalsIgnoreCase(url.getProtocol()) || "https".equalsIgnoreCase(url.getProtocol()))) {
				openExternally(url);
				return;
			}
			ResourceInfo ri = rr.getResourceInfo();
			String name = (ri == null || ri.getResourceName() == null) ? "resource" : ri.getResourceName();
			// The extension is kept so the system picks the right program, e.g. "map.pdf" gives
			// ".pdf". A name like ".profile" or one without a dot gets ".tmp".
			int dot = name.lastIndexOf('.');
			File f = File.createTempFile("cmapres", dot > 0 ? name.substring(dot) : ".tmp");
			// The copy lives until the program exits, so the external program can keep using it.
			f.deleteOnExit();
			InputStream is = rr.getInputStream();
			OutputStream os = new FileOutputStream(f);
			try {
				byte[] b = new byte[8192];
				int n;
				// Copies in 8 KB chunks until the stream ends.
				while ((n = is.read(b)) > 0)
					os.write(b, 0, n);
			} finally {
				// The output file and the resource are closed even when the copy fails.
				os.close();
				rr.closeResource();
			}
			openExternally(f.toURI().toURL());
		} catch (GenericXcp x) {
			throw x;
		} catch (Exception x) {
			throw new ResourceViewerFailedXcp(x);
		}
	}
}
