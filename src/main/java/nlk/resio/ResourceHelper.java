/*
 * Static helpers over PrivServer, ProjectManager, WriteManager and ResourceService for reading,
 * saving, creating, deleting, moving and copying resources and folders. Saves go through a
 * WriteManager token in a fixed order: begin writing, write one or more parts, then finish, which
 * returns the stored ResourceInfo. Most changes are followed by the same upkeep: recompute the
 * folder's size, mark it for recache, also mark the grandparent when the folder's size is now 0 or
 * 1, and notify listeners when an attributes table is passed. The single PrivServer in _privServer
 * is shared by every method.
 */
package nlk.resio;

import edu.uwf.utils.SharedInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.InvalidParameterException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import nlk.acl.NewCmapACLManager;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.AliasResource;
import nlk.base.Authentication;
import nlk.base.ConceptMap;
import nlk.base.LogicalOperationInfo;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.SerializingObjectDefroster;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.util.IOUtils;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SerializationErrorFixer;
import nlk.xml.CXLImporter;
import nlk.xml.annotate.AnnotationsXMLHelper;
import nlk.xml.dt.DTLinksPartXMLHelper;
import nlk.xml.presentation.PresentationXMLHelper;
import nlk.xml.soup.SoupClientXMLHelper;
import nlk.xml.util.XMLHelper;

/**
 * Holds no instance state; every member is static and goes through the shared _privServer or the
 * static managers.
 */
public class ResourceHelper {

	/**
	 * Returns the deserialized alias stored at the resource's file path, or null if anything
	 * fails, since every Throwable is caught, logged and swallowed.
	 */
	public static AliasResource getAliasResource(ObjectId resourceId) {
		String logPrefix = "ResourceHelper::getAliasResource: ";
		String pathname = ProjectManager.findResourcePathname(resourceId);
		AliasResource aliasRes = null;
		ObjectInputStream objis = null;
		try {
			objis = new ObjectInputStream(new FileInputStream(pathname));
			// The class filter must be set before readObject, because ObjectInputStream rejects a
			// filter change once reading has started.
			objis.setObjectInputFilter(SerializingObjectDefroster.STORED_CLASSES);
			// A stored object of another type raises ClassCastException, which is caught below, so
			// the caller gets null.
			aliasRes = (AliasResource)objis.readObject();
		} catch (Throwable e) {
			System.out.println(logPrefix+"Could not resolve alias resource "+pathname+" into a java object.");
			e.printStackTrace();
		} finally {
			try {
				// Closing the object stream also closes the FileInputStream it wraps.
				objis.close();
			} catch (Exception e) {}
		}
		return aliasRes;
	}
	
	/**
	 * Reads the URL from the first text line of the resource's file. The result is never null: a
	 * missing path, a directory, an empty file or any exception all give "".
	 */
	public static String getDestinationURLFromURLResource(ObjectId resourceId) throws ResioXcp {
		String logPrefix = "ResourceHelper::getDestinationURLFromURLResource: ";
		String path = null;
		File file = null;
		BufferedReader reader = null;
		try {
			// Get the path of the file containing the URL.
			//
			path = ProjectManager.findResourcePathname(resourceId);
		
			file = new File(path);
			if(!file.exists()) {
				System.out.println(logPrefix+"ERROR: resourceId "+resourceId+" points to "+path+" but that path does not exist! "+
					"Returning an empty string");
				return "";
			}
			
			if(file.isDirectory()) {
				System.out.println(logPrefix+"ERROR: resourceId "+resourceId+" points to "+path+" but that path is a directory. "+
					"Returning an empty string.");
				return "";
			}
		
			reader = new BufferedReader(new FileReader(file));
			// Only the first line is read, with its line terminator removed. An empty first line
			// returns "" through this path, while a file with no bytes makes readLine return null.
			String url = reader.readLine();
			
			if(url == null) {
				System.out.println(logPrefix+"ERROR: resourceId "+resourceId+" points to "+path+" but we could not read the first text line from this file.  "+
					"Maybe it is empty or maybe it is not a text file. Returning an empty string.");
				return "";
			}
		
			return url;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (Exception e) {}
		}
		return "";
		
	}	
	
	// --------------------------------------------------------------------
	//		Project ACL info
	// --------------------------------------------------------------------
	public static ProjectAclInfo getProjectAclInfo(ObjectId resourceId) throws ResioXcp {
		// Pure delegation; the ACL stored for the resource comes straight from the PrivServer.
		return _privServer.getProjectAclInfo(resourceId);
	}
	
	public static ProjectAclInfo getDefaultProjectAclInfo(ObjectId resourceId) throws ResioXcp {
		// Returns the default ACL, which createFolder below prefers over the plain ACL when it
		// picks an ACL for a new child folder.
		return _privServer.getDefaultProjectAclInfo(resourceId);
	}
	
	public static void setProjectAclInfo(ObjectId folderId, ProjectAclInfo aclInfo, int save) throws ResioXcp {
		// The store runs before the notification, so if it throws, observers are never told of an
		// ACL change.
		_privServer.setProjectAclInfo(folderId, aclInfo, save);
		_privServer.notifyServiceProjectAclModified(folderId);
	}
	
	// --------------------------------------------------------------------
	//		saveResource methods
	// --------------------------------------------------------------------
	public static ResourceInfo saveResource(ObjectId folderId, String fileName, InputStream data) throws ResioXcp {
		// Passes a null ResourceInfo, so both the MIME type and the resource name are derived from
		// fileName.
		return saveResource(folderId, fileName, data, null);
	}
	
	/**
	 * Saves a stream as a new resource. The MIME type comes from resourceInfo when it has one,
	 * otherwise from the file name. Both cmap types are decoded into a ConceptMap and stored as an
	 * object part. Anything else is streamed as raw data under the part name "cmap".
	 */
	public static ResourceInfo saveResource(ObjectId folderId, String fileName, InputStream data, ResourceInfo resourceInfo) throws ResioXcp {
		System.out.println("ResourceHelper::saveResource: folderId == "+folderId+" filename == "+fileName);
		File f = new File(fileName);
		MIMEType mimeType = null;
		if(resourceInfo != null) {
			mimeType = resourceInfo.getResourceMIMETypeRef();
		}
		if(mimeType == null) {
			mimeType = MIMETypeFileInfoMapper.getMIMEType(f);
		}
		String resourceName = MIMETypeFileInfoMapper.getResourceName(fileName, mimeType);
		ConceptMap cmap = null;
		// CXL XML is imported into a map and stored as the storable type. If the MIMEType
		// constructor throws, mimeType keeps its XML value and that value is written as the part
		// type.
		if (mimeType.toString().equalsIgnoreCase("application/cmap+xml")) {
			try {
				mimeType = new MIMEType("x-cmap/x-storable");
			} catch (InvalidParameterXcp ipx) {
				ipx.printStackTrace();
			}
			cmap = CXLImporter.getDecodedMap(data);
		} else if ((mimeType.toString()).equalsIgnoreCase("x-cmap/x-storable")) {
			// A serialized map, plain or zipped, is decoded by getCmapPart. A null result raises
			// the unchecked InvalidParameterException rather than a ResioXcp.
			cmap = getCmapPart(data);
			if (cmap == null) {
				throw new InvalidParameterException("unable to get cmap part");
			}
		}
		if (cmap != null) {
			// Without caller info, the map's own embedded info is reused. It gets the new name and
			// two freshly generated ObjectIds, so the saved copy does not carry over the ids the
			// map arrived with.
			if (resourceInfo == null) {
				// We want to create a resource info for it with the given name.
				//
				resourceInfo = cmap.getResourceInfoRef();
				if (resourceInfo == null) {
					// Owner and creator here are the literal strings "owner" and "creator", not
					// the requesting user.
					resourceInfo = new ResourceInfo(
						resourceName, "This is the resource description",
						"owner", "creator", mimeType);
				} else {
					// We want to change the file name so that it uses fileName.
					//
					resourceInfo.setResourceName(resourceName);
					resourceInfo.setIdToNewId(new ObjectId());
					resourceInfo.setNewResourceId(new ObjectId());
				}
			}
			// Clear any URL location info that exists in resourceInfo.
			resourceInfo.clearURLToResource();
			
			// Proceed with lazy saving the cmap.
			//
			WriteToken wtok = WriteManager.beginWritingResource(folderId,
				resourceInfo);
			// The part data is the decoded ConceptMap object, not the original bytes.
			WriteManager.writePart(wtok, "cmap", mimeType.toString(), cmap);
			// An empty properties table is passed; callers needing properties use
			// doneSavingResource instead.
			return (WriteManager.doneWritingResource(wtok, new Hashtable()));
		}

		if(resourceInfo == null) {
			// This is the non-cmap path, for example a file the mapper types as an image.
			resourceInfo = new ResourceInfo(resourceName, "This is the resource description", "owner", "creator", mimeType);
		}
		WriteToken wtok = WriteManager.beginWritingResource(folderId, resourceInfo);
		// The part is named "cmap" even for non-map data, and it is labelled with the detected
		// MIME type.
		WriteManager.writePart(wtok, "cmap", mimeType.toString(), data);
		return (WriteManager.doneWritingResource(wtok, new Hashtable()));
	}
	
	/**
	 * Decodes a ConceptMap from a stream that is either a zip archive with an entry named "cmap"
	 * (any case) or bare serialized bytes. On ClassNotFoundException it reads again through
	 * SerializationErrorFixer. It returns null on IO or class errors.
	 */
	private static ConceptMap getCmapPart(InputStream is) {

		ObjectInputStream ois = null;
		ConceptMap cmapObj = null;
		boolean s2HasZipForm = false;
		// The stream is drained in 4 KB chunks until read returns -1, so the whole input sits in
		// memory.
		byte[] buffer = new byte[1024 * 4];
		int n = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while (-1 != (n = is.read(buffer))) {
				baos.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Keeping the bytes in an array lets them be re-read up to three times: for the zip probe,
		// the first read and the fix-up retry.
		byte[] serializedObject = baos.toByteArray();
		InputStream s1 = null;
		InputStream s2 = null;
		try {
			ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(serializedObject));
			ZipEntry entry = null;
			// getNextEntry leaves zis positioned at the start of that entry's data, so reading s1
			// yields only the entry contents.
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.getName().equalsIgnoreCase("cmap")) {
					s1 = (InputStream) zis;
					s2HasZipForm = true;
					break;
				}
			}
			// A null entry means no "cmap" entry was found, so the bytes are treated as unzipped
			// serialized data.
			if (entry == null) {
				try {
					zis.close();
				} catch (Exception e) {}
				s1 = null;
				s2HasZipForm = false;
			}
		} catch (Throwable t) {
			s1 = null;
			s2HasZipForm = false;
		}
		if (s1 == null) {
			s1 = new ByteArrayInputStream(serializedObject);
		}
		try {
			ois = new ObjectInputStream(s1);
			// As in getAliasResource, the filter is set before the first readObject.
			ois.setObjectInputFilter(SerializingObjectDefroster.STORED_CLASSES);
			try {
				cmapObj = (ConceptMap) ois.readObject();
			} catch (ClassNotFoundException cnfx) {
				// A class could not be resolved; read the map again through
				// SerializationErrorFixer.
				System.out.println(
					"IMAGEICON SVUID FIX: ResourceHelper 1");
				ZipInputStream zis2 = null;
				// s1 may already be partly consumed, so a fresh stream is built from the buffered
				// bytes. In zip form it is repositioned at the "cmap" entry the same way as
				// before.
				if (s2HasZipForm) {
					zis2 = new ZipInputStream(new ByteArrayInputStream(serializedObject));	
					ZipEntry entry = null;
					while ((entry = zis2.getNextEntry())!= null) {
						if (entry.getName().equalsIgnoreCase("cmap")) {
							break;
						}
					}
					s2 = (InputStream)zis2;
				} else {
					s2 = new ByteArrayInputStream(serializedObject);
				}
				ObjectInputStream ois2 = null;
				ois2 = new ObjectInputStream(
					new SerializationErrorFixer(s2));
				ois2.setObjectInputFilter(SerializingObjectDefroster.STORED_CLASSES);
				// A second ClassNotFoundException is caught by the outer handler, which sets the
				// result to null. A ClassCastException is not caught in this method.
				cmapObj = (ConceptMap)(ois2.readObject());
			}
		} catch (IOException e) {
			e.printStackTrace();
			cmapObj = null;
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			cmapObj = null;
		}
		return cmapObj;
	}
	
	/**
	 * Stores one named part given as an XML string. Known part names are parsed into objects and
	 * get storable MIME types. Any other name is written as the raw bytes labelled
	 * "application/xml". Part names match without regard to case, so "Presentation" and
	 * "presentation" both take the presentation branch.
	 */
	public static ResourceInfo savePart(ObjectId folderId, ResourceInfo resourceInfo, String partName, String partValue) throws ResioXcp, XMLStreamException, FactoryConfigurationError, DuplicateElementXcp, InvalidParameterXcp {
		WriteToken wtok = WriteManager.beginWritingResource(folderId, resourceInfo);
		// getBytes encodes with the platform default charset.
		Object data = partValue.getBytes();
		String mimeType = "application/xml";
		// This test is separate from the chain below; "cmap" matches none of those names, so data
		// stays the decoded ConceptMap.
		if (partName.equalsIgnoreCase("cmap")) {
			BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream((byte[]) data));
			data = CXLImporter.getDecodedMap(bis);
			mimeType = "x-cmap/x-storable";
		}
		
		if (partName.equalsIgnoreCase("Annotations")) {
			data = AnnotationsXMLHelper.fromXML(XMLHelper.loadXML(new BufferedInputStream(new ByteArrayInputStream((byte[]) data))));
			mimeType = "x-annotations/x-storable";
			
		} else if(partName.equalsIgnoreCase("DiscussionThreadInfo")) {
			// Discussion-thread links are the only part whose parser also receives the resource's
			// id.
			data = DTLinksPartXMLHelper.fromXML(XMLHelper.loadXML(new BufferedInputStream(new ByteArrayInputStream((byte[]) data))),
				resourceInfo.getId());
			mimeType = "x-cmap/x-discussionthread";
		
		} else if(partName.equalsIgnoreCase("presentation")) {
			data = PresentationXMLHelper.fromXML(XMLHelper.loadXML(new BufferedInputStream(new ByteArrayInputStream((byte[]) data))));
			mimeType = "x-presentation/x-storable";
		
		} else if (partName.equalsIgnoreCase("soup_client_part")) {
			data = SoupClientXMLHelper.fromXML(XMLHelper.loadXML(new BufferedInputStream(new ByteArrayInputStream((byte[]) data))));
			mimeType = "x-soup/x-storable";
		}
		// The token opened at the top of the method is finished only after conversion, so one call
		// writes exactly one part.
		WriteManager.writePart(wtok, partName, mimeType, data);
		return (WriteManager.doneWritingResource(wtok, new Hashtable()));
	}
	
	/**
	 * Uses the map's own ResourceInfo, so the map's id and name decide where the part is written.
	 */
	public static ResourceInfo saveCmap(ObjectId folderId, ConceptMap cmap) throws ResioXcp {
		// Proceed with lazy saving the cmap.
		//
		WriteToken wtok = WriteManager.beginWritingResource(folderId,
			cmap.getResourceInfoRef());
		WriteManager.writePart(wtok, "cmap", "x-cmap/x-storable", cmap);
		return (WriteManager.doneWritingResource(wtok, new Hashtable()));
	}
	
	// --------------------------------------------------------------------
	//		Two-phase-commit save calls
	// --------------------------------------------------------------------
	public static WriteToken beginCreatingResourceInFolder(ObjectId folderId, ResourceInfo resInfo, Boolean createUniqueId) throws ResioXcp {
		// Phase one of a save: the returned token must then be passed to writePart, once per part,
		// and finally to doneSavingResource.
		return WriteManager.beginWritingResource(folderId, resInfo, createUniqueId);
	}
	public static WriteToken beginReplacingResourceInFolder(ResourceInfo resInfo, ObjectId folderId, Boolean replace_if_exists) throws ResioXcp {
		// Like beginCreatingResourceInFolder, this returns the token that the later writePart and
		// doneSavingResource calls need.
		return WriteManager.beginReplacingResource(resInfo, folderId, replace_if_exists);
	}
	public static void writePart(WriteToken wtok, String partName, String mimeType, byte[] data) throws ResioXcp {
		// Raw bytes only; no decoding is applied here, unlike savePart.
		WriteManager.writePart(wtok, partName, mimeType, data);
	}
	/**
	 * Finishes a token-based save. It commits the write, notifies listeners when attributes are
	 * given, updates folder size and cache state for non-URL resources, and logs throughput.
	 */
	public static ResourceInfo doneSavingResource(WriteToken wtok, Hashtable properties, Hashtable attributes) throws ResioXcp {
		String logPrefix = "ResourceHelper::doneSavingResource: ";
		String user = SharedInfo.getRequester();
		ResourceService.log(logPrefix, user);
		
		// Determine if the resource already exists.  If it does not, we will
		// notify any listeners to this project after saving.  After saving,
		// we'd have no way of knowing if it is a new resource.
		//
		boolean isNew = true;
		if(ResourceService.resourceFileExists(wtok)) {
			isNew = false;
		}
		
		ResourceInfo resInfo = WriteManager.doneWritingResource(wtok, properties);
		ObjectId resourceId = resInfo.getResourceId();
		// The folder is taken from the saved resource's parent, not from the token.
		ObjectId folderId = ProjectManager.getParentId(resourceId);
		
		if (attributes != null) {
			// Listeners are told of an add or a modify only when attributes is non-null.
			if (isNew) {
				_privServer.notifyServiceResourceAdded (folderId, resourceId, attributes);
			} else {
				_privServer.notifyServiceResourceModified(folderId, resourceId, attributes);
			}
		}

		// URL resource ids skip the size recompute and all recache marking.
		if (!(IOUtils.isURL(resourceId))) {
			// Recompute the parent's size.
			//	
			ResourceInfo parentFolderInfo = _privServer.getResourceInfo(folderId);
			_privServer.determineFolderSize(parentFolderInfo);
			
			ProjectManager.markFolderForRecache(folderId, "Resource::doneWritingResource: ");

			// Notify if 1st resource added to previously 0-size folder
			//	
			if(!folderId.equals(_privServer.getRootFolderId())) {
				ResourceInfo folderInfo = _privServer.getResourceInfo(folderId);
				if(folderInfo.getResourceSize() == 1) {
					try {
						// folderId is reassigned to the grandparent; the code below uses only
						// resourceId.
						folderId = ProjectManager.getParentId(folderId);
						ProjectManager.markFolderForRecache(folderId, "Resource::doneWritingResource: ");
						ResourceService.log("Resource::doneWritingResource: Marked a folder for recaching, because we added the first resource to a child folder of the root and that child folder is now non-empty.", user);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}
		}
		
		// Timing and byte counts come from SharedInfo, filled in during the write.
		long interval = SharedInfo.getWriteTime();
		int numBytes = SharedInfo.getNumBytesWritten();
		String message = null;
		if (interval > 0) {
			// Integer bytes-per-millisecond, logged as KBytes/sec (1 byte/ms is 1000 bytes/s). For
			// example, 50000 bytes in 200 ms logs 250.
			long ct = (long) (numBytes / interval);	//(bytes / ms)
			message = "Saved "+ProjectManager.getPathname(resourceId)+" ("+numBytes+" bytes in "+interval+
				" ms. -- "+ct+"KBytes/sec)";
		} else {
			message = "Saved "+ProjectManager.getPathname(resourceId)+" ("+numBytes+" bytes in "+interval+" ms.)";
		}
		ResourceService.log(logPrefix+message, user);

		return (resInfo);
	}
	
	// --------------------------------------------------------------------
	//		Folder / resource methods
	// --------------------------------------------------------------------
	public static ResourceInfo createFolderWithName(String folderName, ObjectId folderId, String credential) throws ResioXcp {
		ResourceInfo rinf = null;

		try {
			//							  resourceName, 		description, owner, creator, type
			rinf = new ResourceInfo(folderName, "No description", credential, credential, new MIMEType("x-nlk-project/x-binary"));
		} catch (Exception e) {e.printStackTrace();}
		
		return createFolder(null, null, null, folderId, rinf, null, null);
	 }
	 
	/**
	 * Creates a folder inside folderId. If no ACL is given, it picks one in this order: the first
	 * account in the credential list as admin, the parent's default ACL, the parent's ACL, and
	 * finally a guest admin entry. After creating, it updates the parent's size and cache state.
	 */
	public static ResourceInfo createFolder(String credential, String password, Vector accountsPasswords, ObjectId folderId, ResourceInfo rinf, ProjectAclInfo acl, Hashtable attributes) throws ResioXcp {
		String user = SharedInfo.getRequester();

		// The explicit credential and password are merged into the account list before the ACL
		// choice, so they can become the admin entry.
		accountsPasswords = ResourceService.addToAccountsPasswordsList(credential, password, accountsPasswords);
		
		if(acl == null) {
			if(accountsPasswords != null && accountsPasswords.size() > 0) {
				// Each list element is itself a Vector of account name at index 0 and password at
				// index 1.
				Vector accountPassword = (Vector)accountsPasswords.elementAt(0);
				String accountName = (String)accountPassword.elementAt(0);
				String accountPass = (String)accountPassword.elementAt(1);
				Vector adminPermission = new Vector();
				adminPermission.addElement("admin");
				acl = new ProjectAclInfo(accountName, accountPass, adminPermission, false);
			} else {
				// folderId is the parent that will contain the new folder, so its ACLs are the
				// ones inherited from.
				ProjectAclInfo parentAcl = _privServer.getProjectAclInfo(folderId);
				ProjectAclInfo parentDefaultAcl = _privServer.getDefaultProjectAclInfo(folderId);
				if(parentDefaultAcl != null) {
					acl = parentDefaultAcl;
				} else if (parentAcl != null) {
					acl = parentAcl;
				} else {
					String accountName = "guest";
					String accountPass = "guest";
					Vector adminPermission = new Vector();
					adminPermission.addElement("admin");
					acl = new ProjectAclInfo(accountName, accountPass, adminPermission, false);
				}
			}
		}

		ResourceInfo returnVal = _privServer.createFolder(folderId, rinf, acl);

		if (attributes != null) {
			String operationInfoKey = "logical.operation.info";
			// Listeners are notified only when attributes carries a "logical.operation.info"
			// entry, not just when attributes is non-null.
			if (attributes.get(operationInfoKey) != null) {
				_privServer.notifyServiceResourceAdded(folderId, returnVal.getResourceId(), attributes);
			}
		}

		// Notify if 1st resource added to previously 0-size folder
		//	
		ResourceInfo folderInfo = _privServer.getResourceInfo(folderId);
		// The parent gains an entry, so its size is recomputed before the size-1 test below.
		_privServer.determineFolderSize(folderInfo);
		
		ProjectManager.markFolderForRecache(folderId, "Resource::createFolder: ");

		if(!folderId.equals(_privServer.getRootFolderId())) {
			folderInfo = _privServer.getResourceInfo(folderId);
			// A size of 1 means the new folder is the parent's only child, so the grandparent
			// listing is recached too.
			if(folderInfo.getResourceSize() == 1) {
				try {
					folderId = ProjectManager.getParentId(folderId);
					ProjectManager.markFolderForRecache(folderId, "Resource::createFolder: ");
					ResourceService.log("Resource::createFolder: Marked a folder for recaching, because we added the first resource to a child folder of the root, and the folder is now non-empty.", user);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}

		return returnVal;
	}
	
	// ----------------------------------------------------------
	//			Create Cloud folder mechanism
	// ----------------------------------------------------------
	/**
	 * Creates a home folder in the Cloud root folder.
	 * 
	 * @param principalDN User's Distinguished Name 
	 * @param accountsPasswords
	 * @param attributes
	 * @return created folder
	 * 
	 * @throws ResioXcp
	 */
	public static ResourceInfo createCloudFolder(String principalDN, Vector accountsPasswords, Hashtable attributes) throws ResioXcp {
		ResourceInfo rinf = null;

		// Home folder id is the same as the user DN.
		//
		ObjectId ldapRootFolderId = _privServer.getHomeFoldersDirectoryFolderId();
		if(ldapRootFolderId == null) {
			// The home folders directory and the LDAP directory must both be configured before any
			// lookup runs.
			throw new ResioXcp(113, "");
		}

		if(Authentication._ud == null) {
			throw new ResioXcp(60,
				"LDAP directory not initialized");
		}
		Principal principal = null;
		try {
			// The principal is resolved with the directory's own credentials; any lookup failure
			// is wrapped in ResioXcp 56.
			principal = Authentication._ud.getPrincipalByDN(principalDN,
				Authentication._ldapUserDirectoryAuthId, 
				Authentication._ldapUserDirectoryAuthPwd);
		} catch(Exception e) {
			throw new ResioXcp(56, e, 
				"lookup failed for "+principalDN);
		}
		
		// Create an ACL that has:
		//		- the user as owner
		//		- the home folders admin user as an admin
		//		- optional guest permissions
		//
		ProjectAclInfo acl = new ProjectAclInfo();
		// With inheritance off, only the entries added below apply to the home folder.
		acl.setInherit(false);
		acl.addEntry(principal, _privServer.getHomeFoldersOwnerPermissions());
		Vector v = new Vector();
		v.add("admin");
		String adminName = _privServer.getHomeFoldersAdminUser();
		String adminPass = _privServer.getHomeFoldersAdminPassword();
		// If either the name or the password is blank after trimming, both are replaced by the
		// LDAP root folder account.
		if(adminName == null || adminName.trim().length() == 0 ||
				adminPass == null || adminPass.trim().length() == 0) {
			System.err.println("home.folders.admin.user or home.folders."
				+"admin.password is not specified, using"
				+" ldap.root.folder.accout as home folder admin");
			adminName = _privServer.getLdapRootFolderAccount();
			adminPass = _privServer.getLdapRootFolderPassword();
		}

		try {
		    // The admin entry holds the authenticated principal; an authentication failure aborts
		    // creation.
		    acl.addEntry(
				Authentication.authenticateUser(adminName, adminPass), v);
		} catch (Exception e) {
			throw new ResioXcp(56, e, 
				"authentication failed for "+adminName);
		}

		// Add the guest permissions
		//
		Vector guestAccessPermission = _privServer.getHomeFolderGuestPermissions();
		// Guest permissions are added only when the configured list is non-empty.
		if (guestAccessPermission != null && !guestAccessPermission.isEmpty()) {
			acl.addEntry("guest", "guest", guestAccessPermission);
		}

		// The resource id of the home folder
		//
		ObjectId resourceId = new ObjectId(principalDN);

		// Use the uid part of the DN as the folder name, if present.
		String folderName = principalDN;
		// For a DN such as "uid=abc,ou=people", the text between "uid=" and the first comma is
		// used, giving "abc". A DN without a comma keeps the whole DN as the name.
		if (principalDN.startsWith("uid=")) {
			int pos = principalDN.indexOf(",");
			if (pos > 0) {
				folderName = principalDN.substring(4, pos);
			}
		}

		// Check if this resource already exists.
		//
		try {
			// If the id already resolves, ResioXcp 26 is thrown and rethrown below. A lookup that
			// fails with code 39 lets creation go on; any other code propagates.
			ResourceInfo ri = _privServer.getResourceInfo(resourceId);
			if(ri != null) {
				throw new ResioXcp(26, 
					resourceId.toString());
			}
		} catch(ResioXcp x) {
			int code = x.getCode();
			if(code != 39) {
				throw x;
			}
		}

		// The principal must be an LDAPPrincipal; its full name becomes the folder's owner and
		// creator.
		String displayName = ((LDAPPrincipal)principal).getFullName();
		
		MIMEType mimeType = new MIMEType("x-nlk-project", "x-binary");
		rinf = new ResourceInfo(
			folderName, "", displayName, displayName, mimeType);
		rinf.setNewResourceId(resourceId);
		
		// The prepared ACL is passed in, so createFolder skips its own ACL selection.
		return createFolder(null, null, accountsPasswords, ldapRootFolderId, rinf, acl, attributes);
	}	

	/**
	 * Resolves a user's home folder from two facts: whether a folder with id inCredentialId
	 * exists, and whether a project-type folder named like rinf exists in the home folders
	 * directory. Depending on the case, it returns the existing folder, swaps resource ids so the
	 * named folder takes the credential id, or creates a new folder with that id.
	 */
	public static ResourceInfo createHomeFolder(String credential, String password, Vector accountsPasswords, ResourceInfo rinf, ProjectAclInfo acl, String inCredentialId, String replaceExistingFlag, Hashtable attributes) throws ResioXcp {
		SharedInfo.getRequester();
		String logPrefix = "RS::createDefaultUserHomeFolder: ";
		ObjectId folderId = _privServer.getHomeFoldersDirectoryFolderId();
		ResourceInfo returnVal = null;
		ResourceInfo previousRi = null;
		
		// The default ACL gives the credential owner permissions, the configured home admin admin
		// rights, and guest rights only if configured.
		if(acl == null) {
			acl = new ProjectAclInfo();
			acl.setInherit(false);
			acl.addEntry(credential, password, _privServer.getHomeFoldersOwnerPermissions());
			Vector v = new Vector();
			v.add("admin");
			acl.addEntry(_privServer.getHomeFoldersAdminUser(), _privServer.getHomeFoldersAdminPassword(), v);
			Vector eap = _privServer.getHomeFolderGuestPermissions();
			if (eap != null) {
				acl.addEntry("guest", "guest", eap);
			}
		}
		
		if(inCredentialId == null) {
			System.out.println(logPrefix+"credential == null");
			// A null credential id raises the unchecked InvalidParameterException before any
			// folder lookup or id change.
			throw new InvalidParameterException("credential id is null");
		}
		
		// Four cases, depending on whether a folder with the credential id
		// exists and whether a folder with the wanted name exists in the
		// home folders directory.
		//
		ObjectId inCredentialFolderId = new ObjectId(inCredentialId);
		// Boolean.valueOf is true only for "true" in any case; null or any other text means false.
		boolean overwriteUsersFolder = Boolean.valueOf(replaceExistingFlag).booleanValue();
		boolean userExists = false;
		boolean credentialFolderExists = false;
		ResourceInfo fifNameRi = null;
		ObjectId fifNameFid = null;
		
		// The home folders directory itself must be a project; otherwise ResioXcp 113 is thrown.
		if(!_privServer.getResourceInfo(folderId).getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
			throw new ResioXcp(113, "");
		}
		// The scan stops at the first match. Names are compared case-sensitively, and only
		// project-type entries count.
		Enumeration resEnum = ProjectManager.getProject(folderId).getResourceInfoRefs();
		ResourceInfo tempRi = null;
		while (resEnum.hasMoreElements()) {
			tempRi = (ResourceInfo)resEnum.nextElement();
			if (tempRi.getResourceName().equals(rinf.getResourceName())&&
					tempRi.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
				fifNameRi = tempRi;
				fifNameFid = fifNameRi.getResourceId();
				userExists = true;
				break;
			} 
		}

		// First check if the credential exists
		//
		try {
			// Any exception from the lookup counts as "does not exist".
			_privServer.getResourceInfo(inCredentialFolderId);
			credentialFolderExists = true;
		} catch (Exception x) {
			credentialFolderExists = false;
		}

		if (credentialFolderExists&&userExists) { 
			System.out.println(
				logPrefix
				+"Case 1: credential "+inCredentialId
				+" exists && targetFolder "+fifNameRi.getResourceName()
				+" exists.");
			// When the named folder already has the credential id, only read permission on the
			// home directory is checked before it is returned.
			if (inCredentialFolderId.equals(fifNameFid)) {
				// The targetFolder and credentialFolder are one and the same.
				//
				NewCmapACLManager.checkPermission(
					ResourceService.addToAccountsPasswordsList(credential, password, accountsPasswords),
					"read", folderId);

				System.out.println(logPrefix+"Returning successfully.");
				return fifNameRi;
		
			} else { 
				// The targetFolder and credentialFolder are NOT the same;
				// the client must have asked to overwrite the targetFolder.
				//
				if (!overwriteUsersFolder) {
					throw new ResioXcp(117, inCredentialId);
				} 
				NewCmapACLManager.checkPermission(
					ResourceService.addToAccountsPasswordsList(credential, password, accountsPasswords),
					"add_modify_delete_resources", inCredentialFolderId);
				NewCmapACLManager.checkPermission(
					ResourceService.addToAccountsPasswordsList(credential, password, accountsPasswords),
					"add_modify_delete_resources", fifNameFid);
				
				try {
					previousRi = (ResourceInfo)fifNameRi.clone();
				} catch (Exception x) {
					x.printStackTrace();
				}

				// Move the credential folder to a temporary id.
				//
				ObjectId tempFolderId = new ObjectId();

				try {
					ProjectManager.replaceResourceId(inCredentialFolderId, tempFolderId);
				} catch(Exception x) {
					x.printStackTrace();
				}
				_privServer.getResourceInfo(tempFolderId);

				// Give the targetFolder the credential id.
				//
				try {
					ProjectManager.replaceResourceId(fifNameFid, inCredentialFolderId);
				} catch(Exception x) {
					x.printStackTrace();
				}
				// The returned info is looked up under the credential id after the swap.
				ResourceInfo tf_ri = _privServer.getResourceInfo(inCredentialFolderId);

				System.out.println(logPrefix+"Returning successfully.");
				return tf_ri;
			}
	
		} else if (credentialFolderExists&&!userExists) { 
			System.out.println(
				logPrefix+"Case 2: credential "+inCredentialId
				+" exists but targetFolder doesn't exist.");
			// Case 2 also replaces the folder that holds the credential id, so the overwrite flag
			// is required here too.
			if (!overwriteUsersFolder) {
				throw new ResioXcp(117, inCredentialId);
			} 
			NewCmapACLManager.checkPermission(
				ResourceService.addToAccountsPasswordsList(credential, password, accountsPasswords),
				"add_modify_delete_resources",
				inCredentialFolderId);
			NewCmapACLManager.checkPermission(
				ResourceService.addToAccountsPasswordsList(credential, password, accountsPasswords),
				"add_modify_delete_resources",
				folderId);
			
			// Move the credential folder to a temporary id.
			//
			ObjectId tempFolderId = new ObjectId();
			try {
				ProjectManager.replaceResourceId(inCredentialFolderId, tempFolderId);
			} catch(Exception x) {
				x.printStackTrace();			
			}	
			
			_privServer.getResourceInfo(tempFolderId);
			// Create a new targetFolder with the credential id.
			//
			rinf.setNewResourceId(inCredentialFolderId);

			// ResourceService.createFolder takes the account list first, unlike createFolder in
			// this class.
			returnVal = ResourceService.createFolder(
					accountsPasswords, credential, password, folderId,
					rinf, acl, attributes);

			System.out.println(logPrefix+"Returning successfully.");
			return returnVal;
		} else if (!credentialFolderExists&&userExists) {
			System.out.println(
				logPrefix+"Case 3: credential "+inCredentialId
					+" does not exist but targetFolder "
					+fifNameRi.getResourceName()+" exists.");

			NewCmapACLManager.checkPermission(
				ResourceService.addToAccountsPasswordsList(credential, password, accountsPasswords),
				"add_modify_delete_resources",
				fifNameFid);

			try {
				previousRi = (ResourceInfo)fifNameRi.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Case 3 needs no overwrite flag, since no folder holds the credential id yet.
				ProjectManager.replaceResourceId(fifNameFid, inCredentialFolderId);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return _privServer.getResourceInfo(inCredentialFolderId);

		} else if(!credentialFolderExists&&!userExists) {
			System.out.println(
				logPrefix+"Case 4: credential "+inCredentialId
				+" does not exist and targetFolder does not exist.");
			NewCmapACLManager.checkPermission(
				ResourceService.addToAccountsPasswordsList(credential, password, accountsPasswords),
				"add_modify_delete_resources",
				folderId);

			System.out.println(logPrefix+"calling resourceInfo.setNewResourceId(credentialId == "+inCredentialFolderId+")");
			// Case 4 creates a brand-new folder that carries the credential id from the start.
			rinf.setNewResourceId(inCredentialFolderId);

			returnVal = ResourceService.createFolder(
				accountsPasswords, credential, password, folderId,
				rinf, acl, attributes);
			System.out.println(logPrefix+"Returning successfully.");
			return returnVal;
		} else {
			System.out.println(logPrefix+"ERROR: Returning null.");
			returnVal = null;
		}
		return returnVal;
	}
	
	// --------------------------------------------------------------------
	//		Read ResourceInfo and cmap methods
	// --------------------------------------------------------------------
	
	public static ConceptMap getCmap(ObjectId projectId) throws ResioXcp {
		// A reader failure propagates as ResioXcp, while a failure while reading the map is
		// printed and gives null.
		ResourceReader reader = _privServer.getResourcePartReader(null, projectId, "cmap", true, null, "x-serializable");
		try {
			return (ConceptMap) reader.readResource();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public static InputStream getResourceInputStream(ObjectId resourceId) throws ResioXcp, IOException {
		// Returns the "cmap" part in its XML form. The stream is not closed here, so the caller
		// must close it.
		ResourceReader reader = _privServer.getResourcePartReader(null, resourceId, "cmap", true, null, "xml");
		return reader.getInputStream();
	}
	
	public static InputStream getResourcePartInputStream(ObjectId resourceId, String partName) throws ResioXcp, IOException {
		// Same as getResourceInputStream, but for any named part.
		ResourceReader reader = _privServer.getResourcePartReader(null, resourceId, partName, true, null, "xml");
		return reader.getInputStream();
	}
	
	public static ResourceInfo getResourceInfo(ObjectId resourceId) throws ResioXcp {
		SharedInfo.getRequester();
		return _privServer.getResourceInfo(resourceId);
	}
	
	// --------------------------------------------------------------------
	//		Resource delete methods
	// --------------------------------------------------------------------
	public static void deleteResource(ObjectId folderId, ObjectId resourceId, boolean isProject, Hashtable attributes) throws ResioXcp {
		String logPrefix = "ResourceHelper::deleteResource: ";
		String user = SharedInfo.getRequester();
		if (isProject) {
			_privServer.deleteFolder(resourceId);
		} else {
			_privServer.deleteResourceFromFolder(folderId, resourceId);
		}
		
		if(attributes != null) {
			// Listeners are notified only when attributes is non-null.
			_privServer.notifyServiceResourceDeleted(folderId, resourceId, isProject, attributes);
		}
		
		// Recache the parent if the last resource was removed from the folder
		//	
		ResourceInfo folderInfo = _privServer.getResourceInfo(folderId);
		_privServer.determineFolderSize(folderInfo);
		
		ProjectManager.markFolderForRecache(folderId, logPrefix);

		if(!folderId.equals(_privServer.getRootFolderId())) {
			// A size of 0 means this delete emptied the folder, so the grandparent listing is
			// recached as well.
			if(folderInfo.getResourceSize() == 0) {
				try {
					ProjectManager.markFolderForRecache(ProjectManager.getParentId(folderId), logPrefix);
					ResourceService.log(logPrefix+"Marked folder "+folderId+" for recaching, because we deleted the last resource from a child folder of the root and that child folder is now empty.", user);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}
	}
	
	// --------------------------------------------------------------------
	//		Resource move and copy methods
	// --------------------------------------------------------------------
	public static void setResourceInfo(ObjectId folderId, ObjectId resourceId, ResourceInfo oldResourceInfo, ResourceInfo resourceInfo, Hashtable attributes) throws ResioXcp {
		_privServer.setResourceInfo(folderId, resourceId, resourceInfo);
		ProjectManager.markFolderForRecache(folderId, "ResourceHelper::setResourceInfo: ");

		// Notify any project observers if any attributes were passed in.
		//
		if(attributes != null) {
			attributes.put("src.resource.info", oldResourceInfo);
			attributes.put("dst.resource.info", resourceInfo);
			_privServer.notifyServiceResourceInfoChanged(folderId, resourceId, attributes);
		}
	}
	
	/**
	 * Moves a resource to dstFolderId. When a same-named resource file already exists there, it
	 * reports a replace at the destination plus a delete at the source tagged as a "move";
	 * otherwise it reports a plain move. Both folders are then resized and recached.
	 */
	public static ResourceInfo moveResource(ObjectId resourceId, ObjectId dstFolderId, boolean replaceExisting) throws ResioXcp {
		String user = SharedInfo.getRequester();
		String logPrefix = "ResourceHelper::moveResource: ";
		ResourceInfo ri = null;
		boolean replaceExists = false;
		Hashtable attributes = new Hashtable();
		
		// Get the name associated with this ResourceInfo.
		//
		ri = _privServer.getResourceInfo(null, resourceId);
		try {
			// A clone is passed on so copyOrMoveResource works on a separate object. If cloning
			// fails, the fetched info is used directly.
			ri = (ResourceInfo)ri.clone();
		} catch (CloneNotSupportedException cnsx) {
			cnsx.printStackTrace();
			ri = _privServer.getResourceInfo(null, resourceId);
		}
		
		// replaceExists records whether a conflicting file exists at the destination. It is
		// separate from the caller's replaceExisting flag, which is passed to copyOrMoveResource
		// unchanged.
		ObjectId conflictingFolderId = _privServer.findConflictingResourceId(dstFolderId, ri);
		if(conflictingFolderId != null && ProjectManager.resourceFileExists(conflictingFolderId)) {
			replaceExists = true;
		}
		
		// The source folder is read before the move, because afterwards the resource's parent is
		// the destination.
		ObjectId srcFolderId = ProjectManager.getParentIdNoXcp(resourceId);
		ri = _privServer.copyOrMoveResource(resourceId, dstFolderId, ri, conflictingFolderId, replaceExisting, false);

		if(replaceExists) {
			_privServer.notifyServiceResourceReplaced(dstFolderId, conflictingFolderId, attributes);

			ResourceReference destinationResourceReference = new ResourceReference(_privServer.getServerId(), dstFolderId, conflictingFolderId);
			LogicalOperationInfo logicalOperationInfo = new LogicalOperationInfo("move", "local", null, destinationResourceReference);
			// The delete notice carries where the resource went, so listeners can tell this move
			// from an ordinary delete.
			attributes.put("logical.operation.info", logicalOperationInfo);
			_privServer.notifyServiceResourceDeleted(srcFolderId, resourceId, attributes);
		} else {
			_privServer.notifyServiceResourceMoved(srcFolderId, dstFolderId, resourceId, attributes);
		}
		
		_privServer.determineFolderSize(_privServer.getResourceInfo(srcFolderId));
		_privServer.determineFolderSize(_privServer.getResourceInfo(dstFolderId));
		
		System.out.println(logPrefix+"srcFolderSize now "+_privServer.getResourceInfo(srcFolderId).getResourceSize());
		System.out.println(logPrefix+"dstFolderSize now "+_privServer.getResourceInfo(dstFolderId).getResourceSize());
		
		ProjectManager.markFolderForRecache(srcFolderId, logPrefix);
		ProjectManager.markFolderForRecache(dstFolderId, logPrefix);

		// Notify if 1st resource added to previously 0-size folder
		//	
		if(ResourceService.isChildOfRoot(srcFolderId) || ResourceService.isChildOfRoot(dstFolderId)) {
			ResourceInfo srcFolderInfo = _privServer.getResourceInfo(srcFolderId);
			ResourceInfo dstFolderInfo = _privServer.getResourceInfo(dstFolderId);
			// Source size 0 means the move emptied the source; destination size 1 means it filled
			// an empty destination.
			if(srcFolderInfo.getResourceSize() == 0 || dstFolderInfo.getResourceSize() == 1) {
				try {
					ObjectId folderId = ProjectManager.getParentId(srcFolderId);
					ProjectManager.markFolderForRecache(folderId, logPrefix);
					if(srcFolderInfo.getResourceSize() == 0)
						ResourceService.log(logPrefix+"Marked a folder for recaching, because we deleted the last resource from a child folder of the root, and that child folder is now empty.", user);
					if(dstFolderInfo.getResourceSize() == 1) {
						ResourceService.log(logPrefix+"Marked a folder for recaching, because we added the first resource to a child folder of the root, and that child folder is now non-empty.", user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return ri;
	}	
	
	/**
	 * Copies a resource into dstFolderId under destinationName with a new id. It notifies a
	 * replace when a same-named file already existed, otherwise an add, then updates the
	 * destination's size and cache state.
	 */
	public static ResourceInfo copyResource(ObjectId resourceId, ObjectId dstFolderId, String destinationName, boolean replaceExisting) throws ResioXcp {
		String logPrefix = "ResourceHelper::copyResource: ";
		ResourceInfo ri = null;
		String user = SharedInfo.getRequester();

		boolean replaceExists = false;
		Hashtable attributes = new Hashtable();
		
		// Get the name associated with this ResourceInfo.
		//
		ResourceInfo orgRi = _privServer.getResourceInfo(resourceId);
		try {
			ri = (ResourceInfo)orgRi.clone();
		} catch (CloneNotSupportedException cnsx) {
			cnsx.printStackTrace();
		}
		// A fresh id keeps the copy from colliding with the source resource's id.
		ri.setNewResourceId(new ObjectId());
		ri.setResourceName(destinationName);
		
		ObjectId conflictingFolderId = _privServer.findConflictingResourceId(dstFolderId, ri);
		if(conflictingFolderId != null && ProjectManager.resourceFileExists(conflictingFolderId)) {
			replaceExists = true;
		}
		// The final argument true asks for a copy, where moveResource passes false.
		ri = _privServer.copyOrMoveResource(resourceId, dstFolderId, ri, conflictingFolderId, replaceExisting, true);

		ObjectId newResourceId = ri.getResourceId();
		// Notifications use the new resource's actual parent, looked up from its id.
		ObjectId projectId = ProjectManager.getParentId(newResourceId);
		if(replaceExists) {
			_privServer.notifyServiceResourceReplaced(projectId, newResourceId, attributes);
		} else {
			_privServer.notifyServiceResourceAdded(projectId, newResourceId, attributes);
		}

		ResourceInfo folderInfo = _privServer.getResourceInfo(dstFolderId);
		_privServer.determineFolderSize(folderInfo);
		
		ProjectManager.markFolderForRecache(dstFolderId, "Resource::copyResource: ");

		if(!dstFolderId.equals(_privServer.getRootFolderId())) {
			folderInfo = _privServer.getResourceInfo(dstFolderId);
			// A size of 1 means the copy made an empty folder non-empty, so the grandparent
			// listing is recached too.
			if(folderInfo.getResourceSize() == 1) {
				try {
					dstFolderId = ProjectManager.getParentId(dstFolderId);
					ProjectManager.markFolderForRecache(dstFolderId, "Resource::copyResource: ");
					ResourceService.log("Resource::copyResource: Marked a folder for recaching, because we added the first resource to a child folder of the root, and that child folder is now non-empty.", user);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}

		return ri;
	}
	
	/**
	 * Set once during class initialization, before any static method here can run, and shared by
	 * all of them.
	 */
	private static PrivServer _privServer = PrivServer.getPrivServer();
	
}
