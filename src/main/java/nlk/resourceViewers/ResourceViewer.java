// written by mapwnd (no owner named for nlk.resourceViewers); the owner may complete it
package nlk.resourceViewers;

import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;

/**
 * A module that shows resources of some MIME types, in a component or in a window of its own.
 * Each method may return null, or throw, when it cannot show the resource given that way. The String is a
 * hint on how to show the resource; the Hashtable holds further objects for the viewer.
 */
public interface ResourceViewer
{
	/**
	 * The type comes from mt, and the content is read from the URL.
	 */
	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter pr, String s, Hashtable h) throws GenericXcp;

	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h) throws GenericXcp;

	/**
	 * The content is given as a Resource, and the type comes from mt or ri.
	 */
	public JComponent getComponentWithDisplayedResource(Resource r, MIMEType mt, ProgressReporter pr, String s, Hashtable h) throws GenericXcp;

	public JComponent getComponentWithDisplayedResource(Resource r, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h) throws GenericXcp;

	/**
	 * The reader supplies both the content and its ResourceInfo, so the type is taken from there.
	 */
	public JComponent getComponentWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String s, Hashtable h) throws GenericXcp;

	/**
	 * There is no window variant with a MIMEType. The factory builds a ResourceInfo from the URL
	 * and type instead.
	 */
	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h) throws GenericXcp;

	public ResourceWnd getWindowWithDisplayedResource(Resource r, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h) throws GenericXcp;

	public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String s, Hashtable h) throws GenericXcp;
}
