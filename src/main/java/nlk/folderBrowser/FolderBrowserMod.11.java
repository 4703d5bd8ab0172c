package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import javax.swing.JOptionPane;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.importResource.URLDialog;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.HomeFoldersHelper;

/**
 * Module that handles actions of the folder browser window. It edits properties of places and
 * resources through _fbHelper and shows progress and errors with strings from _i18N.
 */
public class FolderBrowserMod implements Module
{
  private HomeFoldersHelper _homeFoldersHelper;
  private Core _core;
  private FolderBrowserMod _thisModule;
  protected FBHelper _fbHelper = null;
  protected FolderBrowserWnd _folderBrowserWnd;
  protected SelectedNodeInfo _selectedNodeInfo;
  private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
  private CMapSettings _cmapSettings;

  /**
   * Opens the properties dialog for the selected node and saves the changes. A place edits its
   * project ACL, and a resource takes the branch for its MIME type: URL, project, cmap, alias or
   * any other. Each save step reports its own failure and the method continues.
   */
  public void handleEditProperties(BaseEvt baseEvt) throws Exception
  {
    ViewNode selectedNode = getViewNode(_selectedNodeInfo._viewNodeId);
    CoreProgressDialog progressDlg = null;
    try
    {
      if (selectedNode instanceof PlaceNode)
      {
        // No place info means there is nothing to edit, so the method returns quietly without any
        // dialog.
        PlaceInfo placeInfo = getPlaceInfoNoXcp( (PlaceNode) selectedNode, null);
        if (placeInfo == null)
        {
          return;
        }

        ResourceInfo rootFolderInfo = placeInfo.getRootFolderInfo();
        PlacePropertiesDialog placePropertiesDlg = new PlacePropertiesDialog(
            placeInfo.getServerInfoRef().getServerName(),
            placeInfo.getServerInfoRef().getDescription(),
            placeInfo.getServerInfoRef().getHostName(),
            placeInfo.getServerInfoRef().getPortNumber(),
            placeInfo.getServerInfoRef().getServerURL(),
            placeInfo.getServerInfoRef().getServerVersion(),
            new Date(placeInfo.getServerInfoRef().getDateOfReg()),
            placeInfo.getServerInfoRef().getServerNews(),
            rootFolderInfo.getCachedServerId(),
            rootFolderInfo.getResourceId(),
            new FolderFetcher(_core, _thisModule), //folderFetcher
            _folderBrowserWnd);
        placePropertiesDlg.centerOnScreen();

        // Only result 1 goes on to save. Any other result leaves the place unchanged.
        if (placePropertiesDlg.showDlg() == 1)
        {
          PlacePropertiesDialog.Properties inputs = placePropertiesDlg.getInput();
          // The ACL is sent only when the dialog returns one and it differs from the original, so
          // an untouched ACL causes no server call.
          if ( (inputs._projectAclInfo != null) &&
              !inputs._origProjectAclInfo.equals(inputs._projectAclInfo))
          {
            progressDlg = new CoreProgressDialog(
                _i18N.getString("setResourceInfoTitle"),
                _i18N.getString("setResourceInfoText", new String[]
                                { placeInfo.getServerInfoRef().getServerName()}),
                _i18N.getString("setProjectACL"), 1, _folderBrowserWnd, true);
            progressDlg.showDialog(1, true, 1);
            // Runs before the server call and outside its try, so the account manager is updated
            // even if setProjectAclInfo fails.
            updateAccountManagerInfo(inputs._origProjectAclInfo,
                                     inputs._projectAclInfo);
            try
            {
              _fbHelper.setProjectAclInfo(inputs._projectAclInfo,
                                          rootFolderInfo.getCachedServerId(),
                                          rootFolderInfo.getResourceId(),
                                          "guest", "guest", null);
              progressDlg.dispose();
            }
            catch (Exception ex)
            {
              progressDlg.dispose();
              _fbHelper.showException(_i18N.getString("setProjectACLErrorTitle"),
                                  _i18N.getString("setProjectACLErrorText",
                  new String[]
                  {placeInfo.getServerInfoRef().getServerName()}), ex, false);
            }

          }
        }
      }
      else
      {
        // Edits go to this clone, not to the selection's own info object. A cancelled or failed
        // edit therefore leaves the selection's values as they were.
        ResourceInfo resourceInfo = (ResourceInfo) _selectedNodeInfo._resourceInfo.
            clone();

        // Built from the name before any edits. Progress and error texts in the project, cmap,
        // alias and default branches therefore show the old name, while the URL branch's error
        // texts rebuild the name after renaming.
        String fullName = resourceInfo.getResourceName() +
            Mapper.getFileExtension(resourceInfo.getResourceMIMETypeRef());

        if (resourceInfo.getResourceMIMETypeRef().equals(new MIMEType("text",
            "x-url")))
        { //it's a url
          CoreProgressDialog gettingURLProgressDialog = new CoreProgressDialog(
              _i18N.getString("gettingURLTitle"),
              _i18N.getString("gettingURLText", new String[]
                              {resourceInfo.getResourceName()}), "", 1,
              _folderBrowserWnd, true);
          gettingURLProgressDialog.showDialog(1, true, 1);
          String url = null;
          try
          {
            // The URL lives in the resource content, not in its info, so it is fetched separately
            // before the dialog opens.
            url = _fbHelper.getURLInURLResource(resourceInfo.getCachedServerId(),
                                            resourceInfo.getCachedProjectId(),
                                            resourceInfo.getResourceId());
            gettingURLProgressDialog.dispose();
          }
          catch (Exception ex)
          {
            // The progress dialog is closed before the error appears. A fetch failure ends the
            // edit without opening the URL dialog.
            gettingURLProgressDialog.dispose();
            _fbHelper.showException(_i18N.getString("gettingURLErrorTitle"),
                                _i18N.getString("gettingURLErrorText", new String[]
                                                { resourceInfo.getResourceName()}),
                                ex, false);
            return;
          }
          if (url == null)
          {
            CoreOptionPane.showMessage(_folderBrowserWnd,
                                       _i18N.getString("missingURLTitle"),
                                       _i18N.getString("missingURLText", new String[]
                                                       {resourceInfo.getResourceName()}),
                                       0);
            // A missing URL becomes "" so the dialog gets a string and newURL.equals(url) below
            // cannot see null. Any URL the user types then counts as a change.
            url = "";
          }

          Vector keywords = resourceInfo.getKeywords();
          URLDialog urlDlg = new URLDialog(resourceInfo.getResourceName(), url,
                                           resourceInfo.getResourceDescription(),
                                           keywords, resourceInfo.getResourceCreator(),
                                           resourceInfo.getTimeResourceAddedRef(),
                                           resourceInfo.getTimeResourceModifiedRef(),
                                           _folderBrowserWnd);
          urlDlg.setTitle(_i18N.getString("editURL"));
          urlDlg.setModal(true);
          SysUtils.centerDialog(urlDlg);
          // A cancel returns before anything is changed or sent.
          if (urlDlg.showDlg() != URLDialog.OK_SELECTED)
          { //user cancelled
            return;
          }
          String urlTitle = urlDlg.getURLTitle();
          String newURL = urlDlg.getURL();
          String newDesc = urlDlg.getDescription();
          Vector newKeywords = urlDlg.getKeywords();
          MIMEType mimeType = urlDlg.getMIMEType();
          MIMEType urlResourceMIMEType = new MIMEType("text", "x-url");
          // A change of MIME type alone counts as a change. If the type is switched away from
          // text/x-url, only the info is saved and the new URL is ignored.
          if ( (urlTitle.equals(resourceInfo.getResourceName())) &&
              (newDesc.equals(resourceInfo.getResourceDescription())) &&
              (mimeType.equals(urlResourceMIMEType)) &&
              (newURL.equals(url)) &&
              (newKeywords.equals(keywords)))
          { //nothing changed
            return;
          }

          resourceInfo.setResourceName(urlTitle);
          resourceInfo.setResourceMIMETypeRef(mimeType);
          resourceInfo.setResourceDescription(newDesc);
          resourceInfo.setKeywords(newKeywords);

          progressDlg = new CoreProgressDialog(_i18N.getString(
              "setResourceInfoTitle"),
                                               _i18N.getString(
              "setResourceInfoText", new String[]
              {
                               fullName}), "", 1, _folderBrowserWnd, true);
          progressDlg.showDialog(1, true, 1);

          try
          {
            // The info is saved before the URL content. If saveResource then fails, the renamed
            // info stays on the server with the old URL.
            _fbHelper.setResourceInfo(resourceInfo);

            if ( (mimeType.equals(urlResourceMIMEType)) &&
                (!newURL.equals(url)))
            { //save the new URL
              // The new URL is saved as the resource content through the file from
              // createAliasURLFile. This happens only when the type is still text/x-url and the
              // URL differs.
              File urlFile = _fbHelper.createAliasURLFile(newURL);
              _fbHelper.saveResource(resourceInfo.getCachedServerId(),
                                 resourceInfo.getCachedProjectId(),
                                 resourceInfo, SysUtils.toURL(urlFile), true,
                                 null, "", false);
            }
            progressDlg.dispose();

          }
          catch (Exception ex)
          {
            progressDlg.dispose();
            // ResioXcp code 37 gets the duplicate-name message with the new name. Every other
            // failure goes through showException.
            if (ex instanceof ResioXcp &&
                (((ResioXcp) ex).getCode() == 37))
            {
              CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("renameDuplicateTitle"),_i18N.getString("renameDuplicateResourceText", new String[]{resourceInfo.getResourceName() +
                  Mapper.getFileExtension(resourceInfo.getResourceMIMETypeRef())}), 2);
            }
            else
            {
              _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"),
                                  _i18N.getString("setResourceInfoErrorText",
                  new String[] {resourceInfo.getResourceName() +
                  Mapper.getFileExtension(resourceInfo.getResourceMIMETypeRef())}), ex, false);
            }
          }
          // The URL branch ends here so none of the other type branches run.
          return;
        }
        else if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
        {
          // Read before any setter runs, so it still holds the stored root map when compared with
          // the dialog's choice.
          ResourceReference origRootMapRef = (ResourceReference) resourceInfo.get("rootMapRef");
          ResourceReference mapKMRef = new ResourceReference(resourceInfo.getCachedServerId(),
              resourceInfo.getCachedProjectId(), resourceInfo.getResourceId());
          // Captured before the dialog so a toggle can be detected. setUserHomeFolder runs only
          // when the value actually changes.
          boolean isHomeFolder = _homeFoldersHelper.isHomeFolder(resourceInfo.getCachedServerId(), resourceInfo.getResourceId());
          EditLinkDialog editDlg = new EditLinkDialog(
              resourceInfo.getResourceName(),
              resourceInfo.getResourceMIMETypeRef().toString(),
              resourceInfo.getResourceOtherTypeInfo(),
              resourceInfo.getResourceDescription(),
              resourceInfo.getKeywords(),
              resourceInfo.getResourceCreator(),
              resourceInfo.getTimeResourceAddedRef(),
              resourceInfo.getTimeResourceModifiedRef(),
              0L, //resourceSize
              new FolderFetcher(_core, _thisModule), //folderFetcher
              mapKMRef,
              origRootMapRef,
              isHomeFolder,
              _folderBrowserWnd);
          SysUtils.centerDialog(editDlg);
          if (editDlg.showDlg() == 1)
          {
            EditLinkDialog.Properties inputs = editDlg.getInput();
            // The project ACL is updated first. Its progress dialog is then reused by the root-map
            // and property steps below.
            if ( (inputs._projectAclInfo != null) &&
                !inputs._origProjectAclInfo.equals(inputs._projectAclInfo))
            {
              progressDlg = new CoreProgressDialog(_i18N.getString(
                  "setResourceInfoTitle"),
                                                   _i18N.getString(
                  "setResourceInfoText", new String[] {fullName}),
                  _i18N.getString("setProjectACL"), 1, _folderBrowserWnd, true);
              progressDlg.showDialog(1, true, 1);
              updateAccountManagerInfo(inputs._origProjectAclInfo,
                                       inputs._projectAclInfo);
              try
              {
                _fbHelper.setProjectAclInfo(inputs._projectAclInfo,
                                            resourceInfo.getCachedServerId(),
                                            resourceInfo.getResourceId(),
                                            "guest", "guest", null);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("setProjectACLErrorTitle"),
                                    _i18N.getString("setProjectACLErrorText",
                    new String[]
                    {resourceInfo.getResourceName()}), ex, true);
              }
            }

            // setUserHomeFolder runs only when the checkbox differs from the state read before the
            // dialog.
            if (isHomeFolder != inputs._homeFolder)
            {
              setUserHomeFolder(resourceInfo, inputs._homeFolder);
            }

            boolean rootMapHasChanged = false;
            boolean unmarkOldRootMap = false;
            boolean markNewRootMap = false;

            // Root-map transitions: none to a reference marks the new map only, a reference to
            // none unmarks the old map only, one reference to a different one does both, and an
            // equal reference does neither. Any change also forces the project's own info to be
            // saved below.
            if (origRootMapRef == null)
            {
              if (inputs._rootMapRef != null)
              {
                rootMapHasChanged = true;
                markNewRootMap = true;
              }
            }
            else
            {
              if (inputs._rootMapRef == null)
              {
                rootMapHasChanged = true;
                unmarkOldRootMap = true;
              }
              else if (!origRootMapRef.equals(inputs._rootMapRef))
              {
                rootMapHasChanged = true;
                unmarkOldRootMap = true;
                markNewRootMap = true;
              }
            }

            // The old map loses its rootMapKMRef entry before the new map gets one. Each step
            // catches its own failure, so a failed unmark does not stop the mark or the final
            // save.
            if (unmarkOldRootMap)
            {
              // The shared progress dialog is created lazily by whichever step needs it first.
              // Later steps only change its lower message, and the finally block disposes it once.
              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[]
                    {fullName}),
                                                     _i18N.getString(
                    "unmarkOldRootMap"), 1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString(
                    "unmarkOldRootMap"));
              }
              try
              {
                ResourceInfo oldRootResInfo = _fbHelper.getResourceInfo(
                    origRootMapRef.getServerId(), origRootMapRef.getProjectId(), origRootMapRef.getResourceId(),
                    "guest", "guest", null);
                oldRootResInfo.remove("rootMapKMRef");
                _fbHelper.setResourceInfo(oldRootResInfo);
              }
              catch (Exception ex)
              {
                // A ResioXcp with code 39 is swallowed silently here. Any other failure, including
                // one that is not a ResioXcp, is shown to the user.
                if (!(ex instanceof ResioXcp) ||
                    (((ResioXcp) ex).getCode() != 39))
                { //error code 39 is not reported
                  _fbHelper.showException(_i18N.getString(
                      "unmarkOldRootMapErrorTitle"),
                                          _i18N.getString(
                      "unmarkOldRootMapErrorText", new String[] {
                      resourceInfo.getResourceName()}), ex, true);
                }
              }
            }

            if (markNewRootMap)
            {
              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[]
                    {fullName}),
                                                     _i18N.getString(
                    "markRootMap"), 1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString("markRootMap"));
              }
              try
              {
                ResourceInfo newRootResInfo = _fbHelper.getResourceInfo(
                    inputs._rootMapRef.getServerId(), inputs._rootMapRef.getProjectId(), inputs._rootMapRef.
                    getResourceId(), "guest", "guest", null);
                // The new root map stores a back-reference to this project, so the project and its
                // root map each point at the other.
                newRootResInfo.put("rootMapKMRef", mapKMRef);
                _fbHelper.setResourceInfo(newRootResInfo);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("markRootMapErrorTitle"),
                                    _i18N.getString("markRootMapErrorText",
                    new String[]
                    {resourceInfo.getResourceName()}), ex, true);
              }
            }

            // rootMapHasChanged forces this save even when every dialog field is unchanged,
            // because the project's rootMapRef entry must still be written or removed.
            if ( (!inputs._resourceName.equals(resourceInfo.getResourceName())) ||
                (!inputs._resourceMIMEType.equals(resourceInfo.
                                                 getResourceMIMETypeRef().
                                                 toString())) ||
                (SysUtils.compareStrings(inputs._resourceOtherTypeInfo,
                                         resourceInfo.getResourceOtherTypeInfo()) !=
                 0) ||
                (!inputs._description.equals(resourceInfo.
                                             getResourceDescription())) ||
                (!inputs._keywords.equals(resourceInfo.getKeywords())) ||
                rootMapHasChanged)
            {
              resourceInfo.setResourceName(inputs._resourceName);
              resourceInfo.setResourceMIMETypeRef(new MIMEType(inputs.
                  _resourceMIMEType));
              resourceInfo.setResourceOtherTypeInfo(inputs.
                  _resourceOtherTypeInfo);
              resourceInfo.setResourceDescription(inputs._description);
              resourceInfo.setKeywords(inputs._keywords);
              // A cleared choice removes the rootMapRef entry rather than storing null.
              if (inputs._rootMapRef == null)
              {
                resourceInfo.remove("rootMapRef");
              }
              else
              {
                resourceInfo.put("rootMapRef", inputs._rootMapRef);
              }

              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[] {fullName}),
                                                     _i18N.getString(
                    "updateProperties"),
                                                     1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString("updateProperties"));
              }

              try
              {
                _fbHelper.setResourceInfo(resourceInfo);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"),
                                    _i18N.getString("setResourceInfoErrorText",
                    new String[] {fullName}), ex, false);
              }
            }
          }
        }
        else if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals(
            "x-cmap"))
        {
          String origAuthorName = resourceInfo.getResourceAuthor();
          String origAuthorOrg = resourceInfo.getResourceAuthorOrganization();
          String origAuthorEmail = resourceInfo.getResourceAuthorEmail();
          Locale origLocale = resourceInfo.getLocale();
          // When the author name is null, organization and email are reset to "" as well, so the
          // dialog shows empty fields and an untouched dialog compares equal below. If the name is
          // non-null, a null organization or email passes through unchanged, and equals against
          // null then always counts as a change.
          if (origAuthorName == null)
          {
            origAuthorName = "";
            origAuthorOrg = "";
            origAuthorEmail = "";
          }

          EditLinkDialog editDlg = new EditLinkDialog(
              resourceInfo.getResourceName(),
              resourceInfo.getResourceMIMETypeRef().toString(),
              resourceInfo.getResourceOtherTypeInfo(),
              resourceInfo.getResourceDescription(),
              resourceInfo.getKeywords(),
              resourceInfo.getResourceCreator(),
              resourceInfo.getTimeResourceAddedRef(),
              resourceInfo.getTimeResourceModifiedRef(),
              resourceInfo.getResourceSize(),
              origAuthorName,
              origAuthorOrg,
              origAuthorEmail,
              origLocale,
              _folderBrowserWnd);
          editDlg.centerOnCoreWnd();
          if (editDlg.showDlg() == 1)
          {
            EditLinkDialog.Properties inputs = editDlg.getInput();

            // Author, organization and email are compared against the normalized originals from
            // above, not the raw info values.
            if ( (!inputs._resourceName.equals(resourceInfo.getResourceName())) ||
                (!inputs._resourceMIMEType.equals(resourceInfo.
                                                 getResourceMIMETypeRef().
                                                 toString())) ||
                (SysUtils.compareStrings(resourceInfo.
                                         getResourceOtherTypeInfo(),
                                         inputs._resourceOtherTypeInfo) != 0) ||
                (!inputs._description.equals(resourceInfo.
                                             getResourceDescription())) ||
                (!inputs._keywords.equals(resourceInfo.getKeywords())) ||
                (!inputs._author.equals(origAuthorName)) ||
                (!inputs._organization.equals(origAuthorOrg)) ||
                (!inputs._email.equals(origAuthorEmail)) ||
                (!inputs._locale.equals(origLocale)))
            {
              resourceInfo.setResourceName(inputs._resourceName);
              resourceInfo.setResourceMIMETypeRef(new MIMEType(inputs.
                  _resourceMIMEType));
              resourceInfo.setResourceOtherTypeInfo(inputs.
                  _resourceOtherTypeInfo);
              resourceInfo.setResourceDescription(inputs._description);
              resourceInfo.setKeywords(inputs._keywords);
              resourceInfo.setResourceAuthorInfo(inputs._author,
                                                 inputs._email,
                                                 inputs._organization);
              // The locale is set only when some field differs. An unchanged dialog sends nothing
              // to the server.
              resourceInfo.setLocale(inputs._locale);

              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[] {fullName}),
                                                     _i18N.getString(
                    "updateProperties"),
                                                     1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString("updateProperties"));
              }

              try
              {
                _fbHelper.setResourceInfo(resourceInfo);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"),
                                    _i18N.getString("setResourceInfoErrorText",
                    new String[] {fullName}), ex, false);
              }
            }
          }
        }
        else if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals(
            "x-nlk-alias"))
        {
          // The target location is copied element by element into a new Vector for the dialog. A
          // missing entry yields an empty list.
          ExtVector origTargetLocation = (ExtVector) resourceInfo.get(ResourceInfo.
              ALIAS_TARGET_LOCATION_KEY);
          Vector targetLocation = new Vector();
          if (origTargetLocation != null)
          {
            Enumeration elements = origTargetLocation.elements();
            while (elements.hasMoreElements())
            {
              targetLocation.addElement(elements.nextElement());
            }
          }
          // Only name, description and keywords are compared and saved for an alias. The target
          // fields are passed for display but never written back.
          EditLinkDialog editDlg = new EditLinkDialog(
              resourceInfo.getResourceName(),
              resourceInfo.getResourceDescription(),
              resourceInfo.getKeywords(),
              resourceInfo.getResourceCreator(),
              resourceInfo.getTimeResourceAddedRef(),
              resourceInfo.getTimeResourceModifiedRef(),
              resourceInfo.getResourceSize(),
              (String) resourceInfo.get(ResourceInfo.ALIAS_TARGET_NAME_KEY),
              ( (MIMEType) resourceInfo.get(ResourceInfo.
                                            ALIAS_TARGET_MIMETYPE_KEY)).
              toString(),
              (String) resourceInfo.get(ResourceInfo.
                                        ALIAS_TARGET_OTHERTYPEINFO_KEY),
              targetLocation,
              _folderBrowserWnd);
          editDlg.centerOnCoreWnd();
          if (editDlg.showDlg() == 1)
          {
            EditLinkDialog.Properties inputs = editDlg.getInput();

            // Only these three fields decide whether an alias is saved.
            if ( (!inputs._resourceName.equals(resourceInfo.getResourceName())) ||
                (!inputs._description.equals(resourceInfo.
                                             getResourceDescription())) ||
                (!inputs._keywords.equals(resourceInfo.getKeywords())))
            {
              resourceInfo.setResourceName(inputs._resourceName);
              resourceInfo.setResourceDescription(inputs._description);
              resourceInfo.setKeywords(inputs._keywords);
              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[] {fullName}),
                                                     _i18N.getString(
                    "updateProperties"),
                                                     1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString("updateProperties"));
              }
              try
              {
                _fbHelper.setResourceInfo(resourceInfo);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"),
                                    _i18N.getString("setResourceInfoErrorText",
                    new String[] {fullName}), ex, false);
              }
            }
          }
        }
        else
        {
          EditLinkDialog editDlg = new EditLinkDialog(
              resourceInfo.getResourceName(),
              resourceInfo.getResourceMIMETypeRef().toString(),
              resourceInfo.getResourceOtherTypeInfo(),
              resourceInfo.getResourceDescription(),
              resourceInfo.getKeywords(),
              resourceInfo.getResourceCreator(),
              resourceInfo.getTimeResourceAddedRef(),
              resourceInfo.getTimeResourceModifiedRef(),
              resourceInfo.getResourceSize(),
              resourceInfo.getLocale(),
              _folderBrowserWnd);
          editDlg.centerOnCoreWnd();
          if (editDlg.showDlg() == 1)
          {
            EditLinkDialog.Properties inputs = editDlg.getInput();

            // The default branch also compares the locale. Its info is saved only when at least
            // one field differs.
            if ( (!inputs._resourceName.equals(resourceInfo.getResourceName())) ||
                (!inputs._resourceMIMEType.equals(resourceInfo.
                                                 getResourceMIMETypeRef().
                                                 toString())) ||
                (SysUtils.compareStrings(resourceInfo.
                                         getResourceOtherTypeInfo(),
                                         inputs._resourceOtherTypeInfo) != 0) ||
                (!inputs._description.equals(resourceInfo.
                                             getResourceDescription())) ||
                (!inputs._keywords.equals(resourceInfo.getKeywords())) ||
                (!inputs._locale.equals(resourceInfo.getLocale())))
            {
              resourceInfo.setResourceName(inputs._resourceName);
              resourceInfo.setResourceMIMETypeRef(new MIMEType(inputs.
                  _resourceMIMEType));
              resourceInfo.setResourceOtherTypeInfo(inputs.
                  _resourceOtherTypeInfo);
              resourceInfo.setResourceDescription(inputs._description);
              resourceInfo.setKeywords(inputs._keywords);
              resourceInfo.setLocale(inputs._locale);

              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[] {fullName}),
                                                     _i18N.getString(
                    "updateProperties"),
                                                     1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString("updateProperties"));
              }
              try
              {
                _fbHelper.setResourceInfo(resourceInfo);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"),
                                    _i18N.getString("setResourceInfoErrorText",
                    new String[] {fullName}), ex, false);
              }
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      // An exception whose message is exactly "cancelSelected" ends the edit quietly. Any other
      // exception is printed, and none is rethrown to the caller.
      if (ex.getMessage() != null && ex.getMessage().equals("cancelSelected"))
      {
        return;
      }
      ex.printStackTrace();
    }
    finally
    {
      // Whichever progress dialog is still referenced is disposed here on every exit path. The
      // URL-fetch dialog is separate and is closed in its own try and catch.
      if (progressDlg != null)
      {
        progressDlg.dispose();
      }
    }
  }

  /**
   * Returns the user's stored email, prompting until UserInfo accepts it. Returns null if the user
   * cancels the prompt. A stored null email starts the prompt with an empty field.
   */
  private String getUserEmailAddress()
  {
    UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
    String email = userInfo.getEmail();
    if (email == null)
    {
      email = "";
    }
    // A valid stored email skips the prompt entirely. An invalid one keeps re-asking with the last
    // entry prefilled.
    while (!UserInfo.isEmailAddressValid(email))
    {
      email = (String) JOptionPane.showInputDialog(_folderBrowserWnd.getFrame(), _i18N.getString("emailRequiredForHomeFolderText"),
          _i18N.getString("emailRequiredForHomeFolderTitle"), JOptionPane.
          PLAIN_MESSAGE, null, null, email);
      if (email == null)
      {
        return null;
      }
    }
    // email is non-null here, so a stored null email also counts as different and the entered
    // address is saved to the settings.
    if (!email.equals(userInfo.getEmail()))
    {
      userInfo.setEmail(email);
      UserInfo.setUserInfo(userInfo, _cmapSettings);
    }
    return email;
  }

}
