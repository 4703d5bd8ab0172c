package nlk.resio;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ExtDate;
import nlk.base.LogicalOperationInfo;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.base.SerializingObjectDefroster;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.AccentComposer;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.TextUtils;
import nlk.util.UserInfo;

/**
 * A class that knows how to re-index a folder containing resources. The basic
 * idea is to keep a folder's contents in sync with the Project object that is
 * associated with that folder.
 * <p><pre>
 *
 * The Reindexer is constructed with a folder pathname and with a Project object
 * that may have been already defrosted from disk. If no Project was given, the Reindexer
 * will attempt to open one. If it cannot find one, it will attempt to create one
 * in the folder.
 *
 * The Reindexer examines the Project and the contents of the folder and does the
 * following:
 *
 * - ResourceInfos whose names do not map to a file in the folder are removed.
 *
 * - Files that do not map to a ResourceInfo within the Project are added.
 *
 * - Filenames, resource ids and sizes of the mapped ResourceInfos are corrected.
 *
 * - Sub-folders can be re-indexed recursively.
 * <p/>
 * </pre>
 */
public class Reindexer
{

   /**
    * Constructor.
    * <p><pre>
    *
    * Parameters:
    *    folderPath   :  A String representing a folder pathname
    *    project      :  A Project object that we will associate with the folder.
    *                    If this is null, the Reindexer will attempt to open
    *                    or create a Project in the designated folder.
    * </pre>
    */
   public  Reindexer(String folderPath, Project project)
   {
      this(folderPath, project, false);
   }

   public Reindexer(String folderPath, Project project, boolean idConflict)
   {
      if(folderPath == null)
         throw new NullPointerException("folderPath");

      System.out.println("Reindexer:<init>:: " + folderPath);
      _folderPath = folderPath;
      _project = project;
      _projectModified = idConflict;
   }

   /**
    * Performs the actual re-indexing work.
    *
    * Note: This routine also saves the project file if anything was changed.
    */
   public synchronized boolean reindex(boolean recurse)
   {
      String methodName = "Reindexer::reindex: ";
      Hashtable resourceInfosToMap = new java.util.Hashtable();
      Hashtable filesToMap = new Hashtable();
      Hashtable mappedFiles = new Hashtable();
      Hashtable resourceInfoMappings = new Hashtable();

      // If the server is configured to erase thumbnails,
      // then we should delete the thumbnails directory.
      if(_eraseThumbnails)
      {
         String tnDirPath = _folderPath + File.separator + PrivServer.THUMBNAILS_DIR_NAME;
         System.out.println(methodName + "Erasing thumbnails directory " + tnDirPath);
         WriteInfo.deleteDirectory(tnDirPath);
      }

      if(_project == null)
         _project = getIndexCapableProject(_folderPath);

      if(_project == null)
         return false;

      // Scan the folder to make a list of all directories and files that
      // represent candidates for insertion as resources into the project.
      // Also scan the Project to make a list of all resources that map to files.

      buildListOfIndexableFiles(filesToMap);
      buildListOfIndexableResourceInfos(resourceInfosToMap);

      // Fix the RI's mapped to a FI so that their filenames actually do
      // match the names of the corresponding files.
      // mappedFiles is our List of Files that were already mapped to RIs..

      matchResourceInfosToFiles(resourceInfosToMap, filesToMap,
                                mappedFiles, resourceInfoMappings);

      // The next two methods deal with the ResourceInfos and Files that were not
      // able to be mapped into each other.
      removeUnmappedResourceInfos(resourceInfosToMap);
      addNewResourceInfosForRemainingFiles(filesToMap, mappedFiles,
         resourceInfoMappings);
      fixupResourceIdsInResourceInfos(mappedFiles,resourceInfoMappings, recurse);

      // If there are pre-existing old-style ProjectAclInfos
      // then remove "write" permissions and grant "modify_delete_folder",
      // "add_modify_delete_resources" and "add_folder" permissions.
      fixOldProjectAclInfos();

      // If there are any alias resources whose target info is lacking a resourceName
      // or a resourceMIMEType field, then fill those in.
      fixAliasResources();

      // Look for orphaned thumbnails.
      removeUnmappedThumbnails();

      // If anything was changed, save the project.
      if(_projectModified)
      {
         System.out.println(methodName + "Folder " + _folderPath + " was modified, so save it.");

         try
         {
            ProjectManager.saveProject(_folderPath, _project, true);
         }

         catch(Exception xcp)
         {
            System.out.println(methodName
               + "\u0007An error occurred while trying to save project in folder "
               + _folderPath);

            xcp.printStackTrace();
         }
      }

      return true;
   }
   
   private void removeUnmappedThumbnails()
   {
      String methodName = "Reindexer::removeUnmappedThumbnails: ";
      String idxThumbnailsDirPath = _folderPath + File.separator + PrivServer.THUMBNAILS_DIR_NAME;
      File idxThumbnailsFile = new File(idxThumbnailsDirPath);
      
      // Delete thumbnail files that are orphaned or older than their resource files.
      if(!idxThumbnailsFile.exists())
      {
         return;
      }
      
      String masterThumbnailNameList[] = idxThumbnailsFile.list();
      
      for(String masterFileName : masterThumbnailNameList)
      {
         int dotAt = masterFileName.lastIndexOf('.');
         if(dotAt > 0 && masterFileName.substring(dotAt).equalsIgnoreCase(".gif"))
         {
            String masterKeyName = masterFileName.substring(0, dotAt);
            
            try
            {
               ObjectId masterKey = new ObjectId(masterKeyName);
               ResourceInfo masterResourceInfo = _project.getResourceInfoRef(masterKey);
               String masterThumbnailImagePath  = _folderPath + File.separator + PrivServer.THUMBNAILS_DIR_NAME + 
                                                  File.separator + masterFileName;
               String masterCorrespondingFilePath = _folderPath + File.separator + 
                                                    masterResourceInfo.getFilename();
               File masterThumbnailFile = new File(masterThumbnailImagePath);
               File masterCorrespondingFile = new File(masterCorrespondingFilePath);
               if(!masterThumbnailFile.exists())
               {
                  System.out.println(methodName + "ERROR: Thumbnail path " + masterThumbnailImagePath + 
                     " apparently does not exist, but we thought it would.");
               }
               
               if(!masterCorrespondingFile.exists())
               {
                  System.out.println(methodName + "ERROR: Resource path " + masterCorrespondingFilePath + 
                     " apparently does not exist, but we thought it would.");
               }

               if(masterCorrespondingFile.lastModified() > masterThumbnailFile.lastModified())
               {
                  // The thumbnail is outdated, so delete it, and it should get regenerated in buildServerIdx()..
                  System.out.println(methodName + "Resource " + masterCorrespondingFilePath + " is newer than " +
                                     "corresponding thumbnail " + masterThumbnailImagePath + ". Delete thumbnail.");
                  if(masterThumbnailFile.delete())
                  {
                     System.out.println(methodName + "Successfully deleted thumbnail file " + masterThumbnailImagePath +
                        "; it should get regenerated in buildServerIdx");
                  }
                  else
                  {
                     System.out.println(methodName + "ERROR: Failed to delete thumbnail file " + masterThumbnailImagePath);
                  }
               }
            }
            
            catch(Throwable thr)
            {
               if(thr instanceof ItemNotFoundXcp)
               {
                  String masterThumbnailImagePath  = _folderPath + File.separator + PrivServer.THUMBNAILS_DIR_NAME + 
                                                     File.separator + masterFileName;
                  File masterThumbnailFile = new File(masterThumbnailImagePath);
                  if(masterThumbnailFile.delete())
                  {
                     System.out.println(methodName + "Successfully deleted orphaned thumbnail file " + masterThumbnailImagePath);
                  }
                  else
                  {
                     System.out.println(methodName + "Failed to delete orphaned thumbnail file " + masterThumbnailImagePath);
                  }
               }
               else
               {
                  thr.printStackTrace();
               }
            }
         }
      }
   }   
      
   /**
    * For each ResourceInfo, make sure that the resourceId, size fields and last-mod times are correct etc.
    * For folders, we fix the Id to be the id in the project and also correct the size fields etc.
    * For folders, we also optionally call reindex() on the sub-folder so that we process that
    * entire sub-hierarchy.
    *
    * Parameters:
    *    mappedFiles    : The Key-value pairs are a subset of those in the filesToMap Hashtable.
    *                     The Value of mappedFiles is the same as the Key.
    *    fileInfoMappings : Maps each File in mappedFiles to its corresponding ResourceInfo.
    */
   private void fixupResourceIdsInResourceInfos(Hashtable mappedFiles,
                                                Hashtable fileInfoMappings, boolean recurse)
   {
      Enumeration mfEnum = mappedFiles.elements();
      String methodName = "Reindexer::fri: ";

      // As we go around walking this loop, we want to examine
      // all current inhabitants of the ResourceInfoTable to make sure
      // that all the fields are legit.

      while(mfEnum.hasMoreElements())
      {
         // If the resourceId does not match the project we got from the idx file,
         // then fix ri.resourceId and away we go...

         File fi = (File)mfEnum.nextElement();
         ResourceInfo ri = (ResourceInfo)fileInfoMappings.get(fi);
         if(fi.isDirectory())
         {
            String subFolderName = canonicalFilename(fi.getName());
            String subFolderPath = ProjectManager.makePathname(_folderPath, subFolderName);
            Project subProject = getIndexCapableProject(subFolderPath);

            if(subProject == null)
            {
               System.out.println(methodName
                  + "\u0007ERROR: During re-indexing, "
                  + "could not create or read a valid Project from folder " + subFolderPath);

               // Remove this corrupted ResourceInfo so that it's not there next time!
               ri = (ResourceInfo)fileInfoMappings.remove(fi);
               mappedFiles.remove(fi);
               ProjectManager.removeResourceInfoFromProject(_project, ri);

               // Now notify the service api clients that a folder is gone!
               Hashtable args = new Hashtable();
               args.put("resource.info.key", ri);
               _privServer.notifyServiceResourceDeleted(
                  _project.getId(), ri.getResourceId(), args);
               continue;
            }

            else
            {
               System.out.println(methodName + "Examining RI " + ri.getResourceName() + " along with Project in "
                  + "subfolder \"" + subFolderPath + "\""
                  + " project.getId() == " + subProject.getId()
                  + " " + subProject.getResourceInfoRef().getResourceName());

               boolean idConflict = false;
               if(!ri.getResourceId().equals(subProject.getId()))
               {
                  _projectModified = true;
                  
                  System.out.println(methodName
                        + "(1). ResourceName "
                        + ri.getResourceName() + " has a resourceId == " + ri.getResourceId()
                        + " which is not equal to the sub project.idx's Id " + subProject.getId() + " "
                        + subProject.getResourceInfoRef().getResourceName());


                  System.out.println(methodName + "We want to insert ResourceInfo (" + ri.getResourceName()
                     + ") into the parent folder (" + _project.getResourceInfoRef().getResourceName() + ")");

                  // What if there is already a ResourceInfo for that subproject in the parent project?
                  // In that case, we should fix the subProjectId so that there is no conflict.

                  boolean existingProjectCollision = false;
                  try
                  {
                     ResourceInfo preExistingSubProjectRI = _project.getResourceInfoRef(subProject.getId());
                     System.out.println(methodName
                        + "But there is already a ResourceInfo for folder (" + preExistingSubProjectRI.getResourceName() + ")"
                        + " in the parent project whose project.idx file has an Id of "
                        + subProject.getId() + " " + subProject.getResourceInfoRef().getResourceName());

                     existingProjectCollision = true;
                     idConflict = true;
                  }

                  catch(ItemNotFoundXcp xx)
                  {
                     System.out.println(methodName
                        + "It is safe to use the existing resourceId found in the project.idx for " + ri.getResourceName()
                        + " (" + subProject.getId() + " " + subProject.getResourceInfoRef().getResourceName() + ")");
                  }

                  if(existingProjectCollision)
                  {
                     ObjectId newResourceId = new ObjectId();

                     System.out.println(methodName + "Due to this conflict, we will create a new ResourceId "
                        + newResourceId + " and we will assign it to the subProject and to the ResourceInfo "
                        + "(" + ri.getResourceName() + ") that we are attempting to add to the parent project.");

                     subProject.setIdToNewId(newResourceId);
                     subProject.getResourceInfoRef().setNewResourceId(newResourceId);
                  }

                  ProjectManager.removeResourceInfoFromProject(_project, ri);
                  ri.setNewResourceId(subProject.getId());
                  try
                  {
                     _project.addResourceInfoRef(ri);
                  }

                  catch(DuplicateElementXcp dup)
                  {
                     System.out.println(methodName + "ERROR! We supposedly already took care of any" + " \"existing resourceId\" conflicts, but we still got a DuplicateElementXcp!");
                     dup.printStackTrace();
                  }
               }

               // Re-index the sub-folder as well when recursing.
               if(recurse)
                  new Reindexer(subFolderPath, subProject, idConflict).reindex(recurse);
               else if(idConflict)
               {
                  try
                  {
                     ProjectManager.saveProject(subFolderPath, subProject, true);
                  }
                  catch(Exception xcp)
                  {
                     xcp.printStackTrace();
                  }
               }

               // Keep the folder's size field in sync with its sub-project.
               if(ri.getResourceSize() != subProject.getSize())
               {
                  System.out.println(methodName + "Changing the size field for "
                     + subFolderPath + " from " + ri.getResourceSize() + " to " + subProject.getSize());

                  ri.setResourceSize(subProject.getSize());
                  _projectModified = true;
               }
            }
         }

         else if((ri.getResourceSize() == -1)
            || (ri.getResourceSize() != fi.length()))
         {
            try
            {
               System.out.println(methodName + "\u0007Setting size of "
                                  + fi.getCanonicalPath() + " from " + ri.getResourceSize() + " to " + fi.length());
            }
            catch(Exception xcp)
            {}

            ri.setResourceSize(fi.length());
            _projectModified = true;
         }

         if(ri.getResourceId().equals(ri.getId()))
         {
            System.out.println(methodName + "\u0007ResourceInfo for " + ri.getResourceName()
               + " has ResourceId equal to its own Id == " + ri.getId());

            ProjectManager.removeResourceInfoFromProject(_project, ri);
            ri.setIdToNewId(new ObjectId());

            try
            {
               _project.addResourceInfoRef(ri);
            }
            catch(DuplicateElementXcp dup)
            {
               dup.printStackTrace();
            }

            _projectModified = true;
         }

         // Flag missing added/modified times so that the project gets saved.
         String newTimeStr = _sdf.format(new ExtDate());
         boolean nullTimeReported = false;
         if(ri.getTimeResourceAddedRef() == null)
         {
            _projectModified = true;
            try
            {
               System.out.println(methodName
                                  + "The \"ResourceAdded\" time on "
                                  + fi.getCanonicalPath() + " was null, so we set it to " + newTimeStr);
               nullTimeReported = true;
            }
            catch(Exception xcp)
            {}
         }

         if((ri.get("_timeResourceAdded") == null))
         {
            _projectModified = true;
            if(!nullTimeReported)
            {
               try
               {
                  System.out.println(methodName
                                     + "The \"ResourceAdded\" hashtable entry was empty in "
                                     + fi.getCanonicalPath() + " was null, so we set it to " + newTimeStr);
               }
               catch(Exception xcp)
               {}
            }
         }

         if(ri.getTimeResourceModifiedRef() == null)
         {
            _projectModified = true;
            try
            {
               System.out.println(methodName
                                  + "The \"ResourceModified\" time on "
                                  + fi.getCanonicalPath() + " was null, so we set it to " + newTimeStr);
               nullTimeReported = true;
            }
            catch(Exception xcp)
            {}
         }

         if((ri.get("_timeResourceModified") == null))
         {
            _projectModified = true;
            if(!nullTimeReported)
            {
               try
               {
                  System.out.println(methodName
                                     + "The \"ResourceModified\" hashtable entry was empty in "
                                     + fi.getCanonicalPath() + " was null, so we set it to " + newTimeStr);
               }
               catch(Exception xcp)
               {}
            }
         }

         // Fill in the creator from the local user info when a client id is configured.
         if((ri.getResourceCreator().equalsIgnoreCase("no creator")) && _clientIdKeyExists)
         {
            try
            {
               ri.setResourceCreator(UserInfo.getUserInfo(PrivServer.getAppSettings()).getName());
               _projectModified = true;
            }
            catch(Exception xcp)
            {
               xcp.printStackTrace();
            }
         }

         // Erase the stored thumbnail so that it gets recreated.
         String fiCanonicalPathname = null;
         String fiResourceMIMETypeInfo = ri.getResourceMIMETypeRef().toString();
         try
         {
            fiCanonicalPathname = fi.getCanonicalPath();
         }

         catch(Exception xcp)
         {
            xcp.printStackTrace();
         }

         if((ri.getThumbnail()) != null)
         {
            ri.setThumbnail(null);

            Hashtable args = new Hashtable();
            args.put("resource.info.key", ri);
            _privServer.notifyServiceResourceInfoChanged(
               _project.getId(), ri.getResourceId(), args);

            _projectModified = true;
            System.out.println(methodName + "Erasing thumbnail for " + fiResourceMIMETypeInfo + " " + fiCanonicalPathname);
         }
      }
   }


   /**
    * Returns the project object associated with a folder, opening or creating
    * it as needed.
    */
   private Project getIndexCapableProject(String folderPath)
   {
      return openProject(folderPath);
   }


   /**
    * Helper method for converting the cmap resources of the project
    * in this folder to zip format if they are not zipped yet.
    */
   private void zipUnzippedCmaps()
   {
      String methodName = "Reindexer::zipUnzippedCmaps: ";
      Enumeration projectResources = _project.getResourceInfoRefs();
      long startTime = System.currentTimeMillis();
      
      System.out.print(methodName + "START");
      while(projectResources.hasMoreElements())
      {
         ResourceInfo ri = (ResourceInfo)projectResources.nextElement();
         if(((ri.getResourceMIMETypeRef()).getMajorType()).equals("x-cmap"))
         {
            String cmapFilename = ProjectManager.makePathname(_folderPath, ri.getFilename());
            if(!ProjectManager.inZipFormat(cmapFilename))
            {
               System.out.println(methodName + "Zipping up " + cmapFilename);
               ProjectManager.convertFileToZipFormat("cmap", cmapFilename);
            }
         }
      }
      
      long endTime = System.currentTimeMillis();
      long elapsed = (endTime - startTime);
      
      System.out.println(" END " + elapsed);
      ProjectManager._totalTimeUnzipping += elapsed;
   }


   /**
    * If there are any alias resources whose target info is lacking a resourceName
    * or a resourceMIMEType field, then fill those in.
    */
   private void fixAliasResources()
   {
      String methodName = "Reindexer::fixAliasResources: ";
      
      Enumeration resourceInfoRefs = _project.getResourceInfoRefs();
      while(resourceInfoRefs.hasMoreElements())
      {
         ResourceInfo ri = (ResourceInfo)resourceInfoRefs.nextElement();
         if(((ri.getResourceMIMETypeRef()).getMajorType()).equals("x-nlk-alias"))
         {
            // The RI should carry the alias target's name and MIME type.
            if(ri.get(ResourceInfo.ALIAS_TARGET_NAME_KEY) == null)
            {
               System.out.println(methodName + "Setting the resourceName "
                  + ri.getResourceName() + " in the alias.");

               ri.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, ri.getResourceName());
               _projectModified = true;
            }
            if(ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY) == null)
            {
               System.out.println(methodName
                  + "Setting the resourceMIMEType " + ri.getResourceMIMETypeRef()
                  + " in the alias.");

               ri.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, ri.getResourceMIMETypeRef());
               _projectModified = true;
            }
         }
      }
   }

   
   /**
    * <pre>
    * If there are pre-existing old-style ProjectAclInfos 
    * then remove "write" permissions and grant "modify_delete_folder",
    * "add_modify_delete_resources" and "add_folder" permissions. 
    * </pre>
    */
   private void fixOldProjectAclInfos()
   {
      String methodName = "Reindexer::fixOldProjectAclInfos: ";
      
      ProjectAclInfo pai = _project.getProjectAclInfo();
      Hashtable entriesWithWrite = pai.getAllEntriesContainingPermission("write");
      
      if(entriesWithWrite.size() > 0)
      {
         Enumeration personNames = entriesWithWrite.keys();
         while(personNames.hasMoreElements())
         {
            String personName = (String)personNames.nextElement();
            Vector permissions = (Vector)entriesWithWrite.get(personName);
            int writeIndex = -1;

            for(int i = 0; i < permissions.size(); i++)
            {
               if(((String)permissions.elementAt(i)).equalsIgnoreCase("write"))
               {
                  writeIndex = i;
                  break;
               }
            }

            if(writeIndex >= 0)
            {
               permissions.removeElementAt(writeIndex);

               // Replace "write" with the new-style permissions.
               permissions.addElement("modify_delete_folder");
               permissions.addElement("add_modify_delete_resources");
               permissions.addElement("add_folder");

               // Now store the new permissions in the ProjectAclInfo and then
               // set it back into the project.
               pai.setPermissionsForEntry(personName, permissions);
               _project.setProjectAclInfo(pai);
               System.out.println(methodName + "PROJECT_MODIFIED: CHANGED THE ProjectAclInfo. It was probably an old one.");
               _projectModified = true;
            }
         }
      }
   }
   /**
    * Debugging aid for printing the list of all ResourceInfos referenced in the project.
    */
   private void printProjectResourceInfos()
   {
      String methodName = "Reindexer::printProjectResourceInfos: ";
      Enumeration projectResources = _project.getResourceInfoRefs();
      if(projectResources.hasMoreElements())
      {
         System.out.println(methodName + "Here is the list of ResourceInfos:");
         while(projectResources.hasMoreElements())
         {
            ResourceInfo ri = (ResourceInfo)projectResources.nextElement();
            System.out.println(canonicalForm(ri)
               + "<" + ProjectManager.makePathname(_folderPath, ri.getFilename()) + ">");
         }
      }
      else
         System.out.println(methodName
                            + "There are no ResourceInfos in the Project in folder " + TextUtils.quote(_folderPath));
   }

   /**
    * Debugging aid for printing the list of indexable File objects in the folder.
    */
   private void printIndexableFiles(Hashtable filesToMap)
   {
      String methodName = "Reindexer::printIndexableFiles: ";
      Enumeration indexableFiles = filesToMap.elements();
      if(indexableFiles.hasMoreElements())
      {
         System.out.println(methodName + "Here is the list of indexable Files:");
         while(indexableFiles.hasMoreElements())
         {
            File fi = (File)indexableFiles.nextElement();
            System.out.println(canonicalForm(fi) + "<" + ProjectManager.makePathname(_folderPath, canonicalFilename(fi.getName())) + ">");
         }
      }
      else
         System.out.println(methodName + "There are no indexable Files in folder " + TextUtils.quote(_folderPath));
   }

   /**
    * Debugging aid for printing the list of indexable ResourceInfos that could
    * be potentially mapped to some corresponding file on the system.
    */
   private void printMappedResourceInfos(Hashtable infosToMap)
   {
      String methodName = "Reindexer::printMappedResourceInfos: ";
      Enumeration projectResources = infosToMap.elements();
      if(projectResources.hasMoreElements())
      {
         System.out.println(methodName + "Here is the list of indexable ResourceInfos:");
         while(projectResources.hasMoreElements())
         {
            ResourceInfo ri = (ResourceInfo)projectResources.nextElement();
            System.out.println(canonicalForm(ri) + "<" + ProjectManager.makePathname(_folderPath, ri.getFilename()) + ">");
         }
      }
      else
         System.out.println(methodName + "There are no ResourceInfos in the Project in folder " + TextUtils.quote(_folderPath));
   }

   /**
    * Returns the canonical form of the filename, with composed accents.
    */
   public String canonicalFilename(String oldFilename)
   {
      String newCanonicalFilename = AccentComposer.composeAccents(oldFilename);
      return newCanonicalFilename;
   }


   /**
    * Returns a String of the form <your_resource_name><mimetype> suitable
    * for key map mappings.
    */
   public String canonicalForm(File fi)
   {
      String resourceName = null;
      String resourceMIMEType = null;
      MIMEType fiMIMEType = null;
      String canonicalFileName = canonicalFilename(fi.getName());
      fiMIMEType = MIMETypeFileInfoMapper.getMIMETypeThorough(fi);

      if(fi.isDirectory())
         resourceMIMEType = "x-nlk-project/x-binary||x-nlk-project/x-nlk-knowledgemodel";
      else if(fiMIMEType != null)
      {
         resourceMIMEType = fiMIMEType.toString();

         // The mp4 family shares a single key.
         if(resourceMIMEType.equalsIgnoreCase("audio/mp4") ||
            resourceMIMEType.equalsIgnoreCase("video/mp4")||
            resourceMIMEType.equalsIgnoreCase("video/x-m4v"))
         {
            resourceMIMEType = "video/mp4||audio/mp4||video/x-m4v";
         }

      }
      else
         resourceMIMEType = "x-unknown/x-unknown";

      resourceName = MIMETypeFileInfoMapper.getResourceName(canonicalFileName, fiMIMEType);
      return "<" + resourceName + ">" + "<" + resourceMIMEType + ">";
   }

   /**
    * Returns a String of the form <your_resource_name><mimetype> suitable
    * for key map mappings.
    */
   public String canonicalForm(ResourceInfo ri)
   {
      String tempResourceMIMEType = ri.getResourceMIMETypeRef().toString();
      String resourceName = ri.getResourceName();

      String resourceMIMEType = tempResourceMIMEType;
      if(tempResourceMIMEType.equalsIgnoreCase("x-nlk-project/x-binary") ||
         tempResourceMIMEType.equalsIgnoreCase("x-nlk-project/x-nlk-knowledgemodel"))
      {
         resourceMIMEType = "x-nlk-project/x-binary||x-nlk-project/x-nlk-knowledgemodel";
      }
      else if(tempResourceMIMEType.equalsIgnoreCase("audio/mp4") ||
              tempResourceMIMEType.equalsIgnoreCase("video/mp4")||
              tempResourceMIMEType.equalsIgnoreCase("video/x-m4v"))
      {
         resourceMIMEType = "video/mp4||audio/mp4||video/x-m4v";
      }
      return "<" + resourceName + ">" + "<" + resourceMIMEType + ">";
   }

   /**
    * Parameters:
    *    indexableResourceInfos: A Hashtable containing the ResourceInfos to map into files,
    *       keyed by canonicalForm(ResourceInfo).
    *    filesToMap: A Hashtable containing all file objects in the folder representing candidates
    *       for insertion into a project, keyed by canonicalForm(File).
    *    mappedFiles: Receives the matched Files; the Value is the same as the Key.
    *    resourceInfoMappings: Receives each matched File mapped to its ResourceInfo.
    *
    * Matches ResourceInfos to File objects by their canonical keys. Matched entries are
    * removed from indexableResourceInfos and filesToMap, and the filename field of each
    * matched ResourceInfo is corrected if needed.
    */
   private void matchResourceInfosToFiles(Hashtable indexableResourceInfos,
                                          Hashtable filesToMap, Hashtable mappedFiles, Hashtable resourceInfoMappings)
   {
      Enumeration indexableResourceInfoKeys = indexableResourceInfos.keys();
      String methodName = "Reindexer::matchResourceInfosToFiles: ";

      // Walk through list of ResourceInfos and attempt to find a matching File.
      // Both the ResourceInfos and the File objects are entered into
      // their tables using the same canonical <name><mimetype> form as a key.

      while(indexableResourceInfoKeys.hasMoreElements())
      {
         String currentResourceInfoKey = (String)indexableResourceInfoKeys.nextElement();

         File currentFileObject = (File)filesToMap.remove(currentResourceInfoKey);

         if(currentFileObject != null)
         {
            mappedFiles.put(currentFileObject, currentFileObject);

            ResourceInfo currentResourceInfo = (ResourceInfo)indexableResourceInfos.remove(currentResourceInfoKey);
            resourceInfoMappings.put(currentFileObject, currentResourceInfo);

            if((currentResourceInfo.getFilename() == null)
               || (!(currentResourceInfo.getFilename().equals(currentFileObject.getName()))))
            {
               String newCanonicalFilename = canonicalFilename(currentFileObject.getName());

               System.out.println(methodName + "PROJECT_MODIFIED: Updating the filename field to " + newCanonicalFilename);
               _projectModified = true;
               currentResourceInfo.setFilename(newCanonicalFilename);
            }
         }
         else
            System.out.println(methodName + "RI Key " + currentResourceInfoKey + " did not map to any existing File object in folder " + _folderPath);
      }
   }


   /**
    * Attempts to remove each of the RIs in the list from the project and
    * notifies the service clients of every removal.
    * <P><PRE>
    * Parameters:
    *    ris: A Hashtable containing the ResourceInfos that did not map to any file.
    * </PRE>
    */
   public void removeUnmappedResourceInfos(Hashtable ris)
   {
      Enumeration unmappedResourceInfos = ris.elements();
      String methodName = "Reindexer::removeUnmappedResourceInfos: ";

      while(unmappedResourceInfos.hasMoreElements())
      {
         ResourceInfo unmappedRI = (ResourceInfo)unmappedResourceInfos.nextElement();
         try
         {
            if(ProjectManager.removeResourceInfoFromProject(_project, unmappedRI) == true)
            {
               System.out.println(methodName + "PROJECT_MODIFIED: Removing orphaned ResourceInfo " + canonicalForm(unmappedRI));

               _projectModified = true;

               // Now notify the service api clients that a resource has gone away.
               {
                  Hashtable args = new Hashtable();
                  args.put("resource.info.key", unmappedRI);
                  ResourceReference removedRsrcRef = new ResourceReference(
                     _privServer.getServerId(), _project.getId(), unmappedRI.getResourceId());

                  String prunedPathname = _folderPath + File.separator + unmappedRI.getFilename();
                  prunedPathname = prunedPathname.substring(_privServer.getRootFolderPath().length());
                  args.put("logical.operation.info",
                     new LogicalOperationInfo("delete",
                        "local",
                        removedRsrcRef,
                        prunedPathname,
                        null,
                        null));

                  _privServer.notifyServiceResourceDeleted(
                     _project.getId(), unmappedRI.getResourceId(), args);
               }
            }
         }
         
         catch(Throwable xcp)
         {
            xcp.printStackTrace();
         }
      }
   }


   /**
    * Parameters:
    *    filesToMap: A Hashtable containing the file objects in the folder that did not
    *       map to any ResourceInfo.
    *    mappedFiles: Receives each newly added File; the Value is the same as the Key.
    *    resourceInfoMappings: Receives each newly added File mapped to its new ResourceInfo.
    *
    * Inserts the unmapped Files into the project.
    */
   public void addNewResourceInfosForRemainingFiles(Hashtable filesToMap,
                                                    Hashtable mappedFiles, Hashtable resourceInfoMappings)
   {
      String methodName = "Reindexer::addNewResourceInfosForRemainingFiles : ";
      Enumeration unmappedFileNames = filesToMap.elements();

      while(unmappedFileNames.hasMoreElements())
      {
         File unmappedFile = (File)unmappedFileNames.nextElement();
         String resourceName = unmappedFile.getName();

         String fileName = null;
         try
         {
            fileName = unmappedFile.getCanonicalPath();
         }
         catch(Exception xcp)
         {
            xcp.printStackTrace();
            fileName = _folderPath + File.separator + resourceName;
         }

         MIMEType resourceMIMEType = MIMETypeFileInfoMapper.getMIMETypeThorough(unmappedFile);
         if(resourceMIMEType == null)
         {
            System.out.println(methodName + "Could not determine the MIME type of " + fileName + ", so it is not added.");
            continue;
         }
         String finalResourceName = MIMETypeFileInfoMapper.getResourceName(resourceName, resourceMIMEType);
         ResourceInfo ri = null;

         // An alias file holds a serialized Resource; reuse a copy of its ResourceInfo.

         if(resourceMIMEType.getMajorType().equals("x-nlk-alias"))
         {
            ObjectInputStream ois = null;
            try
            {
               ois = new ObjectInputStream(new FileInputStream(fileName));
               ois.setObjectInputFilter(SerializingObjectDefroster.STORED_CLASSES);
               Resource rsrc = (Resource)(ois.readObject());
               ResourceInfo newResourceInfoForAliasTarget = (ResourceInfo)(rsrc.getResourceInfoRef()).clone();
               ri = newResourceInfoForAliasTarget;
               System.out.println(methodName + "Cloning ResourceInfo out of AliasResource "
                  + fileName + " and adding it to the container Project.");
            }
            catch(Throwable xcp)
            {
               System.out.println(methodName + "Could not resolve alias resource "
                  + fileName + " into a java object of type nlk.base.Resource.");

               xcp.printStackTrace();
            }
            finally
            {
               try
               {
                  ois.close();
               }

               catch(Exception xcp)
               {
                  // Ignored; a plain ResourceInfo is created below if the alias could not be read.
               }
            }

         }

         if(ri == null)
         {
            ri = new ResourceInfo(finalResourceName, resourceName,
               "", "", "No creator",
               resourceMIMEType);
         }

         try
         {
            _project.addResourceInfoRef(ri);
            mappedFiles.put(unmappedFile, unmappedFile);
            resourceInfoMappings.put(unmappedFile, ri);

            System.out.println(methodName + "PROJECT_MODIFIED: Adding new ResourceInfo " + canonicalForm(ri));
            _projectModified = true;
            {
               LogicalOperationInfo loi = new LogicalOperationInfo();
               loi._operation = "add";
               loi._origin = "local";

               // Use the path relative to the root folder when possible.
               try
               {
                  loi._dstResourcePath = unmappedFile.getPath().substring(
                     _privServer.getRootFolderPath().length());
               }
               catch(Exception xcp)
               {
                  loi._dstResourcePath = unmappedFile.getPath();
               }

               Hashtable args = new Hashtable();
               args.put("logical.operation.info", loi);
               _privServer.notifyServiceResourceAdded(
                  _project.getId(), ri.getResourceId(), args);
            }
         }
         catch(DuplicateElementXcp xcp)
         {
            // The notify method is not called, so there are no further side effects.
            xcp.printStackTrace();
         }
      }
   }


   /**
    * Parameters:
    *    filesToMap: A Hashtable containing all file objects in the folder representing candidates
    *    for insertion into a project, keyed by canonicalForm(File).
    * Non-destructively adds FIs for this folder into the hashtable.
    * It is important that we skip any FIs beginning with a "." in their filenames
    */
   public void buildListOfIndexableFiles(Hashtable filesToMap)
   {
      String methodName = "Reindexer::buildListOfIndexableFiles: ";

      String candidateFileNameList[] = (new File(_folderPath)).list();

      for(int j = 0; j < candidateFileNameList.length; j++)
      {
         String currentFileName = candidateFileNameList[j];

         String currentResourceInfoKey = null;
         String canonicalFileName =  AccentComposer.composeAccents(currentFileName);
         
         if((canonicalFileName == null) || (canonicalFileName.equals(""))
            || (canonicalFileName.charAt(0) == '.')
            || (canonicalFileName.charAt(0) == ' ')
            || (canonicalFileName.equalsIgnoreCase("project.idx")))
         {
            // Skip over any zero length filename, any filenames beginning with a '.'
            // or a space, and the project file itself.
            continue;
         }
         String candidateFilePath = ProjectManager.makePathname(_folderPath, canonicalFileName);
         File currentFileObject = new File(candidateFilePath);
         if(!currentFileObject.isHidden())
         {
            currentResourceInfoKey = canonicalForm(currentFileObject);
            if(filesToMap.get(currentResourceInfoKey) == null)
            {
               filesToMap.put(currentResourceInfoKey, currentFileObject);
            }
            else
            {
               String problemFN = ((File)(filesToMap.get(currentResourceInfoKey))).getName();
               if(canonicalFileName.equals(problemFN))
               {
                  System.out
                     .println(methodName
                        + "BUG: already put filename " + problemFN + " into our filesToMap hashtable.\n"
                        + "We shouldn't be finding it again!");
               }
               System.out.println(methodName
                  + "Warning: both files " + problemFN + " and " + canonicalFileName
                  + " appear to want to use the exact same value of MIMEType "
                  + " for their ResourceInfo.\n"
                  + "Namely " + currentResourceInfoKey + ". We will map " + problemFN + " but not " + canonicalFileName);
            }
         }
      }
   }

   /**
    * Walks the project's ResourceInfos to get the set of all ResourceInfos that
    * represent candidates for "matchability". ResourceInfos whose key differs from
    * their resourceId are fixed, and ResourceInfos with unreasonable names are removed.
    */
   public void buildListOfIndexableResourceInfos(Hashtable ris)
   {
      Enumeration allResourceInfos = _project.getResourceInfoRefs();
      Enumeration allResourceInfoKeys = _project.getResourceInfoKeys();
      String methodName = "Reindexer::buildListOfIndexableResourceInfos: ";

      while(allResourceInfos.hasMoreElements())
      {
         ResourceInfo currentResourceInfo = (ResourceInfo)allResourceInfos.nextElement();

         // The key under which the project stores a ResourceInfo should equal its resourceId.

         String currentResourceInfoKey = (String)allResourceInfoKeys.nextElement();
         String getId = currentResourceInfo.getResourceId().toString();

         if(!currentResourceInfoKey.equals(getId))
         {
            System.out.println(methodName + "\u0007ResourceInfo "
               + canonicalForm(currentResourceInfo) + " has a key which is "
               + currentResourceInfoKey + " but its getResourceId() method returned " + getId);

            System.out.println(methodName + "See if there is an existing ResourceInfo"
               + " using that resourceId as its key.");

            ResourceInfo masterRI = null;
            try
            {
               masterRI = _project.getResourceInfoRef(currentResourceInfo.getResourceId());
            }

            catch(ItemNotFoundXcp xxx)
            {
               // No ResourceInfo uses that resourceId as its key.
            }

            if(masterRI == null)
            {
               System.out.println(methodName
                  + "Since no conflicting ResourceInfo exists using resourceId"
                  + getId + " as its key, we'll remove " + canonicalForm(currentResourceInfo)
                  + " using " + currentResourceInfoKey + " and re-insert it using " + getId);

               try
               {  
                  _project.removeResourceInfo(new ObjectId(currentResourceInfoKey));
                  _project.addResourceInfoRef(currentResourceInfo);
               }

               catch(Exception xxx)
               {
                  xxx.printStackTrace();

                  System.out.println(methodName
                     + "Certainly didn't expect to get"
                     + " any exceptions trying to remove or re-add the ResourceInfo!");
               }
            }

            else
            {
               currentResourceInfo.setNewResourceId(new ObjectId(currentResourceInfoKey));

               System.out.println(methodName
                  + "Since there already exists a ResourceInfo using resourceId " + getId
                  + " as its key," + " we fixed this so that the key is still " + currentResourceInfoKey
                  + " and getResourceId() now also returns" + " the same thing, " + currentResourceInfo.getResourceId());
            }

            System.out.println(methodName + "Will try to remove "
               + canonicalForm(currentResourceInfo) + " from the project so that we could re-insert it"
               + " with its resourceId as the key.");

            _projectModified = true;
         }

         String fileName = currentResourceInfo.getResourceName();
         if((fileName == null) || (fileName.equals("")) || (fileName.charAt(0) == '.'))
         {
            if(ProjectManager.removeResourceInfoFromProject(_project, currentResourceInfo) == true)
            {
               System.out.println(methodName + "PROJECT_MODIFIED: Removing unreasonable ResourceInfo " + canonicalForm(currentResourceInfo));

               _projectModified = true;

               // Now notify the service api clients that the resource is gone!
               {
                  Hashtable args = new Hashtable();
                  args.put("resource.info.key", currentResourceInfo);
                  _privServer.notifyServiceResourceDeleted(
                     _project.getId(), currentResourceInfo.getResourceId(), args);
               }
            }
         }
         else
            ris.put(canonicalForm(currentResourceInfo), currentResourceInfo);
      }
   }



   /**
    * Helper method for getIndexCapableProject. Opens the folder's project, falling
    * back to the backup project file, and creates an empty project if neither works.
    */
   private Project openProject(String indexableFolderPathName)
   {
      Project openedProject = null;

      String methodName = "Reindexer::openProject: ";
      String projectPathname = ProjectManager.makeProjectPath(indexableFolderPathName);
      File foProjectPath = new File(projectPathname);
      String tempProjectPathName = ProjectManager.makeTmpProjectPath(indexableFolderPathName);

      File foTempProjectPathname = new File(tempProjectPathName);
      if(!(foProjectPath.exists()))
      {
         System.out.println(methodName + projectPathname
                            + " apparently doesn't exist. But maybe there is a .project.idx file here.");

         if(foTempProjectPathname.exists())
         {
            System.out.println(methodName + "Backup file " + tempProjectPathName + " does exist. Trying to defrost it.");
            try
            {
               // Defrost the backup and, if that works, move it into place.
               openedProject = ProjectManager.defrostProjectFromPath(tempProjectPathName);
               
               System.out.println(methodName + "Succeeded in defrosting backup file " + tempProjectPathName + ". Trying to rename it to project.idx");
               if(foTempProjectPathname.renameTo(foProjectPath))
                  System.out.println(methodName + "Succeeded in renaming .project.idx to " + projectPathname);
               else
                  System.out.println(methodName + "Failed to rename .project.idx to " + projectPathname);
            }
            
            catch(Throwable xcp)
            {
               System.out.println(methodName + "Failed to defrost the backup file " + tempProjectPathName + ". Exception == " + xcp);
            }
         }
         else
            System.out.println(methodName + "There is no backup file " + tempProjectPathName + " either.");
      }

      if(foProjectPath.exists())
      {
         try
         {
            openedProject = ProjectManager.defrostProject(indexableFolderPathName);
         }
         catch(Exception xcp)
         {
            System.out.println(methodName + "Could not defrost project " + projectPathname + ", even though it exists. Exception == " + xcp);
            xcp.printStackTrace();
         }
      }

      if(openedProject == null)
      {
         try
         {
            System.out.println(methodName + "Will try to create a new project at " + TextUtils.quote(indexableFolderPathName));
            openedProject = ProjectManager.createEmptyProject(indexableFolderPathName);
            System.out.println(methodName + "And that apparently worked. Its project.getId() returns " + openedProject.getId());
         }
         catch(Exception xcp)
         {
            System.out.println(methodName
                               + "Could not create an empty project. Check available disk space and check permissions in folder " + TextUtils.quote(indexableFolderPathName));
         }
      }
      return openedProject;
   }

   public Project getProject()
   {
      return _project;
   }

   public boolean modified()
   {
      return _projectModified;
   }

   public String getFolderPath()
   {
      return _folderPath;
   }

   private static SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
   private boolean _succeeded = false;
   private boolean _projectModified = false;

   private Project _project;
   private String _folderPath;
   private static PrivServer _privServer = PrivServer.getPrivServer();
   private static boolean _clientIdKeyExists = (PrivServer.getAppSettings() != null)
      && (PrivServer.getAppSettings().get("client.id") != null);
   private static boolean _eraseThumbnails = PrivServer.getPrivServer().eraseThumbnails();

   /**
    * Recursively reindexes the folder given as the first argument.
    */
   public static void main(String[] argv) throws Exception
   {
      if(argv.length < 1)
         System.exit(0);

      Reindexer  idx = new Reindexer(argv[0], null);
      idx.reindex(true);
   }
}
