package nlk.resourceViewers.aliasViewer;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceCompShownEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponentEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_URL_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWindowEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResourceIdNotFoundXcp;
import nlk.exception.resio.ServerNotFoundXcp;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;

/**
 * This class deals with objects of type AliasResource.
 * These resources aren't really different that the other resources except
 * that they refer to another resource (the actual content).
 * 
 * The target of the alias is either an external URL or a resource on a
 * server; in both cases the display request is forwarded as an event
 * to the viewer that handles the target.
 */
public class AliasViewer implements ResourceViewer {

public AliasViewer( Module mod, Core iCore ) {
	_mod = mod;
	_core = iCore;
}

/**
 * Gets the reader to the aliased resource. 
 * @param alias Alias to the actual resource
 * @param progressReporter where to send the progress notification events
 * @return The resourceReader for the actual resource
 */
public ResourceReader getTargetResReader( AliasResource alias, 
	ProgressReporter progressReporter )
throws GenericXcp {
	// Stays null only if the reply carries neither an exception nor a reader; callers must then
	// handle a null return.
	ResourceReader resReader = null;
	if( alias == null ) {
		throw new InvalidParameterXcp("alias == null");
	}

	// extract some data from the alias object
	ObjectId target_resId	  = alias.getTargetResourceIdRef();
	ObjectId target_projId  = alias.getTargetProjectId();
	ObjectId target_serverId = alias.getTargetServerId();

	// The target resource and server ids are required, but a null project id is passed on to the
	// resource manager unchecked.
	if( target_resId == null ) {
		throw new ResourceIdNotFoundXcp();
	}
	if( target_serverId == null ) {
		throw new ServerNotFoundXcp();
	}

	// forward the call to the resource manager 
	try {
		// The request always authenticates as "guest"/"guest", so only targets readable by that
		// account can be followed.
		GetResourceReaderEvt reqEvt = new GetResourceReaderEvt(_mod, 
			target_serverId, target_projId, target_resId, "guest", "guest",
			progressReporter );
		EventSynchronizer synchronizer = new EventSynchronizer(_core,_mod);
		synchronizer.addEventToPost(reqEvt);
		synchronizer.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		synchronizer.setNrExpectedReplies(1);
		// The timeout value -1 is passed as is, so how long the caller blocks depends on how
		// EventSynchronizer treats a negative timeout.
		synchronizer.setTimeout(-1); //millis
		// post the event and receive the reply
		synchronizer.go(0L, 17);

		// interpret the reply
		GetResourceReaderRepEvt reply = (GetResourceReaderRepEvt) 
			synchronizer.getReplyEvent();
		// A failure on the resource manager side comes back inside the reply and is rethrown here,
		// so it takes the same conversion path as local errors.
		if( reply._exception != null ) throw reply._exception;
		resReader = reply._resourceReader;
	} catch (Exception e) {
		// Every failure, including the id checks' own exceptions raised inside the try, leaves
		// this method as a GenericXcp.
		throw GenericXcp.convertToGeneric(e);
	} 

	return resReader;
}

protected Module _mod = null;
protected Core   _core	 = null;

@Override
public javax.swing.JComponent getComponentWithDisplayedResource( URL url, 
	MIMEType resourceMIMEType, ProgressReporter progressReporter, 
	String viewHints, Hashtable ht )
throws GenericXcp {
	// Aliases are resolved from their resource content only; a URL alone carries no alias target,
	// so URL requests are always rejected.
	throw new InvalidParameterXcp("Alias url not supported");
}

@Override
public javax.swing.JComponent getComponentWithDisplayedResource( URL url, 
	ResourceInfo resInfo, ProgressReporter progressReporter, 
	String viewHints, Hashtable ht )
throws GenericXcp {
	throw new InvalidParameterXcp("Alias url not supported");
}

@Override
public javax.swing.JComponent getComponentWithDisplayedResource( 
	Resource resourceContent, MIMEType resourceMIMEType, 
	ProgressReporter progressReporter, String viewHints, Hashtable ht )
throws GenericXcp {
	// The cast below assumes this viewer is only registered for alias resources; any other
	// Resource subtype gives a ClassCastException that is not converted.
	if( resourceContent == null ) {
		throw new InvalidParameterXcp("Resource = null");
	}
	// this is always an AliasResource
	AliasResource resAlias = (AliasResource)resourceContent;
	ShowResourceInComponentEvt evt = null;

	// A server target is resolved to a reader first and handed on, so a failed lookup throws
	// before any display event is posted.
	if( !resAlias.isTargetExternalFile() ) {
		// we follow the alias...
		ResourceReader actual_resRdr =
			getTargetResReader(resAlias, progressReporter);
		// call an external viewer (get a recursion here)
		ShowResourceInComponent_ResReaderEvt resReaderEvt; 
		// The forwarded event is handled by whichever viewer serves the target's type; if the
		// target is itself an alias, this viewer is entered again.
		resReaderEvt = new ShowResourceInComponent_ResReaderEvt(_mod, true);
		resReaderEvt.resReader = actual_resRdr;
		resReaderEvt.viewHints = viewHints;
		resReaderEvt.progressReporter = progressReporter;
		evt = resReaderEvt;
	} else { // following an external URL
		// call an external viewer 
		ShowResourceInComponent_URL_ResInfoEvt urlEvt;
		// For an external file only the URL and a copy of the alias info are sent; the alias
		// content itself is never read.
		urlEvt = new ShowResourceInComponent_URL_ResInfoEvt(_mod, true);
		urlEvt.url = resAlias.getTargetURL();
		// Any exception from cloning or from the MIME-type lookup, such as a ClassCastException,
		// is converted to GenericXcp.
		try {
			// we clone the resInfo
			ResourceInfo resInfo = (ResourceInfo)
				resAlias.getResourceInfoRef().clone();
			// set the type of the origin resource
			resInfo.setResourceMIMETypeRef((MIMEType) 
				resAlias.getResourceInfoRef().get(
					ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
			// The info is cloned so that replacing the MIME type with the target's type leaves the
			// alias's own info unchanged.
			urlEvt.resInfo = resInfo;
			evt = urlEvt;
		} catch( Exception e ) {
			throw GenericXcp.convertToGeneric(e);
		}
	}

	// Only one ResourceCompShownEvt is awaited; the component it carries is returned as is, and
	// that may be null.
	JComponent comp = null;
	try {
		EventSynchronizer synchronizer = new EventSynchronizer(_core,_mod);
		synchronizer.addEventToPost(evt);
		synchronizer.addExpectedReplyEvent(new ResourceCompShownEvt());
		synchronizer.setNrExpectedReplies(1);
		synchronizer.setTimeout(-1);
		// post the event and receive the reply
		synchronizer.go(0L, 17);

		// interpret the reply
		ResourceCompShownEvt reply = (ResourceCompShownEvt) 
			synchronizer.getReplyEvent();
		if( reply._xcp != null ) throw reply._xcp;
		comp = reply.component;
	} catch (Exception e) {
		throw GenericXcp.convertToGeneric(e);
	}

	return comp;
}

@Override
public javax.swing.JComponent getComponentWithDisplayedResource( 
	Resource resourceContent, ResourceInfo resInfo, 
	ProgressReporter progressReporter, String viewHints, Hashtable ht )
throws GenericXcp {
	// The MIME type taken from resInfo is not used by the overload it forwards to, so a null
	// resInfo is allowed here.
	if( resourceContent == null ) {
		throw new InvalidParameterXcp("Resource = null");
	}
	// figure out the original MIME type
	MIMEType resourceMIMEType = null;
	if( resInfo != null ) {
		resourceMIMEType = resInfo.getResourceMIMETypeRef();
	}	

	// forward the call to an object method (with this mime type specified)
	return getComponentWithDisplayedResource( resourceContent, 
		resourceMIMEType, progressReporter, viewHints, ht );
}

@Override
public javax.swing.JComponent getComponentWithDisplayedResource( 
	ResourceReader resReader, ProgressReporter progressReporter, 
	String viewHints, Hashtable ht )
throws GenericXcp {
	if( resReader == null ) {
		throw new InvalidParameterXcp("ResourceReader = null");
	}
	Resource resContent = null;
	try {
		// The whole resource is read before anything is displayed; read errors surface as
		// GenericXcp.
		resContent = resReader.readResource();
	}catch(IOException e) {
		throw GenericXcp.convertToGeneric(e);
	}
	// The reader's info only gives a MIME type for the forwarding call, so a null info is
	// tolerated.
	ResourceInfo resInfo = resReader.getResourceInfo();
	MIMEType resourceMIMEType = null; 
	if( resInfo != null ) {
		resourceMIMEType = resInfo.getResourceMIMETypeRef();
	}

	// forward to the object method
	return getComponentWithDisplayedResource( 
		resContent, resourceMIMEType, progressReporter, viewHints, ht );
}

@Override
public ResourceWnd getWindowWithDisplayedResource( URL url, 
	ResourceInfo resInfo, ProgressReporter progressReporter, 
	String viewHints, Hashtable ht )
throws GenericXcp {
	throw new InvalidParameterXcp("Alias url not supported");
}

@Override
public ResourceWnd getWindowWithDisplayedResource( Resource resourceContent,
	ResourceInfo resInfo, ProgressReporter progressReporter, 
	String viewHints, Hashtable ht )
throws GenericXcp {
	if( resourceContent == null ) {
		throw new InvalidParameterXcp("Resource = null");
	}
	// this is always an AliasResource
	AliasResource resAlias = (AliasResource)resourceContent;
	ShowResourceInWindowEvt evt = null;
	if( !resAlias.isTargetExternalFile() ) {
		// we follow the alias...
		ResourceReader actual_resRdr =
			getTargetResReader(resAlias, progressReporter);
		// A target whose major type is "x-nlk-project" is rejected. The chained calls assume the
		// reader, its info and its MIME type are all non-null.
		if( actual_resRdr.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) //$NON-NLS-1$
			throw new InvalidParameterXcp("Can't return a Folder resource in a Component."); //$NON-NLS-1$
		// call an external viewer (get a recursion here)
		ShowResourceInWnd_ResReaderEvt resReaderEvt; 
		resReaderEvt = new ShowResourceInWnd_ResReaderEvt(_mod, true);
		resReaderEvt.resReader = actual_resRdr;
		resReaderEvt.viewHints = viewHints;
		resReaderEvt.progressReporter = progressReporter;
		// The window is returned to the caller hidden; making it visible is left to the caller.
		resReaderEvt._bSetVisible = false;
		evt = resReaderEvt;
	} else { // following an external URL
		// call an external viewer 
		ShowResourceInWnd_URL_ResInfoEvt urlEvt;
		urlEvt = new ShowResourceInWnd_URL_ResInfoEvt(_mod, true);
		urlEvt.url = resAlias.getTargetURL();
		try {
			// we clone the resInfo
			ResourceInfo resInfo2 = (ResourceInfo)
				resAlias.getResourceInfoRef().clone();
			// set the type of the origin resource
			resInfo2.setResourceMIMETypeRef((MIMEType) 
				resAlias.getResourceInfoRef().get(
					ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
			urlEvt.resInfo = resInfo2;
			evt = urlEvt;
		} catch( Exception e ) {
			throw GenericXcp.convertToGeneric(e);
		}
	}
	//post the event to the component
	ResourceWnd resWnd = null;
	// This mirrors the component path but waits for ResourceWndShownEvt and returns the window it
	// carries.
	try {
		//create EventSynchronizer object 
		EventSynchronizer synchronizer = new EventSynchronizer(_core,_mod);
		//add the event this module will post 
		synchronizer.addEventToPost(evt);
		//add the expected reply 
		synchronizer.addExpectedReplyEvent(new ResourceWndShownEvt());
		//set the number of expected replies 
		synchronizer.setNrExpectedReplies(1);
		//set timeout value
		synchronizer.setTimeout(-1); //millisec
		// post the event and receive the reply
		synchronizer.go(0L, 17);

		// interpret the reply
		ResourceWndShownEvt reply = (ResourceWndShownEvt) 
			synchronizer.getReplyEvent();
		if( reply._xcp != null ) throw reply._xcp;
		resWnd = reply.resWnd;
	} catch (Exception e) {
		throw GenericXcp.convertToGeneric(e);
	}

	return resWnd;
}

@Override
public ResourceWnd getWindowWithDisplayedResource(
	ResourceReader resReader, ProgressReporter progressReporter, 
	String viewHints, Hashtable ht )
throws GenericXcp {
	if( resReader == null ) {
		throw new InvalidParameterXcp("ResourceReader = null");
	}
	Resource resContent = null;
	try {
		// The read resource is expected to be an AliasResource, since the overload called below
		// casts it.
		resContent = resReader.readResource();
	}catch(IOException e) {
		throw GenericXcp.convertToGeneric(e);
	}
	// forwarding the call
	return this.getWindowWithDisplayedResource( resContent, 
		resReader.getResourceInfo(), progressReporter, viewHints, ht );
}


}
