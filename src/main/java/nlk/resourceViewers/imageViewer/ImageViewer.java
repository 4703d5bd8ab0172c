package nlk.resourceViewers.imageViewer;

import core.base.Core;
import core.base.CoreView;
import core.base.Module;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resourceViewer.ResourceViewerFailedXcp;
import nlk.resourceViewers.GenericResWnd;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.IconMapper;

/**
 * Images are always displayed from their URL. Overloads that take Resource content return null
 * instead of throwing.
 */
public class ImageViewer implements ResourceViewer
{
	
public ImageViewer(Module mod, Core iCore) {
	_mod	 = mod;
	_core	 = iCore;
}

protected Module _mod = null;
protected Core   _core	 = null;

/**
 * External Resource viewer.
 */
public ResourceViewer _externalViewer = null; 

/**
 * Set the external resource viewer. This is the viewer that
 * is used when the image can't be displayed in a window of this viewer. 
 */
public void setExternalViewer(ResourceViewer externalViewer)
{
	_externalViewer = externalViewer;
}


	
/**
 * This method instantiates and returns a JComponent that displays the
 * image at the specified URL.
 * @param url url to the resource to be displayed
 * @param resourceMIMEType the <code>MIMEType</code> of that URL.
 * @param progressReporter for progress notifications, can be <code>null</code>.
 * @param viewHints hints passed on to the created component
 * @param ht not used
 * @return The <code>JComponent</code> that will display the content, or
 * <code>null</code> if the operation was aborted.
 * @exception ResourceViewerFailedXcp if the component can't be created
 */
@Override
public javax.swing.JComponent getComponentWithDisplayedResource(
	java.net.URL url, MIMEType resourceMIMEType, 
	ProgressReporter progressReporter, 
	String viewHints, java.util.Hashtable ht)
throws GenericXcp
{
	JComponent result = null;
	try {
  		// Abort is checked both before and after building the component, so a cancel during
  		// loading gives null instead of a component.
  		if ((progressReporter) != null) {  
			if (progressReporter.checkAbort()) return null; // special case
		}

		result= new ImageViewerComponent(
			url, resourceMIMEType, progressReporter, viewHints); 
	
  		if ((progressReporter) != null) {  
			if (progressReporter.checkAbort()) return null;
		}
	} catch (Exception xcp) {
		// GenericXcp passes through unchanged; every other exception is wrapped once in
		// ResourceViewerFailedXcp.
		if( xcp instanceof GenericXcp ) throw (GenericXcp) xcp;			
		throw new ResourceViewerFailedXcp(xcp);
	}
	return result;

}  		
	
/**
 * Displaying a <code>Resource</code> object is not supported by this viewer.
 * @return always <code>null</code>
 */
@Override
public javax.swing.JComponent getComponentWithDisplayedResource(
		Resource resContent, ResourceInfo resInfo, 
		ProgressReporter progressReporter, 
		String viewHints,  java.util.Hashtable ht) {
	return null;
}
    
/**
 * This method instantiates and returns a JComponent that displays the
 * image at the URL of the specified reader, using the type found in
 * the reader's <code>ResourceInfo</code>.
 * @param resReader reader to the resource to be displayed
 * @param progressReporter for progress notifications, can be <code>null</code>.
 * @return The <code>JComponent</code> that will display the content, or
 * <code>null</code> if the operation was aborted.
 * @exception ResourceViewerFailedXcp if the component can't be created
 */
@Override
public javax.swing.JComponent getComponentWithDisplayedResource(
	ResourceReader resReader,  ProgressReporter progressReporter, 
	String viewHints, java.util.Hashtable ht)
throws GenericXcp 
{
	JComponent result = null;

	try {
		// A null reader gives a NullPointerException here, which is then wrapped in
		// ResourceViewerFailedXcp.
		ResourceInfo ri = resReader.getResourceInfo();
		result= getComponentWithDisplayedResource(
			resReader.getURLToResource(), ri, progressReporter, viewHints,ht);
	} catch(Exception xcp) {
		if( xcp instanceof GenericXcp ) throw (GenericXcp) xcp;			
		throw new ResourceViewerFailedXcp(xcp);
	}
	return result;
}

/**
 * Displaying a <code>Resource</code> object is not supported by this viewer.
 * @return always <code>null</code>
 */
@Override
public javax.swing.JComponent getComponentWithDisplayedResource(
	Resource resContent, MIMEType resourceMIMEType, 
	ProgressReporter progressReporter, 
	String viewHints, java.util.Hashtable ht) {
	return null;
}

/**
 * This method instantiates and returns a JComponent that displays the
 * image at the specified URL. 
 * @param url url to the resource to be displayed
 * @param resInfo containing (@b not @b null ) the type of the URL. 
 * @param progressReporter for progress notifications, can be <code>null</code>.
 * @return The <code>JComponent</code> that will display the content, or
 * <code>null</code> if the operation was aborted.
 * @exception ResourceViewerFailedXcp if the component can't be created
 */
@Override
public javax.swing.JComponent getComponentWithDisplayedResource(
	 java.net.URL url,  ResourceInfo resInfo, 
	 ProgressReporter progressReporter, 
	 String viewHints, java.util.Hashtable ht)
throws GenericXcp {
	// This is outside the try, so a null resInfo throws an unwrapped NullPointerException.
	MIMEType resourceMIMEType = resInfo.getResourceMIMETypeRef();
	JComponent result = null;
	try {    
  		if (progressReporter != null) {
   		    if (progressReporter.checkAbort()) return null;
    		}
		result= new ImageViewerComponent(
			url, resourceMIMEType, progressReporter, viewHints); 
		if( progressReporter != null ) {
			if( progressReporter.checkAbort() ) return null;
		}
    	} catch (Exception xcp) {
	    	if( xcp instanceof GenericXcp ) throw (GenericXcp) xcp;			
		throw new ResourceViewerFailedXcp(xcp);
    	}
    return result;
}  		

/**
 * This method instantiates and returns a <code>GenericResWnd</code> that
 * displays the image at the specified URL. If no component can be created
 * for the image, the external viewer is asked to display it and
 * <code>null</code> is returned.
 * @param url url to the resource to be displayed
 * @param resInfo containing (@b not @b null ) the type of the URL. 
 * @param progressReporter for progress notifications, can be <code>null</code>.
 * @return The <code>GenericResWnd</code> that will display the content, or
 * <code>null</code>.
 */
@Override
public nlk.resourceViewers.ResourceWnd getWindowWithDisplayedResource(
	java.net.URL url,  ResourceInfo resInfo,  
	ProgressReporter progressReporter,  String viewHints, 
	java.util.Hashtable ht )
throws GenericXcp {
	
	JComponent comp = null;

	try {
		if( progressReporter != null ) {
			if( progressReporter.checkAbort() ) return null;
		}
		comp = getComponentWithDisplayedResource(url, resInfo, 
						progressReporter,viewHints, ht );
		if( progressReporter != null ) {
			if( progressReporter.checkAbort() ) return null;
		}
		// A null component here can also mean the user aborted between the two checks; even then
		// the external viewer is asked to open the URL.
		if (comp == null){
			// special case (maybe they launched an external viewer)
			_externalViewer.getWindowWithDisplayedResource(
				url, resInfo, progressReporter, viewHints, ht);
  			return null;
		}
	
		// The cast assumes that the core registers "GenericResWnd" with a GenericResWnd instance.
		GenericResWnd zw = (GenericResWnd) _core.createWnd("GenericResWnd", false);
		zw.setTitle(resInfo.getResourceName());
		zw.setIcon( IconMapper.getAssociatedIcon( 
			IconMapper.getAssociatedResourceGroupKey(
			resInfo.getResourceMIMETypeRef().toString()) ).getImage());
		CoreView vw = zw.getView("GenericResWndMainView");
		// The minimum size is pinned to the preferred size so that packing does not shrink the
		// image below its natural size.
		comp.setMinimumSize(comp.getPreferredSize());
		vw.getViewContainer().add(comp);
		
		zw.packWhenOpened(true);
		return zw;
	} catch(Exception xcp) {
		//we launch external viewer
		_externalViewer.getWindowWithDisplayedResource(
			url, resInfo, progressReporter, viewHints, ht);
	}
	return null;
}  					

/**
 * Displaying a <code>Resource</code> object is not supported by this viewer.
 * @return always <code>null</code>
 */
@Override
public nlk.resourceViewers.ResourceWnd getWindowWithDisplayedResource(
	Resource resContent,  ResourceInfo resInfo,  
	ProgressReporter progressReporter,  String viewHints, 
	java.util.Hashtable ht )	{
	return null;
}

/**
 * This method instantiates and returns a ResourceWnd that displays the
 * image at the URL of the specified reader. 
 * @param resReader reader to the resource to be displayed
 * @param progressReporter for progress notifications, can be <code>null</code>.
 * @return The <code>ResourceWnd</code> that will display the content, or
 * <code>null</code>.
 * @exception ResourceViewerFailedXcp if the reader can't be used
 */
@Override
public ResourceWnd getWindowWithDisplayedResource(
	ResourceReader resReader,   ProgressReporter progressReporter, 
	String viewHints,  
	java.util.Hashtable ht )
throws GenericXcp {
	
	try {
		ResourceInfo ri = resReader.getResourceInfo();
		// The reader's URL is used and the resource content is never read; a null window result
		// means the external viewer handled it or the user aborted.
		return getWindowWithDisplayedResource(
			resReader.getURLToResource(), ri, progressReporter, viewHints,ht);
	} catch(Exception xcp) {
		if( xcp instanceof GenericXcp ) throw (GenericXcp) xcp;			
		throw new ResourceViewerFailedXcp(xcp);
	}
	
}




}
