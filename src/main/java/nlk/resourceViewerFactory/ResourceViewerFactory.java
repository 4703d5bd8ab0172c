package nlk.resourceViewerFactory;

import core.base.Core;
import core.base.CoreWnd;
import core.util.EventSynchronizer;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import java.awt.Rectangle;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resourceViewer.ResourceViewerFailedXcp;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;

/**
 * Keeps the viewer registered for each MIME type and has the right one show a resource, in a
 * component or in a window. A type without a viewer of its own is shown by the viewer of
 * "x-unknown/x-unknown" if there is one; otherwise the request fails.
 * <p>
 * A window a viewer makes is given the resource's description and, when asked to, placed near
 * the Views window last activated and shown.
 */
public class ResourceViewerFactory
{
	/** the Views window last activated (set by the module), null if none */
	public CoreWnd _lastActiveWnd = null;
	/** its bounds when it was activated */
	public Rectangle _lastActiveWndBounds = null;

	/** the type whose viewer shows resources of types without a viewer */
	public static final MIMEType UNKNOWN_TYPE = new MIMEType("x-unknown", "x-unknown");

	protected RVFListener _listener;
	/**
	 * Maps lower-cased type strings to ResourceViewer. It is read and written only through the
	 * synchronized methods.
	 */
	protected Hashtable _viewers = new Hashtable();
	/**
	 * Counts the windows placed by shown. It picks one of eight cascading offsets.
	 */
	private int _nWndsShown = 0;

	public ResourceViewerFactory(RVFListener listener)
	{
		_listener = listener;
	}

	/**
	 * Registers the viewer of a MIME type (replacing the one registered before).
	 */
	public synchronized void registerViewer(MIMEType mt, ResourceViewer viewer)
	{
		if (mt == null || viewer == null)
			throw new NullPointerException(mt == null ? "mt" : "viewer");
		// The key is lower-cased, so types that differ only in case share one viewer, and a later
		// registration replaces an earlier one.
		_viewers.put(key(mt), viewer);
	}

	/**
	 * Returns the viewer of the MIME type (or the one for unknown types), null if none.
	 */
	public synchronized ResourceViewer getViewer(MIMEType mt)
	{
		// A null type skips the exact lookup and goes straight to the viewer of
		// x-unknown/x-unknown.
		ResourceViewer v = mt == null ? null : (ResourceViewer)_viewers.get(key(mt));
		if (v == null)
			v = (ResourceViewer)_viewers.get(key(UNKNOWN_TYPE));
		return v;
	}

	private static String key(MIMEType mt)
	{
		return mt.toString().toLowerCase();
	}

	private ResourceViewer viewerFor(MIMEType mt) throws GenericXcp
	{
		ResourceViewer v = getViewer(mt);
		// Only reached when neither the type nor the unknown type has a viewer.
		if (v == null)
			throw new ResourceViewerFailedXcp("no viewer for " + mt);
		return v;
	}

	private static MIMEType typeOf(ResourceInfo ri) throws GenericXcp
	{
		if (ri == null)
			throw new InvalidParameterXcp("ResourceInfo = null");
		// The viewer is chosen by the type held in the ResourceInfo. A null type falls back to the
		// unknown viewer.
		return ri.getResourceMIMETypeRef();
	}

	//
	// components
	//

	public JComponent showResourceInComponent(Resource r, ResourceInfo ri, String viewHints,
		ProgressReporter pr, Hashtable viewObjects) throws GenericXcp
	{
		return viewerFor(typeOf(ri)).getComponentWithDisplayedResource(r, ri, pr, viewHints, viewObjects);
	}

	public JComponent showResourceInComponent(ObjectId serverId, ObjectId projectId, ResourceInfo ri,
		String viewHints, ProgressReporter pr, Hashtable viewObjects) throws GenericXcp
	{
		// The reader is obtained from the resource manager first, then shown as any reader is.
		return showResourceInComponent(readerOf(serverId, projectId, ri, pr), viewHints, pr, viewObjects);
	}

	public JComponent showResourceInComponent(URL url, MIMEType mt, String viewHints,
		ProgressReporter pr, Hashtable viewObjects) throws GenericXcp
	{
		return viewerFor(mt).getComponentWithDisplayedResource(url, mt, pr, viewHints, viewObjects);
	}

	public JComponent showResourceInComponent(URL url, ResourceInfo ri, String viewHints,
		ProgressReporter pr, Hashtable viewObjects) throws GenericXcp
	{
		return viewerFor(typeOf(ri)).getComponentWithDisplayedResource(url, ri, pr, viewHints, viewObjects);
	}

	public JComponent showResourceInComponent(ResourceReader rr, String viewHints,
		ProgressReporter pr, Hashtable viewObjects) throws GenericXcp
	{
		if (rr == null)
			throw new InvalidParameterXcp("ResourceReader = null");
		// The viewer is chosen by the reader's own ResourceInfo. A reader without one throws
		// InvalidParameterXcp.
		return viewerFor(typeOf(rr.getResourceInfo())).getComponentWithDisplayedResource(rr, pr, viewHints, viewObjects);
	}

	//
	// windows
	//

	public ResourceWnd showResourceInWindow(Resource r, ResourceInfo ri, String viewHints, boolean bSetVisible,
		ProgressReporter pr, Hashtable viewObjects) throws GenericXcp
	{
		ResourceWnd w = viewerFor(typeOf(ri)).getWindowWithDisplayedResource(r, ri, pr, viewHints, viewObjects);
		return shown(w, ri, bSetVisible);
	}

	public ResourceWnd showResourceInWindow(ObjectId serverId, ObjectId projectId, ResourceInfo ri,
		String viewHints, boolean bSetVisible, ProgressReporter pr, Hashtable viewObjects) throws GenericXcp
	{
		return showResourceInWindow(readerOf(serverId, projectId, ri, pr), viewHints, bSetVisible, pr, viewObjects);
	}

	public ResourceWnd showResourceInWindow(URL url, ResourceInfo ri, String viewHints, boolean bSetVisible,
		ProgressReporter pr, Hashtable viewObjects) throws GenericXcp
	{
		ResourceWnd w = viewerFor(typeOf(ri)).getWindowWithDisplayedResource(url, ri, pr, viewHints, viewObjects);
		return shown(w, ri, bSetVisible);
	}

	/**
	 * Shows the resource at the URL in a window; the viewer is told the type through a
	 * description named after the URL.
	 */
	public ResourceWnd showResourceInWindow(URL url, MIMEType mt, String viewHints, boolean bSetVisible,
		ProgressReporter pr, Hashtable viewObjects) throws GenericXcp
	{
		if (url == null)
			throw new InvalidParameterXcp("URL = null");
		String name = url.getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0)
			name = url.toString();
		// Only the name and type are given. The other fields of the description are empty.
		ResourceInfo ri = new ResourceInfo(name, "", "", "", mt);
		return showResourceInWindow(url, ri, viewHints, bSetVisible, pr, viewObjects);
	}

	public ResourceWnd showResourceInWindow(ResourceReader rr, String viewHints, boolean bSetVisible,
		ProgressReporter pr, Hashtable viewObjects) throws GenericXcp
	{
		if (rr == null)
			throw new InvalidParameterXcp("ResourceReader = null");
		ResourceInfo ri = rr.getResourceInfo();
		// a resource read from where it is stored has been saved (e.g. Back/Forward keep it once
		// its window is closed); a reader of a resource not saved yet says so itself
		if (ri != null && ri.getTrans("SAVED_ONCE") == null)
			ri.putTrans("SAVED_ONCE", Integer.valueOf(1));
		ResourceWnd w = viewerFor(typeOf(ri)).getWindowWithDisplayedResource(rr, pr, viewHints, viewObjects);
		return shown(w, ri, bSetVisible);
	}

	/**
	 * Gives the viewer's window (if it made one) the resource's description and shows it, a
	 * little below and right of the Views window last activated (each next one further down).
	 */
	protected ResourceWnd shown(ResourceWnd w, ResourceInfo ri, boolean bSetVisible)
	{
		if (w == null)
			return null;
		// A description the viewer set itself is kept. Only a missing one is filled in.
		if (w.getResourceInfo() == null)
			w.setResourceInfo(ri);
		if (bSetVisible) {
			// Only windows not yet visible are moved, so showing an open window again leaves it
			// where it is. With no Views window recorded, the viewer's own placement stands.
			if (!w.isVisible() && _lastActiveWndBounds != null) {
				// The offset cycles 24, 48, ... 192, then back to 24. The first window goes to
				// +24,+24 and the ninth to +24,+24 again.
				int step = 24 * (1 + (_nWndsShown++ % 8));
				w.setLocation(_lastActiveWndBounds.x + step, _lastActiveWndBounds.y + step);
			}
			w.setVisible(true);
			w.toFront();
		}
		return w;
	}

	/**
	 * Asks the resource manager for the reader of the stored resource ri describes.
	 */
	protected ResourceReader readerOf(ObjectId serverId, ObjectId projectId, ResourceInfo ri,
		ProgressReporter pr) throws GenericXcp
	{
		if (ri == null)
			throw new InvalidParameterXcp("ResourceInfo = null");
		Core core = Core.getCurrentCore();
		if (core == null)
			throw new ResourceViewerFailedXcp("the program is not running");
		GetResourceReaderEvt evt = new GetResourceReaderEvt(_listener, serverId, projectId, ri.getResourceId(),
			"guest", "guest", pr);
		GetResourceReaderRepEvt rep;
		try {
			EventSynchronizer es = new EventSynchronizer(core, _listener);
			es.addEventToPost(evt);
			es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			// Waits for exactly one GetResourceReaderRepEvt in reply to the posted request.
			es.setNrExpectedReplies(1);
			es.setTimeout(-1);
			es.go(0L, 17);
			rep = (GetResourceReaderRepEvt)es.getReplyEvent();
		} catch (Exception e) {
			throw new ResourceViewerFailedXcp(e);
		}
		if (rep == null)
			throw new ResourceViewerFailedXcp("no reader for " + ri.getResourceName());
		// An exception reported by the resource manager is thrown as is, not wrapped.
		if (rep._exception != null)
			throw rep._exception;
		// A null reader makes the calling show method throw InvalidParameterXcp.
		return rep._resourceReader;
	}
}
