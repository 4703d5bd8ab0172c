package nlk.cmap;
import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.ImageLoader;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;

import nlk.base.AliasResource;
import nlk.base.ExtIcon;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;

import us.quadenia.util.ImageUtils;

public class CMapEditMod implements Module {

	protected Core _core;
	protected Module _thisMod = this;

	public AliasResource getAliasResource(ObjectId serverId, ObjectId projectId, 
										ObjectId resourceId) throws Exception {
		EventSynchronizer eSync;
		GetResourceReaderEvt getRdr;
		GetResourceReaderRepEvt  returnRepEvt;
		AliasResource aRes;

		getRdr = new GetResourceReaderEvt(_thisMod,
										serverId,
										projectId,
										resourceId,
										"guest","guest",
										null);
		eSync = new EventSynchronizer(_core,_thisMod);
		eSync.addEventToPost(getRdr);
		eSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		eSync.setNrExpectedReplies(1);
		eSync.setTimeout(-1);
		eSync.go(0L,17);
		returnRepEvt = (GetResourceReaderRepEvt) eSync.getReplyEvent();
		// The reply carries any failure as a field; it is rethrown so callers never read from a
		// failed reply.
		if (returnRepEvt._exception != null)
			throw returnRepEvt._exception;

		aRes = (AliasResource)returnRepEvt._resourceReader.readResource();
		return aRes;
	}

	public ExtIcon getImage(ResourceInfo info) {
		String fname;
		URL url;
		EventSynchronizer eSync;
		GetResourceReaderEvt getRdr;
		GetResourceReaderRepEvt  returnRepEvt;

		ExtIcon icon;
		ObjectId    serverId  = info.getCachedServerId();
		ObjectId assoProjectId = info.getCachedProjectId();
		ObjectId    id        = info.getResourceId();
		MIMEType resourceMIMETypeRef = info.getResourceMIMETypeRef();

		fname  = info.getFilename();

		if (resourceMIMETypeRef.getMajorType().equals("x-nlk-alias")) {
			AliasResource aRes = null;
			try {
				aRes =  getAliasResource(serverId, assoProjectId, id);

				// External alias targets clear all three ids so the local file branch below opens
				// the path taken from the target URL.
				if (aRes.isTargetExternalFile()) {
  					URL url1 = aRes.getTargetURL();
					// Only the path part of the URL is kept and later opened as a local file name.
					fname  = url1.getFile();
					serverId = null;
					assoProjectId = null;
					id = null;
				}
				else {
					// Server targets replace the ids, and the MIME type is taken from the alias
					// target entry in info, so re-encoding below follows the target's type.
					serverId = aRes.getTargetServerId();
    				assoProjectId = aRes.getTargetProjectId();
					id = aRes.getTargetResourceIdRef();
					resourceMIMETypeRef = (MIMEType) info.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
				}
			}
			catch (Exception e) {
	  			e.printStackTrace();
			}
		}


		url = null;

		// Both project and server ids are needed for a server read; an alias to an external file
		// always lands in the local branch.
		if (assoProjectId != null && serverId != null) {  //means stored on server...not local file system...
  			try {
   				eSync = new EventSynchronizer(_core,_thisMod);

   				getRdr = new GetResourceReaderEvt(_thisMod,
											serverId,
											assoProjectId,
											id,
											"guest","guest",
											null);
  				eSync.reset();
  				eSync.addEventToPost(getRdr);
  				eSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
  				eSync.setNrExpectedReplies(1);
  				eSync.setTimeout(-1);
  				eSync.go(0L,17);
  				returnRepEvt = (GetResourceReaderRepEvt) eSync.getReplyEvent();

  				// A missing reply or reader leaves url null, which sends control to the thumbnail
  				// fallback.
  				if (returnRepEvt != null  && returnRepEvt._resourceReader != null)
  					url = returnRepEvt._resourceReader.getURLToResource();

			}
			catch (Exception e) {
  				e.printStackTrace();
			}
			catch(OutOfMemoryError e) {
				System.out.println("***>>> OutOfMemoryError.");
				e.printStackTrace();
			}

		}
		else {  //stored on local file system
		 	try {
				File file1 = new File(fname);
				url = file1.toURL();
			}
			catch (Exception e) {
  				e.printStackTrace();
				url = null;
			}
		}

		// The thumbnail is used only when no URL could be built; without a thumbnail the result is
		// null.
		if ( url == null) {
			byte[] thumbnail = info.getThumbnail();
			if (thumbnail != null) {
				try {
 					System.out.println("** Unable to load resource image so using thumbnail instead.");
 					icon =  getImage(thumbnail);
 					if (icon == null)
	 					return null;
 					else
	 					return icon;
				}
				catch (Exception e) {
  					e.printStackTrace();
 					return null;
				}
				catch(OutOfMemoryError e) {
					System.out.println("***>>> OutOfMemoryError.");
					e.printStackTrace();
 					return null;
				}
			}
			else
 				return null;
		}


		try {      // BMP, TIFF and PICT are re-encoded; other types are loaded directly
			String mimeTypeString = resourceMIMETypeRef.toString();
			if (mimeTypeString.equalsIgnoreCase("image/x-bmp")) {
				icon = getImage(url,"image/bmp");
			}
			else if (mimeTypeString.equalsIgnoreCase("image/tiff")) {
				icon = getImage(url,"image/tiff");
			}
			else if (mimeTypeString.equalsIgnoreCase("image/pict")) {
				icon = getImage(url,"image/pict");
			}
			else
				icon = getImage(url);


			if (icon == null)
				return null;
			else
				return icon;
		}
		catch (Exception e) {
  			e.printStackTrace();
		}
		catch(OutOfMemoryError e) {
			System.out.println("***>>> OutOfMemoryError.");
			e.printStackTrace();
		}
		return null;
	}


	public ExtIcon getImage(byte[] imageBuf) {
		ExtIcon icon;


		// A null buffer yields null rather than an empty icon.
		if (imageBuf == null){
			return null;
		}
		else {

			System.out.println("");
			System.out.println("***>>> Image Byte Array size = "+imageBuf.length);
			System.out.println("");

        	icon =   new ExtIcon(imageBuf);
			return icon;
		}

	}


	public ExtIcon getImage(URL url) {
		byte[] imageData;

		imageData = ImageLoader.returnImageData(url);
		return getImage(imageData);

	}


    public ExtIcon getImage(URL url, String mimeType) {
		byte[] imageData;
		BufferedImage image;
		byte[] data;

		imageData = ImageLoader.returnImageData(url);
		if (imageData == null) {
 			return null;
		}

        image = ImageUtils.loadImage(new ByteArrayInputStream(imageData));
		if (image == null) {
 			return null;
		}
		// re-encode as JPEG; fall back to the original bytes if that fails
		data = ImageUtils.getImageBytes(image, "jpg", 0.8f);
		// The decoded image is not used after encoding, so its resources are released here.
		image.flush();
		if (data != null)
 			return getImage(data);

		return getImage(imageData);

	}

}
