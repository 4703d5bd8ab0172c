/*
 * Serves resource, folder, ACL, directory-user, lock and service-request events for the core.
 * Handlers are registered by method name, and most of them pass the event's fields to the shared
 * static RawClient, then reply with a result event or with one that carries the ResioXcp.
 * Lifecycle order matters: initialize, addEvtHandlers and getFromCore prepare the state that
 * initCompleted uses to create the client, start lock polling, add a profile panel and post the
 * ready event. Saves and copies run begin-write, part writes and done-write on one WriteToken, and
 * registered part writers add extra parts. Lock tokens are shared with a background polling
 * thread.
 */
package nlk.resourceManager;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;
import edu.uwf.utils.Exiting;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nlk.acl.directory.SearchFilterInfo;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.Authentication;
import nlk.base.ConceptMap;
import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.LogicalOperationInfo;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartReaderInfo;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.PartWriterInfo;
import nlk.base.PlaceInfo;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.ServerId;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ChangeRootDirectoryRepEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.event.resourceManager.AuthenticateUserEvt;
import nlk.event.resourceManager.AuthenticateUserRepEvt;
import nlk.event.resourceManager.ChangeDirectoryUserPasswordEvt;
import nlk.event.resourceManager.ChangeDirectoryUserPasswordRepEvt;
import nlk.event.resourceManager.ConfirmDirectoryUserEmailEvt;
import nlk.event.resourceManager.ConfirmDirectoryUserEmailRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateCloudFolderEvt;
import nlk.event.resourceManager.CreateCloudFolderRepEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderRepEvt;
import nlk.event.resourceManager.CreateDirectoryUserEvt;
import nlk.event.resourceManager.CreateDirectoryUserRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetForgotPasswordUrlEvt;
import nlk.event.resourceManager.GetForgotPasswordUrlRepEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetLocalServerIdEvt;
import nlk.event.resourceManager.GetLocalServerIdRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetPrincipalEvt;
import nlk.event.resourceManager.GetPrincipalRepEvt;
import nlk.event.resourceManager.GetPrincipalsEvt;
import nlk.event.resourceManager.GetPrincipalsRepEvt;
import nlk.event.resourceManager.GetProjectACLEvt;
import nlk.event.resourceManager.GetProjectACLRepEvt;
import nlk.event.resourceManager.GetProjectAclInfoEvt;
import nlk.event.resourceManager.GetProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceManager.GetResourceRepEvt;
import nlk.event.resourceManager.GetSearchFilterInfoEvt;
import nlk.event.resourceManager.GetSearchFilterInfoRepEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdRepEvt;
import nlk.event.resourceManager.GetThumbnailsEvt;
import nlk.event.resourceManager.GetThumbnailsRepEvt;
import nlk.event.resourceManager.GetUserHomeFolderPathEvt;
import nlk.event.resourceManager.GetUserHomeFolderPathRepEvt;
import nlk.event.resourceManager.ModifyDirectoryUserEvt;
import nlk.event.resourceManager.ModifyDirectoryUserRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartReaderRegistrationRepEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationRepEvt;
import nlk.event.resourceManager.ReleaseResourceLockEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.ReleaseResourceLockRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectACLEvt;
import nlk.event.resourceManager.SetProjectACLRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceManager.SetUserHomeFolderEvt;
import nlk.event.resourceManager.SetUserHomeFolderRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.resourceManager.TransferResourceLockRepEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderRepEvt;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResourceAlreadyLockedXcp;
import nlk.profile.ProfileMod;
import nlk.resio.ClientWriter;
import nlk.resio.EffectivePermissions;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.resio.RawClient;
import nlk.resio.RequestHandler;
import nlk.resio.ServiceResponse;
import nlk.resio.WriteToken;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.DeleteResourcePart;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.PathToResourceUtils;
import nlk.util.SerializationErrorFixer;
import nlk.util.ServerList;
import nlk.util.SimpleCMapComp;
import nlk.util.TextUtils;
import nlk.util.Thumbnail;
import nlk.util.UserInfo;
import nlk.xml.CXLImporter;

import org.xml.sax.SAXException;

/**
 * The core reaches the handlers below through the method-name strings given in addEvtHandlers, so
 * renaming a handler method also requires changing its registration string.
 */
public class ResourceManagerMod
    implements Module
{
    /**
     * Set once a ResMngrReadyEvt has been posted, either by initCompleted or by
     * handleChangeRootDirectoryRepEvt. After that, a successful root directory change posts
     * RootDirectoryChangedEvt instead of a second ready event.
     */
    private boolean _postedResMngrReadyEvt = false;

    private Core _core;
    private ResourceManager _resourceManager;
    /**
     * Holds the lock tokens obtained through this module, each keyed by itself. The two
     * lock-acquiring handlers add tokens, release and transfer remove them, and PollingThread
     * reads the table from its own thread to choose which servers to poll.
     */
    private Hashtable _editLocks;

    /**
     * Application settings fetched in getFromCore. They are passed to the profile panel and the
     * root directory dialog, and read for "cmap.representation" when saving.
     */
    private CMapSettings _cmapSettings;

    private String _moduleInfo;
    private String _version;
    private String _description;
    private String _authorEmailAddress;

    /**
     * Static, so the single client is shared by every instance and by static callers through
     * getRawClient. initRawClient creates it at most once.
     */
    private static RawClient _rawClient;

    /**
     * Server id of the local place. It is set by initLocalServer and again after a root directory
     * change, and saves and copies compare destination ids against it to set the
     * "destination.is.my.cmaps" flag.
     */
    private ObjectId _localServerId;
    private I18N _i18N;

    /**
     * Root ResourceInfo of the local place, renamed to the localized "myCMaps" string.
     * getResourceInfoPathToResource appends it as the last path element when the resource lives on
     * the local server.
     */
    private ResourceInfo _localRootResourceInfo;
    /**
     * Maps a server ObjectId to its display name. It is filled by initLocalServer, getPlaceInfo,
     * handleGetPlacesEvt and handleChangeRootDirectoryRepEvt, and the path builders read it to
     * name the last element of a path.
     */
    private Hashtable _serverNameCache = new Hashtable();
    /**
     * PlaceInfo per server ObjectId, written by getPlaceInfo. handleGetPlacesEvt and
     * getResourceInfoPathToResource reuse a cached entry instead of asking the server again. An
     * entry is refreshed only when getPlaceInfo runs for that server again, as it does for every
     * GetPlaceInfoEvt.
     */
    private Hashtable _placeInfoCache = new Hashtable();
    private Hashtable _lockTokenCache = new Hashtable();

    // filled in handlePartWriterRegistrationEvt, keyed by lower-case MIME type
    private Hashtable _partWriters = new Hashtable();
    // filled in handlePartReaderRegistrationEvt, keyed by lower-case MIME type
    private Hashtable _partReaders = new Hashtable();
    /**
     * Read from the "client.id" setting in getFromCore.
     */
    private ObjectId _clientId;

    /**
     * Set by the constructor and used as the source module of every reply and posted event.
     * getResourceManagerMod returns it, so it refers to the most recently constructed instance.
     */
    private static ResourceManagerMod _thisModule;
    /**
     * Passed by copyResource as the save-principal-part flag to both beginWritingResource and
     * beginReplacingResource. saveResource takes the flag from its caller instead.
     */
    private static boolean SAVE_PRINCIPAL_PART = true;
    /**
     * Obtained in initRawClient. Handlers that read it, such as handleGetPlacesEvt and
     * handleGetLocalServerIdEvt, rely on initCompleted having run first.
     */
    private ServerList _serverList;

    /**
     * Returns the instance stored by the constructor, or null if no instance has been constructed
     * yet.
     */
    public static ResourceManagerMod getResourceManagerMod()
    {
        return _thisModule;
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::ResourceManagerMod:
     * The constructor for the ResourceManager class.  It initializes
     * the _thisModule data member which is used for posting events to the
     * event queue.  It also sets the string data values with the module info,
     * version string, description, and the email address of the module author.
     ****************************************************************************
     */
    public ResourceManagerMod() {
        _moduleInfo = "Resource Manager";
        _version =
            "$Revision: 1.259 $";
        _description =
            "The Resource Manager is responsible for accessing, " +
            "creating, modifying, and deleting resources shown in views.";
        _authorEmailAddress = "devteam@tools.example";
        // Publishing the instance in a static field lets static code and other modules reach this
        // module through getResourceManagerMod.
        _thisModule = this;
    }

    public void initialize(Core core)
        throws Exception
    {
        // Runs before addEvtHandlers and initCompleted. The edit-lock table created here must
        // exist before any lock handler runs and before the polling thread starts enumerating it.
        _core = core;
        _resourceManager = new ResourceManager(_core, _thisModule);
	_editLocks = new Hashtable();
        // The localized strings used below, such as "myCMaps", "unknown" and "setCreatorOfFolder",
        // come from this bundle.
        _i18N = new I18N("nlk.resourceManager.encodings.ResourceManagerMod");
    }

    public String getName()
    {
        return _moduleInfo;
    }


    /*
     ****************************************************************************
     * ResourceManagerMod::getVersion:
     * This method returns the string version value for the module.
     ****************************************************************************
     */
    public String getVersion() {
        return _version;
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::getDescription:
     * This method returns the description string for the module.
     ****************************************************************************
     */
    public String getDescription() {
        return _description;
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::registerDSTypes:
     * The Resource Manager registers no Data Server types.
     ****************************************************************************
     */
    public void registerDSTypes()
        throws Exception {
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::registerPopupTypes:
     * Currently a null method in the Resource Manager, it's used for
     * registering pop-up Data Server types.
     ****************************************************************************
     */
    public void registerPopupTypes()
        throws Exception {
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::addMenus:
     * This method registers those Data Server types that are to be added to the
     * menu system.  Currently in the Resource Manager this is a null method and
     * no Data Server types are registered with the menu system.
     ****************************************************************************
     */
    public void addMenus()
        throws Exception {
    }

    /**
     * Every call binds one event type to the handler method named by the string, on this module.
     * The last argument is 17 for most events and 18 for GetFolderTOCEvt, GetPlaceInfoEvt and
     * ChangeRootDirectoryRepEvt.
     */
    public void addEvtHandlers()
        throws Exception {
	_core.registerForModuleEvt(_thisModule,
				   new UnsetUserHomeFolderEvt(),
				   _thisModule,
				   "handleUnsetUserHomeFolderEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new SetUserHomeFolderEvt(),
				   _thisModule,
				   "handleSetUserHomeFolderEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new CreateCloudFolderEvt(),
				   _thisModule,
				   "handleCreateCloudFolderEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new CreateDirectoryUserEvt(),
				   _thisModule,
				   "handleCreateDirectoryUserEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new ModifyDirectoryUserEvt(),
				   _thisModule,
				   "handleModifyDirectoryUserEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new ChangeDirectoryUserPasswordEvt(),
				   _thisModule,
				   "handleChangeDirectoryUserPasswordEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new GetForgotPasswordUrlEvt(),
				   _thisModule,
				   "handleGetForgotPasswordUrlEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new ConfirmDirectoryUserEmailEvt(),
				   _thisModule,
				   "handleConfirmDirectoryUserEmailEvt",
				   17);
	// CreateDefaultUserHomeFolderEvt is a kind of CreateFolderEvt, since its handler passes it to
	// handleCreateFolderEvt. The flag check there keeps such an event from being processed except
	// through this registration.
	_core.registerForModuleEvt(_thisModule,
				   new CreateDefaultUserHomeFolderEvt(),
				   _thisModule,
				   "handleCreateDefaultUserHomeFolderEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new GetUserHomeFolderPathEvt(),
				   _thisModule,
				   "handleGetUserHomeFolderPathEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new GetServerDefaultHomeFoldersDirectoryIdEvt(),
				   _thisModule,
				   "handleGetServerDefaultHomeFoldersDirectoryIdEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new GetThumbnailsEvt(),
				   _thisModule,
				   "handleGetThumbnailsEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new AuthenticateUserEvt(),
				   _thisModule,
				   "handleAuthenticateUserEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new GetPrincipalEvt(),
				   _thisModule,
				   "handleGetPrincipalEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new GetPrincipalsEvt(),
				   _thisModule,
				   "handleGetPrincipalsEvt",
				   17);
        _core.registerForModuleEvt(_thisModule,
                                   new CreateFolderEvt(),
                                   _thisModule,
                                   "handleCreateFolderEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetFolderTOCEvt(),
                                   _thisModule,
                                   "handleGetFolderTOCEvt",
                                   18);
	_core.registerForModuleEvt(_thisModule,
				   new RequestPasswordsViaEmailEvt(),
				   _thisModule,
				   "handleRequestPasswordsViaEmailEvt",
				   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetLocalInfoEvt(),
                                   _thisModule,
                                   "handleGetLocalInfoEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetPlacesEvt(),
                                   _thisModule,
                                   "handleGetPlacesEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetPlaceInfoEvt(),
                                   _thisModule,
                                   "handleGetPlaceInfoEvt",
                                   18);
        _core.registerForModuleEvt(_thisModule,
                                   new GetResourceEvt(),
                                   _thisModule,
                                   "handleGetResourceEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetResourceReaderEvt(),
                                   _thisModule,
                                   "handleGetResourceReaderEvt",
                                   17);
	_core.registerForModuleEvt(_thisModule,
				   new GetResourceReaderViaHeuristicEvt(),
				   _thisModule,
				   "handleGetResourceReaderViaHeuristicEvt",
				   17);
        _core.registerForModuleEvt(_thisModule,
                                   new SaveResourceEvt(),
                                   _thisModule,
                                   "handleSaveResourceEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new RemoveResourceEvt(),
                                   _thisModule,
                                   "handleRemoveResourceEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new SetResourceInfoEvt(),
                                   _thisModule,
                                   "handleSetResourceInfoEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetResourceInfoEvt(),
                                   _thisModule,
                                   "handleGetResourceInfoEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetProjectACLEvt(),
                                   _thisModule,
                                   "handleGetProjectACLEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetProjectAclInfoEvt(),
                                   _thisModule,
                                   "handleGetProjectAclInfoEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetSearchFilterInfoEvt(),
                                   _thisModule,
                                   "handleGetSearchFilterInfoEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new SetProjectACLEvt(),
                                   _thisModule,
                                   "handleSetProjectACLEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new SetProjectAclInfoEvt(),
                                   _thisModule,
                                   "handleSetProjectAclInfoEvt",
                                   17);
        // Handles the reply to a root directory change. On failure the handler reopens the root
        // directory dialog; on success it reloads the local root and posts a ready or changed
        // event.
        _core.registerForModuleEvt(_thisModule,
                                   new ChangeRootDirectoryRepEvt(),
                                   _thisModule,
                                   "handleChangeRootDirectoryRepEvt",
                                   18);
        _core.registerForModuleEvt(_thisModule,
                                   new GetFolderPathToResourceEvt(),
                                   _thisModule,
                                   "handleGetFolderPathToResourceEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetResourceInfoPathToResourceEvt(),
                                   _thisModule,
                                   "handleGetResourceInfoPathToResourceEvt",
                                   17);
	_core.registerForModuleEvt(_thisModule,
                                   new GetKnowledgeModelPathToResourceEvt(),
                                   _thisModule,
                                   "handleGetKnowledgeModelPathToResourceEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new MoveResourceEvt(),
                                   _thisModule,
                                   "handleMoveResourceEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new CopyResourceEvt(),
                                   _thisModule,
                                   "handleCopyResourceEvt",
                                   17);
	// Service requests are forwarded to a server by handleServiceRequest, the one handler here
	// that also returns its reply event.
	_core.registerForModuleEvt(_thisModule,
				   new ServiceRequestEvt(),
				   _thisModule,
				   "handleServiceRequest",
				   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetLocalServerIdEvt(),
                                   _thisModule,
                                   "handleGetLocalServerIdEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetResourceLockEvt(),
                                   _thisModule,
                                   "handleGetResourceLockEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new CreateResourceAndGetLockEvt(),
                                   _thisModule,
                                   "handleCreateResourceAndGetLockEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new ReleaseResourceLockEvt(),
                                   _thisModule,
                                   "handleReleaseResourceLockEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new TransferResourceLockEvt(),
                                   _thisModule,
                                   "handleTransferResourceLockEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new PartWriterRegistrationEvt(),
                                   _thisModule,
                                   "handlePartWriterRegistrationEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new PartReaderRegistrationEvt(),
                                   _thisModule,
                                   "handlePartReaderRegistrationEvt",
                                   17);
        _core.registerForModuleEvt(_thisModule,
                                   new GetDefaultProjectAclInfoEvt(),
				   _thisModule,
				   "handleGetDefaultProjectAclInfoEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new GetEffectivePermissionsEvt(),
				   _thisModule,
				   "handleGetEffectivePermissionsEvt",
				   17);
	_core.registerForModuleEvt(_thisModule,
				   new GetEffectivePermissionsForNewFolderEvt(),
				   _thisModule,
				   "handleGetEffectivePermissionsForNewFolderEvt",
				   17);

    }

    /*
     ****************************************************************************
     * ResourceManagerMod::addDSInstances:
     * The Resource Manager does not register any Data Server instances and so
     * we leave addDSInstances as a null method.  addDSInstances is used by
     * modules that register Data Server instances for access via the menu
     * system.
     ****************************************************************************
     */
    public void addDSInstances()
        throws Exception {

    }

    /**
     * Must run before initCompleted, which passes _cmapSettings to the profile panel, the
     * RawClient and the local server startup. A missing settings object throws at once instead of
     * failing later.
     */
    public void getFromCore()
        throws Exception
    {
        _cmapSettings = (CMapSettings) _core.getAppSettings();
        if (_cmapSettings == null)
        {
            throw new NullPointerException("CMapSettings");
        }
        // The value is cast without a null check, so a missing "client.id" setting simply leaves
        // _clientId null.
        _clientId = (ObjectId) _cmapSettings.get("client.id");
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::initCompleted:
     * This method is called to give each module a chance to do stuff after
     * all modules have initialized.
     ****************************************************************************
     */
    public void initCompleted()
    {
        // Every RawClient-based handler needs _rawClient, so a failure to create it makes Exiting
        // end the application instead of continuing.
        try
        {
            initRawClient();
        }
        catch (ResioXcp rx)
        {
            rx.printStackTrace();
            Exiting.exitWithMessage("ResourceManagerMod::initCompleted: Failed to initialize the RawClient so we are exiting.");
        }
System.out.println("Res*Mod: successfully called initRawClient");

        // The polling thread sleeps before its first pass. Since no locks are held yet, nothing is
        // polled until a lock handler adds a token.
        startPollingThread();

        // The layout places the panel at the top left, stretches it horizontally with full weight
        // in row 0, and uses 13-pixel insets on every side except the bottom.
        GridBagConstraints constraints  = new GridBagConstraints();
        constraints.anchor              = GridBagConstraints.NORTHWEST;
        constraints.fill                = GridBagConstraints.HORIZONTAL;
        constraints.weightx             = 1.0;
        constraints.gridy               = 0;
        constraints.insets              = new Insets(13, 13, 0,13);

        AddProfilePanelEvt profileEvent =
            new AddProfilePanelEvt(
                _thisModule,
                new RootDirProfilePanel(_thisModule, _cmapSettings),
                ProfileMod.GENERAL_PROFILE_TAB, constraints);

        try
        {
            // Posts the panel event and waits for one AddProfilePanelRepEvt, up to 10 seconds. A
            // missing reply is thrown as a NullPointerException and caught just below, so a panel
            // failure only prints a trace and startup continues.
            EventSynchronizer
                synchronizer = new EventSynchronizer(_core, _thisModule);

            synchronizer.addEventToPost(profileEvent);

            synchronizer.addExpectedReplyEvent(new AddProfilePanelRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(10/*seconds*/);
            synchronizer.go(0L/*no interval*/, 17);

            AddProfilePanelRepEvt profilePanelRepEvt =
                (AddProfilePanelRepEvt) synchronizer.getReplyEvent();

            if (profilePanelRepEvt == null)
            {
                throw new NullPointerException(
                    "FBHelper::createFolder:AddProfilePanelRepEvt");
            }
            else if (profilePanelRepEvt._xcp != null)
            {
                profilePanelRepEvt._xcp.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

System.out.println("****************ResourceManagerMod.initRawClient: posting ResMngReadyEvt and returning");

        try
        {
            // If the local server cannot be started, initLocalServer throws before the ready event
            // is posted. handleChangeRootDirectoryRepEvt then posts it once a root directory
            // change succeeds, because _postedResMngrReadyEvt is still false.
            initLocalServer();

            // The ready flag is set only after the post call returns. If posting throws, the flag
            // stays false and a later root change retries the ready event.
            _core.postModuleEvt(new ResMngrReadyEvt(_thisModule));
            _postedResMngrReadyEvt = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::initRawClient:
     ****************************************************************************
     */
    private synchronized void initRawClient()
	throws ResioXcp
    {
System.out.println("ResourceManagerMod: initRawClient");
	if (_rawClient == null)
        {
	    _rawClient = new RawClient((CMapSettings) _core.getAppSettings());
	    _serverList = ServerList.getServerList();
	}
    }

    /**
     * Starts a local server if none is running and reads its id. On any failure it shows the root
     * directory dialog, posts the event the dialog produces, and rethrows as a ResioXcp so that
     * initCompleted does not post the ready event.
     */
    private void initLocalServer() throws ResioXcp
    {
        try
        {
            ResourceManager.startLocalServerIfNone(_cmapSettings);
            _localServerId = _serverList.getLocalServerId();
        }
        catch (Exception e)
        {
            RootDirDialog rootDirDialog =
                new RootDirDialog(_thisModule, _cmapSettings,
                    BasicMod.getActiveCoreWnd());
            rootDirDialog.centerOnScreen();
            rootDirDialog.showDlg();
            // The event from the dialog is posted whether or not posting succeeds. A failed post
            // only prints a trace, and the original startup error is then rethrown.
            ModuleEvt evt = rootDirDialog.getEvent();
            try
            {
                _core.postModuleEvt(evt);
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
            throw ResioXcp.convertToResio(e);
        }

        // The local place is shown under the localized "myCMaps" name rather than under the name
        // in the server list.
        _serverNameCache.put(_localServerId, _i18N.getString("myCMaps"));

        // The local root is read with the guest account and without an ACL helper or progress
        // reporter. The cached server id lets later calls tell which server this ResourceInfo came
        // from.
        _localRootResourceInfo =
            _rawClient.getRootResourceInfo(_localServerId,
                                           "guest",
                                           "guest",
                                           null,
                                           null);
        _localRootResourceInfo.setResourceName(_i18N.getString("myCMaps"));
        _localRootResourceInfo.cacheServerId(_localServerId);
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::getRawClient:
     ****************************************************************************
     */
    public static RawClient getRawClient()
    {
        return _rawClient;
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::okToTerminate:
     ****************************************************************************
     */
    public boolean okToTerminate()
    {
        return true;
    }

    /*
     ****************************************************************************
     * ResourceManager::preliminaryCleanup:
     * Nothing to do here yet.
     ****************************************************************************
     */
    public void preliminaryCleanup()
        throws Exception {
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::finalCleanup:
     * Nothing to do here yet.
     ****************************************************************************
     */
    public void finalCleanup() {
    }

    /*
     ****************************************************************************
     * ResourceManagerMod::getAuthorAddress:
     * Returns the internet email address of this code's author.
     ****************************************************************************
     */
    public String getAuthorAddress() {
        return _authorEmailAddress;
    }

    /**
     * Like most handlers below, forwards the event's fields to the matching RawClient call and
     * replies exactly once: with a success reply when the call returns, or with a reply carrying
     * the ResioXcp. Any other exception leaves the handler without a reply.
     */
    public void handleConfirmDirectoryUserEmailEvt(ConfirmDirectoryUserEmailEvt evt)
    {
	ConfirmDirectoryUserEmailRepEvt repEvt;

        try
        {
	    // The ACL helper travels in the event's transient entry "acl.xcp.helper", and the handlers
	    // below read it the same way.
	    _rawClient.confirmDirectoryUserEmail(evt._serverId,
						 evt._account,
						 evt._password,
						 false,
						 (ACLXcpHelper)
						 evt.getTrans("acl.xcp.helper"),
						 evt._progressReporter);
	    repEvt = new ConfirmDirectoryUserEmailRepEvt(_thisModule);
        }
        catch (ResioXcp rx)
        {
	    repEvt = new ConfirmDirectoryUserEmailRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleGetForgotPasswordUrlEvt(GetForgotPasswordUrlEvt evt)
	throws Exception
    {
	GetForgotPasswordUrlRepEvt repEvt;

	try
	{
	    String url = _rawClient.getForgotPasswordUrl(evt._serverId,
							 evt._account,
							 evt._password,
							 (ACLXcpHelper)
							  evt.getTrans("acl.xcp.helper"),
							 evt._progressReporter);
	    repEvt = new GetForgotPasswordUrlRepEvt(_thisModule, url);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new GetForgotPasswordUrlRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleUnsetUserHomeFolderEvt(UnsetUserHomeFolderEvt evt)
	throws Exception
    {
	UnsetUserHomeFolderRepEvt repEvt;

	try
	{
	    // The result vector is read by position: element 0 and element 1 become the two
	    // ResourceInfo values of the reply. A vector with fewer than two elements throws from
	    // elementAt, and that exception escapes without a reply.
	    Vector result =
		_rawClient.unsetUserHomeFolder(evt._serverId,
					       evt._credential,
					       evt._account,
					       evt._password,
					       (ACLXcpHelper)
					       evt.getTrans("acl.xcp.helper"),
					       evt._progressReporter);
	    repEvt = new UnsetUserHomeFolderRepEvt(_thisModule,
						   (ResourceInfo)
						   (result.elementAt(0)),
						   (ResourceInfo)
						   (result.elementAt(1)));
	}
	catch (ResioXcp rx)
	{
	    repEvt = new UnsetUserHomeFolderRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleSetUserHomeFolderEvt(SetUserHomeFolderEvt evt)
	throws Exception
    {
	SetUserHomeFolderRepEvt repEvt;

	try
	{
	    // The reply takes three ResourceInfo values by position 0, 1 and 2. _overrideExisting is
	    // passed to the server unchanged.
	    Vector result =
		_rawClient.setUserHomeFolder(evt._serverId,
					     evt._folderId,
					     evt._credential,
					     evt._overrideExisting,
					     evt._account,
					     evt._password,
					     (ACLXcpHelper)
					     evt.getTrans("acl.xcp.helper"),
					     evt._progressReporter);
	    repEvt = new SetUserHomeFolderRepEvt(_thisModule,
						 (ResourceInfo)
						 (result.elementAt(0)),
						 (ResourceInfo)
						 (result.elementAt(1)),
						 (ResourceInfo)
						 (result.elementAt(2)));
	}
	catch (ResioXcp rx)
	{
	    repEvt = new SetUserHomeFolderRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleGetUserHomeFolderPathEvt(GetUserHomeFolderPathEvt evt)
	throws Exception
    {
	GetUserHomeFolderPathRepEvt repEvt;

	try
	{
	    Vector result =
		_rawClient.getUserHomeFolderPath(evt._serverId,
						 evt._credential,
						 evt._account,
						 evt._password,
						 (ACLXcpHelper)
						 evt.getTrans("acl.xcp.helper"),
						 evt._progressReporter);
	    // The path vector is passed back exactly as the RawClient returned it.
	    repEvt = new GetUserHomeFolderPathRepEvt(_thisModule, result);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new GetUserHomeFolderPathRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    /**
     * Returns false for a server missing from the server list; otherwise returns the home-folder
     * flag of that server's ServerInfo.
     */
    public static boolean supportsHomeFolders(ObjectId serverId)
    {
	String funcname = "ResourceManagerMod::supportsHomeFolders: ";

	ServerList s = ServerList.getServerList();
	ServerInfo si = s.getServerInfo(serverId);

	if (si == null)
	{
	  return false;
	}
	else
	{
	  System.out.println(funcname + "si.get(\"greg\") ==  " + si.get("greg"));
	  return si.supportsHomeFolders();
	}
    }

    /**
     * Same lookup as supportsHomeFolders: an unknown server gives false, a known one gives its
     * ServerInfo flag.
     */
    public static boolean supportsDefaultHomeFoldersDirectory(ObjectId serverId)
    {
	String funcname = "ResourceManagerMod::supportsDefaultHomeFoldersDirectory: ";

	ServerList s = ServerList.getServerList();
	ServerInfo si = s.getServerInfo(serverId);

	if (si == null)
	{
	  return false;
	}
	else
	{
	  return si.supportsDefaultHomeFoldersDirectory();
	}
    }

    public void handleGetServerDefaultHomeFoldersDirectoryIdEvt(GetServerDefaultHomeFoldersDirectoryIdEvt evt)
	throws Exception
    {
	GetServerDefaultHomeFoldersDirectoryIdRepEvt repEvt;

	try
	{
	    ObjectId id =
		_rawClient.getServerDefaultHomeFoldersDirectoryId(evt._serverId,
								  evt._account,
								  evt._password,
								  (ACLXcpHelper)
								  evt.getTrans("acl.xcp.helper"),
								  evt._progressReporter);
	    repEvt = new GetServerDefaultHomeFoldersDirectoryIdRepEvt(_thisModule, id);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new GetServerDefaultHomeFoldersDirectoryIdRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleAuthenticateUserEvt(AuthenticateUserEvt evt)
	throws Exception
    {
	AuthenticateUserRepEvt repEvt;

	try
	{
	    // Besides the credentials, the two flags tell the client whether to consult cached
	    // accounts and whether to consider only matching ones. The authenticated Principal is
	    // returned in the reply.
	    Principal p =
		_rawClient.authenticateUser(evt._serverId,
					    evt._account,
					    evt._password,
					    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
					    evt._progressReporter,
                                            evt._checkCachedAccounts,
                                            evt._checkOnlyMatchingAccounts);
	    repEvt = new AuthenticateUserRepEvt(_thisModule, p);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new AuthenticateUserRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleCreateCloudFolderEvt(CreateCloudFolderEvt evt)
	throws Exception
    {
	CreateCloudFolderRepEvt repEvt;

	try
	{
	    ResourceInfo ri =
		_rawClient.createCloudFolder(evt._serverId,
					     evt._userDN,
					     evt._account,
					     evt._password,
					     (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
					     evt._progressReporter);
	    repEvt = new CreateCloudFolderRepEvt(_thisModule, ri);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new CreateCloudFolderRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleCreateDirectoryUserEvt(CreateDirectoryUserEvt evt)
	throws Exception
    {
	CreateDirectoryUserRepEvt repEvt;

	try
	{
	    // The new user is defined by password, names, email and organization. No account or
	    // password of the caller is passed.
	    Principal p =
		_rawClient.createDirectoryUser(evt._serverId,
					       evt._userPassword,
					       evt._firstName,
					       evt._lastName,
					       evt._email,
					       evt._organization,
					       (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
					       evt._progressReporter);
	    // The reply is built first, and the new user's email and password are then stored in the
	    // local XML profile for that server. Because this step comes after the server call, the
	    // profile is updated only when the server created the user.
	    repEvt = new CreateDirectoryUserRepEvt(_thisModule, p);
            XmlProfileHelper helper =
                XmlProfileHelper.getXmlProfileHelper(
                    PrivServer.getWorkingDirectory());
            helper.addPrincipal(evt._email, evt._userPassword, evt._serverId);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new CreateDirectoryUserRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleModifyDirectoryUserEvt(ModifyDirectoryUserEvt evt)
	throws Exception
    {
	ModifyDirectoryUserRepEvt repEvt;

	try
	{
	    Principal p =
		_rawClient.modifyDirectoryUser(evt._serverId,
					       evt._firstName,
					       evt._lastName,
					       evt._email,
					       evt._organization,
					       evt._account,
					       evt._password,
					       (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
					       evt._progressReporter);
	    // The reply carries the updated Principal returned by the server.
	    repEvt = new ModifyDirectoryUserRepEvt(_thisModule, p);
            XmlProfileHelper helper =
                XmlProfileHelper.getXmlProfileHelper(
                    PrivServer.getWorkingDirectory());
            // The profile entry is moved from the old account to the new email only when the email
            // differs from the account used for the request. For example, account "a" with new
            // email "b" renames the stored entry from "a" to "b".
            if (! evt._email.equals(evt._account))
            {
                helper.updatePrincipal(evt._account, evt._email, evt._serverId);
            }
	}
	catch (ResioXcp rx)
	{
	    repEvt = new ModifyDirectoryUserRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleChangeDirectoryUserPasswordEvt(ChangeDirectoryUserPasswordEvt evt)
	throws Exception
    {
	ChangeDirectoryUserPasswordRepEvt repEvt;

	try
	{
	    _rawClient.changeDirectoryUserPassword(evt._serverId,
						   evt._account,
						   evt._oldPassword,
						   evt._newPassword,
						   (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
						   evt._progressReporter);
	    repEvt = new ChangeDirectoryUserPasswordRepEvt(_thisModule);
            XmlProfileHelper helper =
                XmlProfileHelper.getXmlProfileHelper(
                    PrivServer.getWorkingDirectory());
            // The stored password is updated only after the server accepted the change, so the
            // profile keeps the password that the server holds.
            helper.updatePassword(evt._account,
                                  evt._newPassword, evt._serverId);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new ChangeDirectoryUserPasswordRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleGetPrincipalEvt(GetPrincipalEvt evt)
	throws Exception
    {
	GetPrincipalRepEvt repEvt;

	try
	{
	    Principal p =
		_rawClient.getPrincipal(evt._serverId,
					evt._userFriendlyName,
					evt._account,
					evt._password,
					(ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
					evt._progressReporter);
	    repEvt = new GetPrincipalRepEvt(_thisModule, p);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new GetPrincipalRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleGetPrincipalsEvt(GetPrincipalsEvt evt)
	throws Exception
    {
	GetPrincipalsRepEvt repEvt;

	try
	{
	    Enumeration e =
		_rawClient.getPrincipals(evt._serverId,
					 evt._searchFilter,
					 evt._account,
					 evt._password,
					 (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
					 evt._progressReporter);
	    repEvt = new GetPrincipalsRepEvt(_thisModule, e);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new GetPrincipalsRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleRequestPasswordsViaEmailEvt(RequestPasswordsViaEmailEvt evt)
	throws Exception
    {
	RequestPasswordsViaEmailRepEvt repEvt;

	try
	{
	    // The AccountManagerInfo is sent to the server in its string form, and the server's answer
	    // comes back as a Hashtable.
	    String str = evt._acctMgrInfo.toString();
	    Hashtable ht =
		_rawClient.requestPasswordsViaEmail(evt._serverId,
						    evt._folderId,
						    str,
						    evt._account,
						    evt._password,
						    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
						    evt._progressReporter);
	    repEvt = new RequestPasswordsViaEmailRepEvt(_thisModule, ht);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new RequestPasswordsViaEmailRepEvt(_thisModule, rx);
	}
	evt.reply(repEvt);
    }

    public void handleCreateDefaultUserHomeFolderEvt(CreateDefaultUserHomeFolderEvt evt)
	throws Exception
    {
	String funcname = "RM::handleCreateDefaultUserHomeFolderEvt: ";

	System.out.println(funcname);
	// Marks the event so that handleCreateFolderEvt accepts it. handleCreateFolderEvt clears the
	// mark again, so a later direct delivery of the same event object to handleCreateFolderEvt is
	// ignored.
	evt._sentByHandleCreateDefaultUserHomeFolderEvt = true;
	handleCreateFolderEvt(evt);
    }

    public void handleCreateFolderEvt(CreateFolderEvt evt)
        throws Exception
    {
	String funcname = "RM::handleCreateFolderEvt: ";

        CreateFolderRepEvt repEvt;
	CreateDefaultUserHomeFolderRepEvt repEvt2;
	Vector result;

	System.out.println(funcname);
	// A CreateDefaultUserHomeFolderEvt is processed only when it arrives through
	// handleCreateDefaultUserHomeFolderEvt. Without the mark the handler returns without replying.
	if (evt instanceof CreateDefaultUserHomeFolderEvt)
	{
	    CreateDefaultUserHomeFolderEvt cdupfe = (CreateDefaultUserHomeFolderEvt) evt;
	    if (! cdupfe._sentByHandleCreateDefaultUserHomeFolderEvt)
	    {
                return;
	    }
	    else
	    {
		// Clearing the mark right away means a repeated delivery of this event object cannot run
		// the creation twice.
		cdupfe._sentByHandleCreateDefaultUserHomeFolderEvt = false;
	    }
	}

        // The LogicalOperationInfo tells the server what kind of operation created the folder.
        // Origin is "local" unless the source is on another server, and the operation comes from
        // _logicalCopyOrMove: 1 gives "move", 2 gives "copy", and any other value gives "save".
        LogicalOperationInfo logicalOperationInfo = null;
        logicalOperationInfo = new LogicalOperationInfo();

        logicalOperationInfo._origin = "local";

        if (evt._srcFolderRef != null)
        {
            // When a source reference is given without a path, the path is built as plain text
            // including the file name. A failure only prints a trace and leaves _srcPath as it
            // was.
            if ((evt._srcPath == null) || (evt._srcPath.length() == 0))
            {
                try
                {
                    evt._srcPath =
                        FolderFetcher.getFolderPathStr(
                            getFolderPathToResource(
                                evt._srcFolderRef.getServerId(),
                                evt._srcFolderRef.getProjectId(),
                                evt._srcFolderRef.getResourceId(),
                                evt._account,
                                evt._password,
                                null,
                                true/*include file name*/ ),
                            false/*use html*/ );
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            logicalOperationInfo._srcResourceReference = evt._srcFolderRef;
            // A source on a different server than the new folder marks the operation as "remote".
            if (! evt._srcFolderRef.getServerId().equals(evt._serverId))
            {
                logicalOperationInfo._origin = "remote";
            }
        }

        if (evt._logicalCopyOrMove == 1)
        {
            logicalOperationInfo._operation = "move";
        }
        else if (evt._logicalCopyOrMove == 2)
        {
            logicalOperationInfo._operation = "copy";
        }
        else
        {
            logicalOperationInfo._operation = "save";
        }
        logicalOperationInfo._srcResourcePath = evt._srcPath;

        MIMEType mimeType;

        // Knowledge models get their own project MIME type; every other folder is created as
        // "x-nlk-project/x-binary".
        if (evt._isKnowledgeModel)
        {
            mimeType = new MIMEType("x-nlk-project/x-nlk-knowledgemodel");
        }
        else
        {
            mimeType = new MIMEType("x-nlk-project/x-binary");
        }

        // The new folder's description is built from the event's name, description, owner and
        // creator, plus its keywords.
        ResourceInfo resourceInfo =
            new ResourceInfo(
                evt._folderName,
                evt._projectDescription,
                evt._owner,
                evt._creator,
                mimeType);

        resourceInfo.setKeywords(evt._keywords);

        try
        {
            // A caller-supplied ACL is used as given. Only when it is null does the code below
            // build one from the server's default.
            ProjectAclInfo pai = evt._projectAclInfo;

	    String account = null;
	    String password = null;

	    // Used for the AccountManagerInfo for the project ACL
	    AccountManagerInfo ami = null;

	    // Get the user's current account and password
	    UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
	    // The profile user supplies the account and password used to take ownership, and the
	    // AccountManagerInfo attached to a default ACL. Without a profile user both stay unset.
	    if (userInfo != null)
	    {
	      account = userInfo.getAccount();
	      password = userInfo.getPassword();

	      ami = new AccountManagerInfo(userInfo.getName(),
	                                   userInfo.getAccount(),
					   userInfo.getEmail());
	    }

	    // Fall back to guest when the user's account is unknown.
	    if (account == null)
	    {
	      // A null account or password is replaced by "guest" separately. For example, a profile
	      // with an account but no password yields that account with the password "guest".
	      account = "guest";
	    }
	    if (password == null)
	    {
	      password = "guest";
	    }

	    if (pai == null)
	    {
		// No ACL was supplied, so start from the server's default ACL.

		// Kept for the standard-authentication fallback below.
		String defaultAccount = account;
		// The fallback credentials are captured before the prompt loop below can change account
		// and password.
		String defaultPassword = password;

		// The default ACL is fetched with the event's credentials, not with the profile account
		// chosen above.
		pai = _rawClient.getDefaultProjectAclInfo(evt._serverId,
							  evt._folderId,
							  evt._account,
							  evt._password,
							  (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
							  evt._progressReporter);

		// This implies that we need to replace "dummy_owner" with a
		// better owner ourselves.  How we do that depends on what kind
		// of authentication the server supports.
		if (pai.getAccountPasswordForEntry("dummy_owner") !=
		    null)
		{
		    // Both flags start as LDAP off and standard on. A known server's authentication modes
		    // set both flags, and standard is forced on whenever LDAP is off. For example, an
		    // LDAP-only server gives doLdap=true and doStandard=false, so failure code 57 prompts
		    // the user; a server supporting both modes falls back to the default account on code
		    // 57; and an unknown server uses standard authentication.
		    boolean doLdap = false;
		    boolean doStandard = true;
		    ServerInfo si = ServerList.getServerList().getServerInfo(evt._serverId);
		    System.out.println("getServerInfo ("
				       + evt._serverId
				       + ") == "
				       + si);
		    if (si != null)
		    {
			String modes = si.getAuthenticationModes();
			System.out.println("si.getAuthenticationModes() == "
					   + modes);
			doLdap = Authentication.modeSupported(modes,
							      Authentication.AUTHENTICATION_LDAP_STR);
			doStandard = Authentication.modeSupported(modes,
								  Authentication.AUTHENTICATION_STANDARD_STR);
		    }
		    // Without LDAP, standard authentication is used.
		    if (! doLdap)
		    {
			doStandard = true;
		    }

		    if (doLdap)
		    {
			// We need to set the ACL owner to the account we
			// are using.  We may also have to prompt for one.
			boolean prompted = false;
			// The loop ends by break on success or on the code 57 fallback, by rethrowing, or
			// repeats through continue with a newly prompted account. The prompted flag tells the
			// prompt whether it has already been shown once.
			while (true)
			{
			    try
			    {
				// First see if the account authenticates at all.
				Principal p2 =
				    _rawClient.authenticateUser(evt._serverId, account, password,
								(ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
								evt._progressReporter);

				// An account entered at the prompt worked,
				// so remember it in the profile.
				if (prompted)
				{
				    // Only an account that the user typed at the prompt, and that then
				    // authenticated, is added to the profile. The profile account is already
				    // stored there.
				    XmlProfileHelper helper =
					XmlProfileHelper.getXmlProfileHelper(
					    PrivServer.getWorkingDirectory());
				    helper.addPrincipal(account, password, evt._serverId);
				}

				// Make the authenticated principal the owner.
				pai.addEntry(p2, pai.removeEntry("dummy_owner"));
				// Before breaking, the ACL value that belonged to "dummy_owner" was moved to the
				// authenticated principal by removing that entry and adding it again under the
				// principal.
				break;
			    }
			    catch (ResioXcp rx)
			    {
				// Standard authentication is available, so code 57 uses the credentials captured
				// before the loop in place of "dummy_owner". Any other error code ends the
				// creation with that error.
				if (doStandard)
				{
				    // Code 57: no matching directory principal,
				    // so fall back on standard authentication
				    // with the default account.  Any other
				    // failure is not recovered from.
				    if (rx.getCode() == 57)
				    {
					pai.replaceEntry("dummy_owner",
							 defaultAccount,
							 defaultPassword);
					break;
				    }
				    else
				    {
					throw rx;
				    }
				}
				else
				{
				    // Code 57 without a standard fallback:
				    // prompt for another account and retry.
				    if (rx.getCode() == 57)
				    {
					// The prompt is labelled with the localized "setCreatorOfFolder" message. A
					// null answer means the prompt was cancelled, and the original error is then
					// rethrown.
					AccountPassword ap =
					    BasicMod.promptForAccountPassword(
					        new ACLXcpHelper(
					          _i18N.getString("setCreatorOfFolder")),
						evt._serverId,
						evt._folderId,
						"whatever",
						prompted);
					prompted = true;
					if (ap != null)
					{
					    account = ap._account;
					    password = ap._password;
					    // Try again with the new account.
					    continue;
					}
				    }
				    // The prompt was cancelled or the
				    // failure was of another kind.
				    throw rx;
				}
			    }
			}
		    }
		    else
		    {
			// Without LDAP, doStandard is always true by this point, so the dummy owner becomes
			// the current account and password directly.
			if (doStandard)
			{
			    // All we have to do here is to set the
			    // owner of the project acl to be
			    // account-password.
			    pai.replaceEntry("dummy_owner",
					     account,
					     password);
			}
		    }
		}

		// The table is attached only when a profile user exists. It maps the AccountManagerInfo
		// string to a one-element vector holding the account actually used, which may be one
		// entered at the prompt.
		if (ami != null)
		{
		  // Default AccountManagerInfo references Vector with 1 account
		  // in it, account
		  ExtHashtable swamis = new ExtHashtable();
		  ExtVector v = new ExtVector();
		  v.addElement(account);
		  swamis.put(ami.toString(), v);
		  pai.setAccountManagerInfoTable(swamis);
		}

	    }

	    if (evt instanceof CreateDefaultUserHomeFolderEvt)
	    {
		CreateDefaultUserHomeFolderEvt cdupfe = (CreateDefaultUserHomeFolderEvt) evt;

		System.out.println(funcname
				   + "Calling creatDefaultUserHomeFolder ("
				   + " credential=" + (cdupfe._credential != null ? "<set>" : "null")
				   + " overrideExisting=" + cdupfe._overrideExisting
				   + ")");

		// Home-folder creation also passes the event's credential and override flag. The result
		// vector carries up to three ResourceInfo values.
		result =
		    _rawClient.createDefaultUserHomeFolder(
						    cdupfe._serverId,
						    cdupfe._folderId,
						    resourceInfo,
						    pai,
						    cdupfe._credential,
						    cdupfe._overrideExisting,
						    cdupfe._account,
						    cdupfe._password,
						    (ACLXcpHelper) cdupfe.getTrans("acl.xcp.helper"),
						    cdupfe._progressReporter,
						    logicalOperationInfo);

		ResourceInfo pri = null;
		ResourceInfo hri = null;
		ResourceInfo udri = null;

		// Positions 0, 1 and 2 fill pri, hri and udri in that order, and null entries are skipped.
		// A two-element result therefore replies with udri null, and elements past index 2 are
		// ignored.
		for (int i = 0; i < result.size(); i++)
		{
		    ResourceInfo ri =
			(ResourceInfo) result.elementAt(i);

		    if (ri != null)
		    {
			ri.cacheServerId(cdupfe._serverId);

			if (i == 0)
			{
			    pri = ri;
			}
			else if (i == 1)
			{
			    hri = ri;
			}
			else if (i == 2)
			{
			    udri = ri;
			}
		    }
		}
		repEvt2 =
		    new CreateDefaultUserHomeFolderRepEvt(_thisModule, pri, hri, udri);
		cdupfe.reply(repEvt2);
	    }
	    else
	    {
		System.out.println(funcname + "Just calling createFolder.");

		// An ordinary folder is created with the same ResourceInfo, ACL and operation info. The
		// reply uses CreateFolderRepEvt.
		ResourceInfo ri =
		    _rawClient.createFolder(
			evt._serverId,
			evt._folderId,
			resourceInfo,
			pai,
			evt._account,
			evt._password,
			(ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
			evt._progressReporter,
			logicalOperationInfo);

		// Caching the server id and the parent folder id on the result lets later callers address
		// the new folder without looking up where it lives.
		ri.cacheServerId(evt._serverId);
		ri.cacheProjectId(evt._folderId);

                repEvt = new CreateFolderRepEvt(_thisModule, ri);
		evt.reply(repEvt);
	    }
        }
        catch (ResioXcp rx)
        {
	    // The error reply has the same type as the success reply would have had, chosen by the
	    // event's class.
	    if (evt instanceof CreateDefaultUserHomeFolderEvt)
	    {
		repEvt2 =
		    new CreateDefaultUserHomeFolderRepEvt(_thisModule, rx);
		evt.reply(repEvt2);
	    }
	    else
	    {
		repEvt = new CreateFolderRepEvt(_thisModule, rx);
		evt.reply(repEvt);
	    }
        }
    }

    public void handleGetFolderTOCEvt(GetFolderTOCEvt evt)
        throws Exception
    {
	String funcname = "RM::handleGetFolderTOCEvt: ";

        GetFolderTOCRepEvt repEvt;

        try
        {
            // The inclusion and exclusion lists from the event are passed through unchanged and
            // limit which fields each entry of the table of contents carries.
            Vector result =
                _rawClient.getFolderTOC(
		    evt._serverId,
                    evt._folderId,
                    evt._inclusionList,
                    evt._exclusionList,
		    evt._account,
		    evt._password,
		    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		    evt._progressReporter);

            int nrRIs = result.size();

            // Every entry is tagged with the server and the folder it was listed from. Later path,
            // read and save calls rely on these cached ids.
            for (int i = 0; i < nrRIs; i++)
            {
                ResourceInfo ri = (ResourceInfo) result.elementAt(i);
                ri.cacheServerId(evt._serverId);
                ri.cacheProjectId(evt._folderId);
            }

            repEvt = new GetFolderTOCRepEvt(_thisModule, result);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetFolderTOCRepEvt(_thisModule, rx);
        }

        evt.reply(repEvt);
    }/* end GetFolderTOCEvt */

    public void handleGetThumbnailsEvt(GetThumbnailsEvt evt)
        throws Exception
    {
	String funcname = "RM::handleGetThumbnailsEvt: ";

        GetThumbnailsRepEvt repEvt;

        try
        {
	    // Only the "_thumbnail" metadata field is requested for the listed resource ids.
	    Vector v = new Vector();
	    v.addElement("_thumbnail");
            Vector metaData =
                _rawClient.getMetaData(
		    evt._serverId,
                    evt._folderId,
		    evt._rids,
		    v,
		    evt._account,
		    evt._password,
		    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		    evt._progressReporter);

	    Vector thumbnails = new Vector();

	    // One Thumbnail is built for each metadata table, from its "Resource-Id", "Status",
	    // "Last-Modified" and "_thumbnail" entries. A missing date or missing image bytes leaves
	    // that property unset, so a resource without a thumbnail still gets an entry with its id
	    // and status.
	    for (int i = 0; i < metaData.size(); i++)
	    {
		Thumbnail thumbnail = new Thumbnail();
		Hashtable md = (Hashtable) metaData.elementAt(i);
		ObjectId rid = (ObjectId) md.get("Resource-Id");
		thumbnail.setResourceId(rid);
		Object status = md.get("Status");
		thumbnail.setStatus(status);
		Object lm = md.get("Last-Modified");
		if (lm != null)
		{
		  thumbnail.setLastModified((ExtDate) lm);
		}
		Object data = md.get("_thumbnail");
		if (data != null)
		{
		    data = (byte[]) data;
		    thumbnail.setBytes((byte[]) data);
		}
		thumbnails.addElement(thumbnail);
	    }

            repEvt = new GetThumbnailsRepEvt(_thisModule, thumbnails);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetThumbnailsRepEvt(_thisModule, rx);
        }

        evt.reply(repEvt);
    }/* end GetThumbnailsEvt */

    public void handleGetDefaultProjectAclInfoEvt(GetDefaultProjectAclInfoEvt evt)
	throws Exception
    {
	GetDefaultProjectAclInfoRepEvt repEvt;

	try
	{
	    // Returns the server's default ACL for a new item in the given folder without changing it.
	    // handleCreateFolderEvt uses the same call when no ACL is supplied.
	    ProjectAclInfo pai =
		_rawClient.getDefaultProjectAclInfo(
		    evt._serverId,
		    evt._folderId,
		    evt._account,
		    evt._password,
		    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		    evt._progressReporter);

	    repEvt = new GetDefaultProjectAclInfoRepEvt(_thisModule, pai);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new GetDefaultProjectAclInfoRepEvt(_thisModule, rx);
	}

	evt.reply(repEvt);

    }/* end GetDefaultProjectAclInfoEvt */

    public void handleGetEffectivePermissionsEvt(GetEffectivePermissionsEvt evt)
	throws Exception
    {
	GetEffectivePermissionsRepEvt repEvt;

	try
	{
	    // The permissions are computed by the server for the ACL carried in the event.
	    EffectivePermissions ep =
		_rawClient.getEffectivePermissions(
		    evt._serverId,
		    evt._folderId,
		    evt._projectAclInfo,
		    evt._account,
		    evt._password,
		    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		    evt._progressReporter);

	    repEvt = new GetEffectivePermissionsRepEvt(_thisModule, ep);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new GetEffectivePermissionsRepEvt(_thisModule, rx);
	}

	evt.reply(repEvt);

    }/* end GetEffectivePermissionsEvt */

    public void handleGetEffectivePermissionsForNewFolderEvt(GetEffectivePermissionsForNewFolderEvt evt)
	throws Exception
    {
	GetEffectivePermissionsForNewFolderRepEvt repEvt;

	try
	{
	    // Same as the previous handler, but the server evaluates the ACL as it would apply to a
	    // new folder inside _folderId.
	    EffectivePermissions ep =
		_rawClient.getEffectivePermissionsForNewFolder(
		    evt._serverId,
		    evt._folderId,
		    evt._projectAclInfo,
		    evt._account,
		    evt._password,
		    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		    evt._progressReporter);

	    repEvt = new GetEffectivePermissionsForNewFolderRepEvt(_thisModule, ep);
	}
	catch (ResioXcp rx)
	{
	    repEvt = new GetEffectivePermissionsForNewFolderRepEvt(_thisModule, rx);
	}

	evt.reply(repEvt);

    }/* end GetEffectivePermissionsForNewFolderEvt */

    public void handleGetLocalInfoEvt(GetLocalInfoEvt evt)
        throws Exception
    {
        GetLocalInfoRepEvt repEvt;
        try
        {
            // Reads the local root afresh on every request and returns it under the "myCMaps"
            // name. The cached _localRootResourceInfo is not updated here.
            ResourceInfo localRootResourceInfo =
                _rawClient.getRootResourceInfo(_localServerId,
                                               "guest",
                                               "guest",
                                               null,
                                               null);
            localRootResourceInfo.setResourceName(_i18N.getString("myCMaps"));
            localRootResourceInfo.cacheServerId(_localServerId);
            repEvt = new GetLocalInfoRepEvt(_thisModule, localRootResourceInfo);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetLocalInfoRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleGetPlaceInfoEvt(GetPlaceInfoEvt evt)
        throws Exception
    {
        GetPlaceInfoRepEvt repEvt;
        try
        {
            PlaceInfo placeInfo = getPlaceInfo(evt._serverInfo,
                                               evt._account,
                                               evt._password,
                                               (ACLXcpHelper)
                                               evt.getTrans("acl.xcp.helper"),
                                               evt._progressReporter);

            repEvt = new GetPlaceInfoRepEvt(_thisModule, placeInfo);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetPlaceInfoRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    /**
     * Reads the server's root with the given credentials, names it after the server, and caches
     * both the PlaceInfo and the name. A failure throws before either cache is written.
     */
    private PlaceInfo getPlaceInfo(ServerInfo serverInfo,
				   String account,
				   String password,
				   ACLXcpHelper aclXcpHelper,
				   ProgressReporter progressReporter)
	throws ResioXcp
    {
        ObjectId serverId = new ObjectId(serverInfo.getServerId());
        ResourceInfo rootResourceInfo =
            _rawClient.getRootResourceInfo(serverId,
					   account,
					   password,
                                           aclXcpHelper,
					   progressReporter);

        rootResourceInfo.cacheServerId(serverId);
        rootResourceInfo.setResourceName(serverInfo.getServerName());
        PlaceInfo placeInfo = new PlaceInfo(serverInfo, rootResourceInfo);
        _placeInfoCache.put(serverId, placeInfo);
        _serverNameCache.put(serverId, serverInfo.getServerName());
        return placeInfo;
    }

    public void handleGetPlacesEvt(GetPlacesEvt evt)
	throws Exception
    {
	String funcname = "handleGetPlacesEvt";

        GetPlacesRepEvt repEvt;

        // Builds the reply from the server list. Cached places are reused; the others are fetched,
        // and fetch failures are collected as exceptions instead of aborting the loop. For
        // example, with three servers where the second is unreachable, the reply holds two
        // PlaceInfo values and one ResioXcp.
        Vector vServerInfo = _serverList.getPlacesList();
        int nrServers = vServerInfo.size();
        Vector vPlaceInfo = new Vector(nrServers);
        Vector vUnavailablePlaceInfo = new Vector(nrServers);
        ServerInfo si;

        for (int i = 0; i < nrServers; i++)
        {
            si = (ServerInfo) vServerInfo.elementAt(i);
            // The display name is cached for every listed server, even one whose root cannot be
            // read, so path replies can still name it.
            _serverNameCache.put(new ObjectId(si.getServerId()),
                                 si.getServerName());
            ObjectId serverId = new ObjectId(si.getServerId());
            PlaceInfo placeInfo = null ;
            if (_placeInfoCache.containsKey(serverId))
            {
                placeInfo = (PlaceInfo) _placeInfoCache.get(serverId);
                vPlaceInfo.addElement(placeInfo);
            }
            else
            {
                try
                {
                    placeInfo = getPlaceInfo(si, evt._account, evt._password,
                                             (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
                                             evt._progressReporter);
                    vPlaceInfo.addElement(placeInfo);
                }
                catch (ResioXcp rx)
                {
                    vUnavailablePlaceInfo.addElement(rx);
                }
            }
        }

        // The two-list reply form is used only when at least one place failed.
        if (vUnavailablePlaceInfo.size() > 0)
        {
            repEvt = new GetPlacesRepEvt(_thisModule,
                                         vPlaceInfo,
                                         vUnavailablePlaceInfo);
        }
        else
        {
            repEvt = new GetPlacesRepEvt(_thisModule, vPlaceInfo);
        }

        evt.reply(repEvt);
    }

    public void handleGetResourceEvt(GetResourceEvt evt)
        throws Exception
    {
        GetResourceRepEvt repEvt;
        try
        {
            // The empty part name is passed through to the client as given. The whole resource is
            // read into memory before the reply is sent.
            ResourceReader rr =
                _rawClient.getResourceReader(evt._serverId,
					     evt._folderId,
					     evt._resourceId,
                                             "",
					     evt._account,
					     evt._password,
					     (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
					     evt._progressReporter);
            Resource resource = rr.readResource();
            repEvt = new GetResourceRepEvt(_thisModule, resource);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetResourceRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleGetResourceReaderEvt(GetResourceReaderEvt evt)
        throws Exception
    {
	String funcname = "RM::handleGetResourceReaderEvt: ";

        GetResourceReaderRepEvt repEvt;
        try
        {
	    System.out.println(funcname
	        + "evt._serverID " + evt._serverId);
	    System.out.println(funcname
	        + "evt._folderID " + evt._folderId);
	    System.out.println(funcname
	        + "evt._resourceID " + evt._resourceId);

            ResourceReader rr =
                _rawClient.getResourceReader(evt._serverId,
					     evt._folderId,
					     evt._resourceId,
                                             evt._partName,
					     evt._account,
					     evt._password,
					     (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
					     evt._progressReporter);

	    // The registered part readers are looked up by the resource's lower-case MIME type and
	    // attached to the reader under "part.Reader.Infos", in the descending-priority order kept
	    // by handlePartReaderRegistrationEvt.
	    MIMEType mimeType = rr.getResourceInfo().getResourceMIMETypeRef();

	    System.out.println(funcname
	        + "mimeType == " + mimeType.toString());

	    Vector v = (Vector) _partReaders.get(mimeType.toString().toLowerCase());
	    if (v != null)
	    {
		rr.put("part.Reader.Infos", v);
	    }
	    System.out.println(funcname
	        + "partReaderInfos == " + v);
	    System.out.println(funcname
	        + "URL " + rr.getURLToResource());

	    repEvt = new GetResourceReaderRepEvt(_thisModule, rr);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetResourceReaderRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    /**
     * Up to four lookups are tried, and the integer in a success reply tells which one worked: 0
     * uses the relative server and folder, 1 the given server and folder, 2 a name match in the
     * relative folder, 3 a name match in the given folder. A read error with a code other than 39
     * ends the search with that error.
     */
    public void handleGetResourceReaderViaHeuristicEvt(GetResourceReaderViaHeuristicEvt evt)
        throws Exception
    {
	String funcname = "RM::handleGetResourceReaderViaHeuristicEvt: ";

        GetResourceReaderViaHeuristicRepEvt repEvt = null;

        // The resource reader to respond with.
	ResourceReader rr = null;

	// The partReaderInfos for this mimetype.
	Vector v = null;

	// The part readers are looked up once from the event's MIME type and attached to whichever
	// reader is finally returned.
	if (evt._mimeType != null)
	{
	    v = (Vector) _partReaders.get(evt._mimeType.toString().toLowerCase());
	}

	// First just try the relativeServerId, the relativeFolderId,
	// and the resourceId. We may fail here because it's not a reasonable
	// thing to do.
	if ((evt._relativeServerId == null) ||
	    ((evt._serverId.toString()).equalsIgnoreCase(evt._relativeServerId.toString())))
	{
	    // Do nothing
	}
	else
	{
	    // Try first via the relative path

	    System.out.println(funcname
			       + "RelativeServerID " + evt._relativeServerId);
	    System.out.println(funcname
			       + "RelativeFolderID " + evt._relativeFolderId);
	    System.out.println(funcname
			       + "ResourceID " + evt._resourceId);
	    // Step 0 runs only when a relative server is given and its string form differs, ignoring
	    // case, from evt._serverId.
	    try
	    {
		rr =
		    _rawClient.getResourceReader(evt._relativeServerId,
						 evt._relativeFolderId,
						 evt._resourceId,
						 evt._partName,
						 evt._account,
						 evt._password,
						 (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
						 evt._progressReporter);
		if (v != null)
		{
		    rr.put("part.Reader.Infos", v);
		}
		System.out.println(funcname
				   + "Got the RR via the RelativeServerID, RelativeFolderID, ResourceID");
		System.out.println(funcname
				   + "URL in the RR == " + rr.getURLToResource());

		repEvt =
		    new GetResourceReaderViaHeuristicRepEvt(_thisModule, rr, 0);
		evt.reply(repEvt);
		return;
	    }
	    catch (ResioXcp rx)
	    {
		// Any code other than 39 is replied at once. Code 39 falls through to step 1.
		if (rx.getCode() != 39)
		{
		    repEvt = new GetResourceReaderViaHeuristicRepEvt(_thisModule, rx);
		    evt.reply(repEvt);
		    return;
		}
	    }
	}

	// Second just try the serverId, the folderId, and the resourceId.
	// We may fail here because it's not a reasonable thing to do.

	rr = null;

	System.out.println(funcname
			   + "ServerID " + evt._serverId);
	System.out.println(funcname
			   + "FolderID " + evt._folderId);
	System.out.println(funcname
			   + "ResourceID " + evt._resourceId);

	try
	{
	    // Step 1 reads by the given server, folder and resource ids.
	    rr =
		_rawClient.getResourceReader(evt._serverId,
					     evt._folderId,
					     evt._resourceId,
					     evt._partName,
					     evt._account,
					     evt._password,
					     (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
					     evt._progressReporter);
	    if (v != null)
	    {
		rr.put("part.Reader.Infos", v);
	    }
	    System.out.println(funcname
			       + "Got the RR via the ServerID, FolderID, ResourceID, not the Relative ones");
	    System.out.println(funcname
			       + "URL in the RR == " + rr.getURLToResource());

	    repEvt =
		new GetResourceReaderViaHeuristicRepEvt(_thisModule, rr, 1);
	    evt.reply(repEvt);
	    return;
	}
	catch (ResioXcp rx)
	{
	    // As in step 0, only code 39 lets the search continue. Its exception is kept as the final
	    // answer in case the name searches find nothing.
	    if (rx.getCode() != 39)
	    {
		repEvt = new GetResourceReaderViaHeuristicRepEvt(_thisModule, rx);
		evt.reply(repEvt);
		return;
	    }

	    // Save away this exception just in case we can't get anything else.
	    ResioXcp firstThrownException = rx;

	    // Look the resource up by name instead.  If all of this fails,
	    // reply with firstThrownException.

	    // First look for resources with the same resourceName in the
	    // folder given by relativeServer, relativeFolder.
	    if ((evt._resourceNames != null) &&
		(evt._resourceNames.length > 0) &&
		(evt._mimeType != null))
	    {
		// Step 2 needs both relative ids and differs from step 3 only when the relative server or
		// the relative folder differs, ignoring case, from the given one.
		if ((evt._relativeServerId != null) &&
		    (evt._relativeFolderId != null) &&
		    (! ((evt._serverId.toString()).equalsIgnoreCase(evt._relativeServerId.toString())) ||
		     ! ((evt._folderId.toString()).equalsIgnoreCase(evt._relativeFolderId.toString()))))
		{
		    try
		    {
			// Only fetch the fields needed for matching.
			Vector inclusionResourceNames = new Vector();
			// Only the id, MIME type, name and resource id fields are requested, since matching
			// needs nothing else.
			inclusionResourceNames.add("_id");
			inclusionResourceNames.add("_MIMEType");
			inclusionResourceNames.add("_resourceName");
			inclusionResourceNames.add("_resourceId");
			// No exclusion list.
			Vector toc =
			    _rawClient.getFolderTOC(evt._relativeServerId,
						    evt._relativeFolderId,
						    inclusionResourceNames,
						    null,
						    evt._account,
						    evt._password,
						    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
						    evt._progressReporter);
			int nrRIs = toc.size();
			int nrResourceNames = evt._resourceNames.length;
			// Slot j holds the match for the j-th requested name. Later table entries overwrite
			// earlier ones, and names are then tried in the order requested. For example, names
			// {"A","B"} with a table listing B and then A give [A-entry, B-entry], so A is read
			// first.
			ResourceInfo[] matchingRIs = new ResourceInfo[nrResourceNames];
			// Null out the matches to begin with.
			for (int i = 0; i < nrResourceNames; i++)
			{
			    matchingRIs[i] = null;
			}
			// For each ResourceInfo, see if the MIMEType and resourceName match
			for (int i = 0; i < nrRIs; i++)
			{
			    ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			    // Entries are compared on the major MIME type and the name, both
			    // case-insensitively.
			    if (ri.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase(evt._mimeType.getMajorType()))
			    {
				// Match the names now for all of the ResourceInfo matching
				// the mime type in the TOC.
				for (int j = 0; j < nrResourceNames; j++)
				{
				    if (ri.getResourceName().equalsIgnoreCase(evt._resourceNames[j]))
				    {
					matchingRIs[j] = ri;
				    }
				}
			    }
			}
			// Loop through all of the matchingRIs and see if there is a match.
			// If there are more than one match just take the first one we find.
			for (int i = 0; i < nrResourceNames; i++)
			{
			    if (matchingRIs[i] != null)
			    {
				// A failed read of one candidate is ignored and the next matching name is tried.
				try
				{
				    System.out.println(funcname + "ServerID " + evt._relativeServerId);
				    System.out.println(funcname + "FolderID " + evt._relativeFolderId);
				    System.out.println(funcname + "ResourceID " + matchingRIs[i].getResourceId());
				    rr =
					_rawClient.getResourceReader(evt._relativeServerId,
								     evt._relativeFolderId,
								     matchingRIs[i].getResourceId(),
								     evt._partName,
								     evt._account,
								     evt._password,
								     (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
								     evt._progressReporter);
				    if (v != null)
				    {
					rr.put("part.Reader.Infos", v);
				    }
				    System.out.println(funcname + "URL " + rr.getURLToResource());

				    repEvt =
					new GetResourceReaderViaHeuristicRepEvt(_thisModule, rr, 2);
				    evt.reply(repEvt);
				    return;
				}
				catch (ResioXcp rx2)
				{
				}
			    }
			}
		    }
		    catch (ResioXcp rx2)
		    {
		    }
		}

		// Next look for resources with the same resourceName in the
		// desired folder.
		try
		{
		    // Only fetch the fields needed for matching.
		    Vector inclusionResourceNames = new Vector();
		    inclusionResourceNames.add("_id");
		    inclusionResourceNames.add("_MIMEType");
		    inclusionResourceNames.add("_resourceName");
		    inclusionResourceNames.add("_resourceId");
		    // No exclusion list.
		    Vector toc =
			_rawClient.getFolderTOC(evt._serverId,
						evt._folderId,
						inclusionResourceNames,
						null,
						evt._account,
						evt._password,
						(ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
						evt._progressReporter);
		    // Step 3 repeats the name search in the given folder on the given server.
		    int nrRIs = toc.size();
		    int nrResourceNames = evt._resourceNames.length;
		    ResourceInfo[] matchingRIs = new ResourceInfo[nrResourceNames];
		    // Null out the matches to begin with.
		    for (int i = 0; i < nrResourceNames; i++)
		    {
			matchingRIs[i] = null;
		    }
		    // For each ResourceInfo, see if the MIMEType and resourceName match
		    for (int i = 0; i < nrRIs; i++)
		    {
			ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			if (ri.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase(evt._mimeType.getMajorType()))
			{
			    // Match the names now for all of the ResourceInfo matching
			    // the mime type in the TOC.
			    for (int j = 0; j < nrResourceNames; j++)
			    {
				if (ri.getResourceName().equalsIgnoreCase(evt._resourceNames[j]))
				{
				    matchingRIs[j] = ri;
				}
			    }
			}
		    }
		    // Loop through all of the matchingRIs and see if there is a match.
		    // If there are more than one match just take the first one we find.
		    for (int i = 0; i < nrResourceNames; i++)
		    {
			if (matchingRIs[i] != null)
			{
			    try
			    {
				System.out.println(funcname + "ServerID " + evt._serverId);
				System.out.println(funcname + "FolderID " + evt._folderId);
				System.out.println(funcname + "ResourceID " + matchingRIs[i].getResourceId());
				rr =
				    _rawClient.getResourceReader(evt._serverId,
								 evt._folderId,
								 matchingRIs[i].getResourceId(),
								 evt._partName,
								 evt._account,
								 evt._password,
								 (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
								 evt._progressReporter);
				if (v != null)
				{
				    rr.put("part.Reader.Infos", v);
				}
				System.out.println(funcname + "URL " + rr.getURLToResource());

				repEvt =
				    new GetResourceReaderViaHeuristicRepEvt(_thisModule, rr, 3);
				evt.reply(repEvt);
				return;
			    }
			    catch (ResioXcp rx2)
			    {
			    }
			}
		    }
		}
		catch (ResioXcp rx2)
		{
		}
	    }

	    // Use the first exception for feedback.
	    repEvt = new GetResourceReaderViaHeuristicRepEvt(_thisModule, firstThrownException);
	    // When every name search fails or is skipped, the caller gets the step-1 exception.
	    evt.reply(repEvt);
	    return;
	}
    }

    public void handleRemoveResourceEvt(RemoveResourceEvt evt)
        throws Exception
    {
        LogicalOperationInfo logicalOperationInfo = null;
        // When the resource was moved elsewhere, the deletion is reported to the server as a
        // "remote" move, with the new location and its path. Without _movedTo the operation info
        // stays null.
        if (evt._movedTo != null)
        {
            // A missing destination path is built with the resource name included. A failure is
            // only printed and leaves the path unset.
            if ((evt._movedToPath == null) || (evt._movedToPath.length() == 0))
            {
                try
                {
                    evt._movedToPath =
                        FolderFetcher.getFolderPathStr(
                            getFolderPathToResource(
                                evt._movedTo.getServerId(),
                                evt._movedTo.getProjectId(),
                                evt._movedTo.getResourceId(),
                                evt._account,
                                evt._password,
                                null,
                                true/*include file name*/ ),
                            false/*use html*/ );
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            logicalOperationInfo =
                new LogicalOperationInfo(
                    "move",
                    "remote",
                    null,
                    evt._movedTo);
            logicalOperationInfo._dstResourcePath = evt._movedToPath;
        }
        RemoveResourceRepEvt repEvt;
        try
        {
            _rawClient.deleteResourceFromFolder(
                evt._serverId,
                evt._folderId,
                evt._resourceId,
		evt._account,
		evt._password,
		(ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		evt._progressReporter,
                logicalOperationInfo);
            // The success reply echoes the ids of the deleted resource.
            repEvt = new RemoveResourceRepEvt(
                _thisModule,
                evt._serverId,
                evt._folderId,
                evt._resourceId);
        }
        catch (ResioXcp rx)
        {
            repEvt = new RemoveResourceRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleGetResourceInfoEvt(GetResourceInfoEvt evt)
        throws Exception
    {
        GetResourceInfoRepEvt repEvt;
        try
        {
            ResourceInfo ri = null;
            // The ResourceInfo is tagged with the folder and server it was read from before the
            // reply.
            ri = _rawClient.getResourceInfo(
                evt._serverId,
                evt._folderId,
                evt._resourceId,
		evt._account,
		evt._password,
		(ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		evt._progressReporter);
            // A null result is thrown as a NullPointerException, which this handler does not
            // catch, so no reply is sent.
            if (ri == null)
            {
                throw new NullPointerException(
                    "ResourceManagerMod::handleGetResourceInfoEvt:ri");
            }
            ri.cacheProjectId(evt._folderId);
            ri.cacheServerId(evt._serverId);
            repEvt = new GetResourceInfoRepEvt(_thisModule, ri);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetResourceInfoRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleSetResourceInfoEvt(SetResourceInfoEvt evt)
        throws Exception
    {
	SetResourceInfoRepEvt repEvt;
	try
	{
            // The new info is written and then read back, so the reply shows what the server
            // stored rather than what was sent.
            _rawClient.setResourceInfo(
                evt._serverId,
                evt._folderId,
                evt._resourceId,
                evt._resourceInfo,
		evt._account,
		evt._password,
		(ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		evt._progressReporter);
            ResourceInfo ri = _rawClient.getResourceInfo(
                evt._serverId,
                evt._folderId,
                evt._resourceId,
		evt._account,
		evt._password,
		(ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
                evt._progressReporter);
            ri.cacheProjectId(evt._folderId);
            ri.cacheServerId(evt._serverId);
            repEvt = new SetResourceInfoRepEvt(_thisModule, ri);
        }
        catch (ResioXcp rx)
        {
            repEvt = new SetResourceInfoRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleGetProjectACLEvt(GetProjectACLEvt evt)
    {
        GetProjectACLRepEvt repEvt;
        try
        {
            ServiceResponse sr =
                _rawClient.getProjectACL(
                    evt._serverId,
		    evt._folderId,
		    evt._account,
		    evt._password,
		    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
      		    evt._progressReporter);
            // The response's return value is cast to ProjectACL. The response's principal is
            // passed along in the reply.
            ProjectACL pa = (ProjectACL) sr.getReturnValue();
            repEvt = new GetProjectACLRepEvt(_thisModule, pa, sr.getPrincipal());
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetProjectACLRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }
    public void handleGetProjectAclInfoEvt(GetProjectAclInfoEvt evt)
    {
        GetProjectAclInfoRepEvt repEvt;
        try
        {
            ProjectAclInfo pai =
                _rawClient.getProjectAclInfo(
                    evt._serverId, evt._folderId, evt._account, evt._password,
		    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		    evt._progressReporter);
            repEvt = new GetProjectAclInfoRepEvt(_thisModule, pai);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetProjectAclInfoRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleGetSearchFilterInfoEvt(GetSearchFilterInfoEvt evt)
    {
        GetSearchFilterInfoRepEvt repEvt;
        try
        {
            // The search filter info is requested with the guest account and without a helper or
            // reporter. The event supplies only the server id.
            SearchFilterInfo pai = _rawClient.getSearchFilterInfo(
		evt._serverId, "guest", "guest", null, null);
            repEvt = new GetSearchFilterInfoRepEvt(_thisModule, pai);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetSearchFilterInfoRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleSetProjectACLEvt(SetProjectACLEvt evt)
    {
        SetProjectACLRepEvt repEvt;
        try
        {
            _rawClient.setProjectACL(
                evt._serverId, evt._folderId, evt._projectACL,
		evt._account, evt._password,
		(ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		evt._accountPasswords,
		evt._progressReporter);
            // The reply echoes the ACL that was sent, not one read back from the server.
            repEvt = new SetProjectACLRepEvt(_thisModule, evt._projectACL);
        }
        catch (ResioXcp rx)
        {
            repEvt = new SetProjectACLRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleSetProjectAclInfoEvt(SetProjectAclInfoEvt evt)
    {
        SetProjectAclInfoRepEvt repEvt;
        try
        {
            _rawClient.setProjectAclInfo(evt._serverId, evt._folderId,
                evt._projectAclInfo, evt._account, evt._password,
                (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
                evt._progressReporter);
            // As with setProjectACL, the reply returns the caller's ACL info unchanged.
            repEvt = new SetProjectAclInfoRepEvt(_thisModule, evt._projectAclInfo);
        }
        catch (ResioXcp rx)
        {
            repEvt = new SetProjectAclInfoRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleChangeRootDirectoryRepEvt(ChangeRootDirectoryRepEvt evt)
    {
        // A failed root directory change reopens the root dialog and posts its new event, whose
        // reply returns here. The user is asked again until a change succeeds.
        if (evt._exception != null)
        {
            RootDirDialog rootDirDialog =
                new RootDirDialog(_thisModule,
                                  _cmapSettings,
                                  BasicMod.getActiveCoreWnd());
            rootDirDialog.centerOnScreen();
            rootDirDialog.showDlg();
            ModuleEvt event = rootDirDialog.getEvent();
            try
            {
                _core.postModuleEvt(event);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return;
        }

        try
        {
            // After a successful change the local server id, root info and cached name are
            // reloaded, so that paths and the "myCMaps" label refer to the new root.
            _localServerId = _serverList.getLocalServerId();
            _localRootResourceInfo =
                _rawClient.getRootResourceInfo(_localServerId,
                                               "guest",
                                               "guest",
                                               null,
                                               null);
            _localRootResourceInfo.setResourceName(_i18N.getString("myCMaps"));
            _localRootResourceInfo.cacheServerId(_localServerId);
            _serverNameCache.put(_localServerId, _i18N.getString("myCMaps"));

            // Modules that already received the ready event learn of the change through
            // RootDirectoryChangedEvt. If the ready event was never posted, it is posted now
            // instead.
            if (_postedResMngrReadyEvt)
            {
                _core.postModuleEvt(new RootDirectoryChangedEvt(_thisModule));
            }
            else
            {
                _core.postModuleEvt(new ResMngrReadyEvt(_thisModule));
                _postedResMngrReadyEvt = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void handleGetResourceInfoPathToResourceEvt(GetResourceInfoPathToResourceEvt evt)
    {
        GetResourceInfoPathToResourceRepEvt repEvt;
        try
        {
            Vector vPath =
                getResourceInfoPathToResource(evt._serverId,
                                              evt._folderId,
                                              evt._resourceId,
                                              evt._account,
                                              evt._password,
                                              (ACLXcpHelper)
                                              evt.getTrans("acl.xcp.helper"));

            repEvt = new GetResourceInfoPathToResourceRepEvt(_thisModule, vPath);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetResourceInfoPathToResourceRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    /**
     * Gets the ResourceInfo path from the server and appends one last element: the local root info
     * for the local server, otherwise the server's PlaceInfo.
     */
    private Vector getResourceInfoPathToResource(
	ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        String account,
        String password,
	ACLXcpHelper aclXcpHelper)
        throws ResioXcp
    {
        Vector vPath =
            _rawClient.getResourceInfoPathToResource(serverId,
                                                     folderId,
                                                     resourceId,
                                                     account,
                                                     password,
                                                     aclXcpHelper);

        if (serverId.equals(_localServerId))
        {
            vPath.addElement(_localRootResourceInfo);
        }
        else
        {
	    // A place that is not cached is fetched and cached with the same credentials and no
	    // progress reporter. A fetch failure propagates as ResioXcp.
	    PlaceInfo placeInfo = (PlaceInfo) _placeInfoCache.get(serverId);
	    if (placeInfo == null)
	    {
		placeInfo =
		    getPlaceInfo(_serverList.getServerInfo(serverId),
                                 account,
                                 password,
                                 aclXcpHelper,
				 (ProgressReporter) null);
	    }
            vPath.addElement(placeInfo);
        }
        return vPath;
    }

    public void handleGetFolderPathToResourceEvt(GetFolderPathToResourceEvt evt)
    {
        GetFolderPathToResourceRepEvt repEvt;
        try
        {
            Vector vPath =
                getFolderPathToResource(evt._serverId,
                                        evt._folderId,
                                        evt._resourceId,
                                        evt._account,
                                        evt._password,
                                        (ACLXcpHelper)evt.getTrans("acl.xcp.helper"),
                                        evt._includeResourceName);

            repEvt = new GetFolderPathToResourceRepEvt(_thisModule, vPath);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetFolderPathToResourceRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    /**
     * Turns the ResourceInfo path into a list of names. The code treats index 0 as the resource
     * itself and the last element as the appended root, which is dropped. For example, a path
     * [map, sub, top, root] gives ["sub", "top", serverName], or ["map", "sub", "top", serverName]
     * when includeResourceName is true.
     */
    private Vector getFolderPathToResource(ObjectId serverId,
                                           ObjectId folderId,
                                           ObjectId resourceId,
                                           String account,
                                           String password,
                                           ACLXcpHelper aclXcpHelper,
                                           boolean includeResourceName)
        throws ResioXcp
    {
        Vector vInfoPath =
            getResourceInfoPathToResource(serverId, folderId, resourceId,
                                          account, password,
                                          aclXcpHelper);

        if (vInfoPath.size() > 0)
        {
	    // drop the root entry appended at the end
            vInfoPath.removeElementAt(vInfoPath.size() - 1);
        }

        Vector vPath = new Vector();

        // Now that we have the ResourceInfo path to the resource,
        // build up a list of names out of it.

	int idx = 0;
	// Starting at index 1 skips the resource's own name.
	if (! includeResourceName)
	{
          idx = 1;
	}

        for (int i = idx; i < vInfoPath.size(); i++)
        {
            vPath.addElement(((ResourceInfo) vInfoPath.elementAt(i)).getResourceName());
        }

        // The server's cached display name closes the path, or the localized "unknown" when the
        // server was never named.
        String name = (String) _serverNameCache.get(serverId);
        if (name == null)
        {
            name = _i18N.getString("unknown");
        }
        vPath.addElement(name);

        return vPath;
    }

    public void handleGetKnowledgeModelPathToResourceEvt(GetKnowledgeModelPathToResourceEvt evt)
    {
        GetKnowledgeModelPathToResourceRepEvt repEvt;
        try
        {
            Vector vPath =
                getResourceInfoPathToResource(evt._serverId,
                                              evt._folderId,
                                              evt._resourceId,
                                              evt._account,
                                              evt._password,
                                              (ACLXcpHelper)evt.getTrans("acl.xcp.helper"));

            // The appended root or place entry is removed before the knowledge-model path is
            // derived, and the server name is added back at the end.
            if (vPath.size() > 0)
            {
		// drop the root entry appended at the end
                vPath.removeElementAt(vPath.size() - 1);
            }

	    Vector kmPath =
		PathToResourceUtils.getKnowledgeModelPath(vPath, evt._includeResourceName);

            String name = (String) _serverNameCache.get(evt._serverId);
            if (name == null)
            {
                name = _i18N.getString("unknown");
            }
            kmPath.addElement(name);

            repEvt = new GetKnowledgeModelPathToResourceRepEvt(_thisModule, kmPath);
        }
        catch (ResioXcp rx)
        {
            repEvt = new GetKnowledgeModelPathToResourceRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    /**
     * Writes an in-memory destination resource: it begins a write, or a replace when the name
     * exists and overwrite is set, writes the "cmap" part, then the part writers' parts, then the
     * source parts not yet written, and finishes with an empty parts-to-delete table. Both begin
     * calls and the partless source reads use the guest account.
     */
    private ResourceInfo copyResource(Hashtable extras,
		         LogicalOperationInfo logicalOperationInfo)
        throws Exception
    {
	String funcname = "RM::copyResource: ";

	// The triggering event travels in the extras under "module.event", and all copy parameters are
	// read from it.
	CopyResourceEvt evt = (CopyResourceEvt) extras.get("module.event");
	// The mere presence of the "tempEmptyCmap" transient entry sets this flag; its value is not
	// read.
	boolean tempEmptyCmap =  evt.getTrans("tempEmptyCmap") != null;

	ObjectId srcServerId = evt._srcServerId;
	ObjectId srcFolderId = evt._srcFolderId;
	ObjectId srcResourceId = evt._srcResourceId;
	ObjectId dstServerId = evt._dstServerId;
	ObjectId dstFolderId = evt._dstFolderId;
	ResourceInfo dstResourceInfo = evt._dstResourceInfo;
	Resource dstResource = evt._dstResource;
	ACLXcpHelper aclXcpHelper = (ACLXcpHelper) evt.getTrans("acl.xcp.helper");
	boolean overwrite = evt._overwrite;
	boolean duplicate = false;

	WriteToken token = null;
	try
	{
	    token =
		_rawClient.beginWritingResource(dstServerId,
						dstFolderId,
						dstResourceInfo,
						tempEmptyCmap,
						SAVE_PRINCIPAL_PART,
						"guest",
						"guest",
						aclXcpHelper, (ProgressReporter) null);
	}
	catch (ResioXcp rx)
	{
	    // 37: a resource with this name already exists
	    if ((rx.getCode() == 37) && overwrite)
	    {
		// Code 37 carries the existing resource's id in the exception's information string. The
		// copy then replaces that resource and adopts its id, and the resource is pointed at the
		// updated ResourceInfo.
		ObjectId rid = new ObjectId(rx.getInformation());
		token =
		    _rawClient.beginReplacingResource(dstServerId,
						      dstFolderId,
						      dstResourceInfo,
						      tempEmptyCmap,
						      SAVE_PRINCIPAL_PART,
						      rid,
						      "guest",
						      "guest",
						      aclXcpHelper,
						      (ProgressReporter) null);
		dstResourceInfo.setNewResourceId(rid);
		dstResource.setResourceInfoRef(dstResourceInfo);
		// Remembered so that the write is finished with doneReplacingResource instead of
		// doneWritingResource.
		duplicate = true;
	    }
	    else
	    {
		throw rx;
	    }
	}

	MIMEType mimeType = dstResourceInfo.getResourceMIMETypeRef();
	dstResourceInfo.cacheServerId(dstServerId);
	// Part names written so far. copyPreviouslyExistingParts skips them, so a part from a writer
	// is not overwritten with the source's copy.
	Vector writtenParts = new Vector();
	// The principal part is written under the part name "cmap" with the resource's own MIME type.
	ClientWriter cw = new ClientWriter(token,
					   dstServerId,
					   "cmap",
					   mimeType.toString(),
					   dstResourceInfo);

	if (dstResource instanceof ConceptMap)
	{
	    // If we are saving a Cmap, then we should
	    // make sure that the ResourceLinks in the Cmap
	    // are initialized with the server's URL to the Cmap.
	    SimpleCMapComp.setResourceLinkURLs((ConceptMap) dstResource);
	}

	// Write the resource.
	cw.writeResource(dstResource);

	writtenParts.addElement("cmap");

	// The part writers receive the resource and the same extras, so they can read "module.event"
	// and "destination.is.my.cmaps".
	writePartsWithPartWriters(extras,
				  token,
				  dstServerId,
				  dstResourceInfo,
				  dstResource,
				  writtenParts,
				  null);

	// Runs after the part writers, so only parts they did not supply are copied from the source.
	copyPreviouslyExistingParts(token,
				    srcServerId,
				    srcFolderId,
				    srcResourceId,
				    dstServerId,
				    dstResourceInfo,
				    dstResource,
				    aclXcpHelper,
				    writtenParts);

	ResourceInfo finalRI = null;
	// The finishing call must match the begin call that produced the token.
	if (duplicate)
	{
	    finalRI =
	        _rawClient.doneReplacingResource(dstServerId,
						 token,
						 new Hashtable(),
						 logicalOperationInfo);
	}
	else
	{
	    finalRI =
	        _rawClient.doneWritingResource(dstServerId,
					       token,
					       new Hashtable(),
					       logicalOperationInfo);
	}

	return finalRI;

    }/* end copyResource */

    /**
     * Lists the source resource's parts, removes the names already written, and copies each
     * remaining part by reading it fully into memory and writing it into the token. The MIME type
     * comes from mapping the part name; the type stored with the source part is only printed.
     */
    private void copyPreviouslyExistingParts(WriteToken token,
				     ObjectId srcServerId,
                                     ObjectId srcFolderId,
                                     ObjectId srcResourceId,
				     ObjectId dstServerId,
				     ResourceInfo ri,
				     Resource resource,
				     ACLXcpHelper aclXcpHelper,
				     Vector writtenParts)
        throws Exception
    {
	String funcname = "RM::copyPreviouslyExistingParts: ";

	System.out.println(funcname
	        + "parts not to copy:" + writtenParts);

	Hashtable partTable =
	    _rawClient.getResourceParts(srcServerId, srcResourceId);

	if (partTable != null)
	{
	    Vector v = new Vector(partTable.keySet());

	    System.out.println(funcname
	        + "all parts:" + v);

	    // Copy every part that we haven't written yet: read it in and
	    // write it out again.
	    for (int i = 0; i < writtenParts.size(); i++)
	    {
		// Vector.remove drops one occurrence of each written name. A name with no stored part is
		// ignored.
		v.remove(writtenParts.elementAt(i));
	    }

	    for(Iterator i = v.iterator(); i.hasNext();)
            {
                String partName = (String) i.next();
                String origMimeTypeStr = (String) partTable.get(partName);
                String mimeTypeStr =
                    MIMETypeFileInfoMapper.mapPartNameToMIMEType(partName);

		System.out.println(funcname
			+ "copying existing part " + partName
			+ " with mimeTypeStr " + mimeTypeStr
			+ " (origMimeTypeStr == " + origMimeTypeStr + ")");

                // Each part is read with the guest account and no progress reporter.
                ResourceReader rr =
                    _rawClient.getResourceReader(
                    srcServerId, srcFolderId, srcResourceId,
                    partName, "guest", "guest", aclXcpHelper, null);
                ClientWriter cw =
                    new ClientWriter(token,
				     dstServerId,
                                     partName,
				     mimeTypeStr,
                                     ri);

                // The buffer is sized from the reported part length, and only the number of bytes
                // actually read is written.
                byte[] buffer = new byte[(int) rr.getResourceLength()];
                int nbytes =
                    rr.readResourceBytes(buffer, 0, buffer.length);
                rr.closeResource();

                cw.writeResourceBytes(buffer, 0, nbytes);
            }
	}
	else
	{
	    System.out.println(funcname
	        + "partTable is null");
	}

    }/* end copyPreviouslyExistingParts */

    /**
     * Fills in missing source and destination paths, builds the operation info, then picks one of
     * three strategies: write an in-memory destination resource through copyResource, copy on the
     * server when both ends are on one server, or read the source's URL and save it on the
     * destination server.
     */
    public void handleCopyResourceEvt(CopyResourceEvt evt)
        throws Exception
    {
	String funcname = "RM::handleCopyResourceEvt: ";

	System.out.println(funcname
			   + "evt._logicalMove == " + evt._logicalMove);

        if ((evt._srcPath == null) || (evt._srcPath.length() == 0))
        {
            try
            {
                // The source path includes the resource name and is plain text. A failure is
                // printed and leaves the path as given.
                evt._srcPath =
                    FolderFetcher.getFolderPathStr(
                        getFolderPathToResource(
                            evt._srcServerId,
                            evt._srcFolderId,
                            evt._srcResourceId,
                            evt._srcAccount,
                            evt._srcPassword,
                            null,
                            true/*include resource name*/ ),
                        false/*use html*/ );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if ((evt._dstPath == null) || (evt._dstPath.length() == 0))
        {
            try
            {
                // The destination folder's path is built by passing the folder id as the resource
                // id without a parent folder, and the new resource name is then put in front. The
                // result reads like a resource path in the destination.
                Vector vSrcFolderPath =
                    getFolderPathToResource(
                        evt._dstServerId,
                        null /*don't need folderId*/,
                        evt._dstFolderId,
                        evt._dstAccount,
                        evt._dstPassword,
                        null,
                        true /* include primary resource name*/);
                vSrcFolderPath.insertElementAt(evt._dstResourceInfo.getResourceName(), 0);
                evt._dstPath =
                    FolderFetcher.getFolderPathStr(vSrcFolderPath, false/*use html*/);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

	// Extra specs for copyResource and saveResource go in the Hashtable extras
	Hashtable extras = new Hashtable();
	// The extras also get "destination.is.my.cmaps", true when the destination server is the local
	// one, for part writers that treat the local place differently.
	extras.put("module.event", evt);

        LogicalOperationInfo logicalOperationInfo = new LogicalOperationInfo();

        // Origin is "local" when source and destination share a server, otherwise "remote".
        if (evt._srcServerId.equals(evt._dstServerId))
        {
            logicalOperationInfo._origin = "local";
        }
        else
        {
            logicalOperationInfo._origin = "remote";
        }

        if (evt._logicalMove)
        {
            logicalOperationInfo._operation = "move";
        }
        else
        {
            logicalOperationInfo._operation = "copy";
        }

        // The source reference and path tell the server where the copy came from.
        logicalOperationInfo._srcResourceReference =
            new ResourceReference(
                evt._srcServerId,
                evt._srcFolderId,
                evt._srcResourceId);

        logicalOperationInfo._srcResourcePath = evt._srcPath;

	// We just use the server IDs to determine if the destination is
	// my cmaps or not.
	if (_localServerId.equals(evt._dstServerId))
	{
	  // equals method verifies that the ids are the same
	  // and you therefore copying from/to My Cmaps.
	  extras.put("destination.is.my.cmaps", new Boolean(true));
	}
	else
	{
	  // The ids are not equal so you are not copying
	  // from/to My Cmaps.
	  extras.put("destination.is.my.cmaps", new Boolean(false));
	}

        CopyResourceRepEvt repEvt;
        // An in-memory destination resource takes precedence over the same-server check, so it is
        // written out even when source and destination share a server.
        if (evt._dstResource != null)
        {
            try
            {
                ResourceInfo newRI = copyResource(extras, logicalOperationInfo);
                repEvt =
                    new CopyResourceRepEvt(
                        _thisModule,
                        evt._srcServerId,
                        evt._srcFolderId,
                        evt._srcResourceId,
                        newRI);
            }
            catch (Throwable t)
            {
                // Any throwable, not just a ResioXcp, becomes an error reply through
                // convertToResio.
                repEvt = new CopyResourceRepEvt(_thisModule, convertToResio(t));
            }
        }
        else if (evt._srcServerId.equals(evt._dstServerId))
        {
            try
            {
		System.out.println(funcname
				   + "Copying to dstResourceInfo where"
				   + " resourceName == " + TextUtils.quote(evt._dstResourceInfo.getResourceName())
				   + " and filename == " + TextUtils.quote(evt._dstResourceInfo.getFilename()));

                // This branch sets the operation to "copy" even when _logicalMove is true.
                logicalOperationInfo._operation = "copy";
                ResourceInfo newRI =
                    _rawClient.copyResource(
                        evt._srcServerId,
                        evt._srcFolderId,
                        evt._srcResourceId,
			evt._srcAccount,
			evt._srcPassword,
			evt._dstFolderId,
			evt._dstResourceInfo,
                        evt._dstAccount,
                        evt._dstPassword,
			evt._overwrite,
			(ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
			evt._progressReporter,
                        logicalOperationInfo);
                repEvt =
                    new CopyResourceRepEvt(
                        _thisModule,
                        evt._srcServerId,
                        evt._srcFolderId,
                        evt._srcResourceId,
                        newRI);
            }
            catch (ResioXcp rx)
            {
                repEvt = new CopyResourceRepEvt(_thisModule, rx);
            }
        }
        else
        {
            ResourceReader rr = null;
	    ResourceInfo newRI = null;
            try
            {
                // A null part name is passed for the source. The reader's URL then feeds
                // saveResource, which writes from the URL rather than from an in-memory resource.
                rr =
                    _rawClient.getResourceReader(
                        evt._srcServerId,
                        evt._srcFolderId,
                        evt._srcResourceId,
                        null /*part name*/,
                        evt._srcAccount,
                        evt._srcPassword,
                        (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
                        evt._progressReporter);
                newRI =
                    saveResource(
                        extras,
                        evt._dstServerId,
                        evt._dstFolderId,
                        evt._dstResourceInfo,
                        null /*cmap*/,                      // resource
                        rr.getURLToResource(),  // url
                        true /*save Principal part to cmap*/,
                        evt._dstAccount,
                        evt._dstPassword,
			evt._progressReporter,
                        (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
                        evt._overwrite,
                        evt.getTrans("tempEmptyCmap") != null,
                        logicalOperationInfo);
                repEvt =
                    new CopyResourceRepEvt(
                        _thisModule,
                        evt._srcServerId,
                        evt._srcFolderId,
                        evt._srcResourceId,
                        newRI);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                // The log line tells whether the failure came before the reader existed or in
                // saveResource.
                if (rr == null)
                {
                    System.out.println(funcname + "Failed to get a"
			       + " ResourceReader to serverId " + evt._srcServerId
			       + " resourceId " + evt._srcResourceId);
                }
                else if (evt._dstResourceInfo != null)
                {
                    System.out.println(funcname + "Call to saveResource"
			       + " failed to save from " + rr.getURLToResource()
			       + " to serverId " + evt._dstServerId
			       + " resource name " + evt._dstResourceInfo.getResourceName());
                }
                else
                {
                    System.out.println(funcname + "Call to saveResource"
			       + " failed to save from " + rr.getURLToResource()
			       + " to serverId " + evt._dstServerId + " ... evt._dstResourceInfo is null.");
                }
                repEvt = new CopyResourceRepEvt(_thisModule, convertToResio(t));
            }

        }
        // Exactly one reply is sent, whichever branch ran.
        evt.reply(repEvt);
    }

    public void handleMoveResourceEvt(MoveResourceEvt evt)
        throws Exception
    {
        // A move is always reported with origin "local"; the destination folder is given without a
        // destination server.
        LogicalOperationInfo logicalOperationInfo = new LogicalOperationInfo();
        logicalOperationInfo._operation = "move";
        logicalOperationInfo._origin = "local";
        logicalOperationInfo._srcResourceReference =
            new ResourceReference(evt._srcServerId,
                                  evt._srcFolderId,
                                  evt._srcResourceId);
        ResourceInfo ri;
        Vector v;
        try
        {
            // The source's file name and its HTML path without the file name are joined into the
            // source path. A failure only prints a trace and leaves the path unset, and the move
            // still runs.
            ri =
                _rawClient.getResourceInfo(
                    evt._srcServerId,
                    evt._srcFolderId,
                    evt._srcResourceId,
                    evt._srcAccount,
                    evt._srcPassword,
                    null,
                    null);
            v =
                getFolderPathToResource(
                    evt._srcServerId,
                    evt._srcFolderId,
                    evt._srcResourceId,
                    evt._srcAccount,
                    evt._srcPassword,
                    null,
                    false/*don't include file name*/ );
            logicalOperationInfo._srcResourcePath =
                FolderFetcher.getFolderPathStr(v, true/*use html*/)
                    + ri.getFilename();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        MoveResourceRepEvt repEvt;
        try
        {
            ResourceInfo newRI =
                _rawClient.moveResource(
                    evt._srcServerId,
                    evt._srcFolderId,
                    evt._srcResourceId,
                    evt._srcAccount,
                    evt._srcPassword,
                    evt._dstFolderId,
                    evt._dstAccount,
                    evt._dstPassword,
		    evt._overwrite,
		    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
                    evt._progressReporter,
                    logicalOperationInfo);
            repEvt =
                new MoveResourceRepEvt(
                    _thisModule,
                    evt._srcServerId,
                    evt._srcFolderId,
                    evt._srcResourceId,
                    newRI);
        }
        catch (ResioXcp rx)
        {
            repEvt = new MoveResourceRepEvt(_thisModule, rx);
        }
        evt.reply(repEvt);
    }

    public void handleGetLocalServerIdEvt(GetLocalServerIdEvt evt)
        throws Exception
    {
        // The local id is rebuilt as a ServerId from its string form.
        ServerId serverId =
            new ServerId(_serverList.getLocalServerId().toString());
        evt.reply(new GetLocalServerIdRepEvt(_thisModule, serverId));
    }

    public void handleSaveResourceEvt(SaveResourceEvt evt)
    {
System.out.println("RM::handleSaveResourceEvt: " + "rid " + evt._resourceInfo.getResourceId()
+ " resId " + evt._resourceInfo.getId());
        SaveResourceRepEvt repEvt;

	// Extra specs for saveResource go in the Hashtable extras
	Hashtable extras = new Hashtable();
	// The extras carry the event under "module.event" and "destination.is.my.cmaps", true when the
	// target server is the local one.
	extras.put("module.event", evt);

	// We just use the server IDs to determine if the destination is
	// my cmaps or not.
	if (_localServerId.equals(evt._serverId))
	{
	  // equals method verifies that the ids are the same
	  // and you therefore saving to My Cmaps.
	  extras.put("destination.is.my.cmaps", new Boolean(true));
	}
	else
	{
	  // The ids are not equal so you are not saving to My Cmaps.
	  extras.put("destination.is.my.cmaps", new Boolean(false));
	}

        try
        {
            LogicalOperationInfo logicalOperationInfo =
                new LogicalOperationInfo();
            logicalOperationInfo._operation = "save";
            // Origin is "local" when the target server equals the server cached on the
            // ResourceInfo, otherwise "remote".
            if ((evt._serverId.equals(evt._resourceInfo.getCachedServerId())))
            {
                logicalOperationInfo._origin = "local";
            }
            else
            {
                logicalOperationInfo._origin = "remote";
            }
            // In a Save As, the original's reference and path are recorded. A failed path lookup
            // is only logged, and the save continues.
            if (evt._srcResourceInfo != null)
            {
                // Give the source of the cmap in a save as.
                try
                {
                    logicalOperationInfo._srcResourceReference =
                        new ResourceReference(
                            evt._srcResourceInfo.getCachedServerId(),
                            evt._srcResourceInfo.getCachedProjectId(),
                            evt._srcResourceInfo.getResourceId());

                    logicalOperationInfo._srcResourcePath =
                        FolderFetcher.getFolderPathStr(
                            getFolderPathToResource(
                                evt._srcResourceInfo.getCachedServerId(),
                                evt._srcResourceInfo.getCachedProjectId(),
                                evt._srcResourceInfo.getResourceId(),
                                evt._account,
                                evt._password,
                                null,
                                true/*include file name*/ ),
                            false/*use html*/ );
                }
                catch (ResioXcp rx)
                {
                    System.out.println("ResourceManagerMod::handleSaveResourceEvt: "
                        + "Unable to getFolderPath"
                        + " to original the cmap"
                        + " in Save As.");
                }
            }
            ResourceInfo newRI = saveResource(extras,
					   evt._serverId,
                                           evt._folderId,
                                           evt._resourceInfo,
                                           evt._resource,
                                           evt._url,
                                           evt._savePrincipalPart,
                                           evt._account,
                                           evt._password,
					   evt._progressReporter,
                                           (ACLXcpHelper)
                                           evt.getTrans("acl.xcp.helper"),
                                           evt._overwrite,
					   evt.getTrans("tempEmptyCmap") != null,
					   logicalOperationInfo);
            repEvt = new SaveResourceRepEvt(_thisModule, newRI);
        }
        catch (Throwable t)
        {
            // Any throwable becomes an error reply, so the caller gets a reply even when saving
            // fails with an unchecked error.
            repEvt = new SaveResourceRepEvt(_thisModule, ResioXcp.convertToResio(t));
        }
        evt.reply(repEvt);
    }

    /**
     * Saves either a URL or an in-memory resource as a new or replacing resource. A .cxl or .cmap
     * URL is first turned into a ConceptMap, and extra zip parts of a .cmap file are copied into
     * the same token after the part writers run.
     */
    private ResourceInfo saveResource(
      Hashtable extras,
      ObjectId serverId,
      ObjectId folderId,
      ResourceInfo ri,
      Resource resource,
      URL url,
      boolean savePrincipalPart,
      String account,
      String password,
      ProgressReporter progressReporter,
      ACLXcpHelper aclXcpHelper,
      boolean overwrite,
      boolean tempEmptyCmap,
      LogicalOperationInfo logicalOperationInfo)
        throws ResioXcp, IOException
    {
	String funcname = "RM::saveResource: ";
	System.out.println(funcname
			   + "url == " + url + " and resource == " + resource);

        WriteToken token = null;

	boolean duplicate = false;

	// Path of a .cmap file whose extra parts still have to be copied.
	String fileStr = null;

	// If extractCmap throws, the trace is printed and url is still set, so the file is saved from
	// its URL as given.
	if ((url != null) && (url.getPath() != null))
	{
	  try
	  {
	    String file = url.getPath();
	    if (file.endsWith(".cxl") ||
	        file.endsWith(".CXL") ||
	        file.endsWith(".cmap") ||
	        file.endsWith(".CMAP"))
	    {
	      resource = extractCmap(file);

	      // The extracted cmap is saved instead of the URL.
	      url = null;

	      if (file.endsWith(".cxl") || file.endsWith(".CXL"))
	      {
		// Set the RI's name back to the cxl file's name,
		// but without the .cxl at the end

		String oldName = ri.getResourceName();
		// For example, a CXL name "notes.cxl" becomes "notes" with the file name "notes.cmap"; a
		// name without the extension is kept and gets ".cmap" appended, and a null name becomes
		// "unknown".
		if (oldName == null)
		{
		  ri.setResourceName("unknown");
		}
		else if (oldName.endsWith(".cxl") ||
		         oldName.endsWith(".CXL"))
		{
		  int lastDot = oldName.lastIndexOf(".");
		  ri.setResourceName(oldName.substring(0, lastDot));
		}
		String newName = ri.getResourceName();

		// The file name ends in .cmap rather than .cxl
		ri.setFilename(newName + ".cmap");

	        // Set the MIME type to the Cmap MIME type
		ri.setResourceMIMETypeRef(new MIMEType("x-cmap/x-storable"));
	      }
	      else if (file.endsWith(".cmap") || file.endsWith(".CMAP"))
	      {
		// The other parts of the cmap zip file are added
		// further down.
		fileStr = file;
	      }
	    }
	  }
	  catch (Exception ex)
	  {
	    ex.printStackTrace();
	  }
	}

	try
	{
	    // Code 37 with overwrite set switches to replacing the existing resource under its id.
	    // Without overwrite, or on any other code, the error propagates.
	    token =
		_rawClient.beginWritingResource(serverId,
						folderId,
						ri,
						tempEmptyCmap,
						savePrincipalPart,
						account,
						password,
						aclXcpHelper,
						progressReporter);
	}
	catch (ResioXcp rx)
	{
	    // 37: a resource with this name already exists
	    if ((rx.getCode() == 37) && overwrite)
	    {
		ObjectId rid = new ObjectId(rx.getInformation());
		token =
		    _rawClient.beginReplacingResource(serverId,
						      folderId,
						      ri,
						      tempEmptyCmap,
						      savePrincipalPart,
						      rid,
						      account,
						      password,
						      aclXcpHelper,
						      progressReporter);
		ri.setNewResourceId(rid);
		// The in-memory resource is pointed at the updated ResourceInfo. When saving from a URL
		// there is no resource to update.
		if (resource != null)
		{
		  resource.setResourceInfoRef(ri);
		}
		duplicate = true;
	    }
	    else
	    {
		throw rx;
	    }
	}

	MIMEType mimeType = ri.getResourceMIMETypeRef();
	ri.cacheServerId(serverId);
	ClientWriter cw = new ClientWriter(token,
					   serverId,
					   "cmap",
					   mimeType.toString(),
					   ri);

	Object data = null;

	// data is the URL or the resource. It goes to the part writers, which therefore see whichever
	// form the save uses.
	if (url != null)
	{
	    data = url;

	    // With savePrincipalPart false, nothing is written as the "cmap" part here; other parts
	    // may still come from part writers.
	    if (savePrincipalPart)
	    {
		// Write the resource.
		cw.writeResource(url);
	    }
	}
	else
	{
	    data = resource;

	    if ((data != null) && (data instanceof ConceptMap))
	    {
		// If we are saving a Cmap, then we should
		// make sure that the ResourceLinks in the Cmap
		// are initialized with the server's URL to the Cmap.
		SimpleCMapComp.setResourceLinkURLs((ConceptMap) data);
	    }

	    if (savePrincipalPart)
	    {
		// The setting defaults to "serialized". When it is "xml", case-insensitive, a ConceptMap
		// is not written as the "cmap" part at this point, while other resources are written in
		// any case.
		String cmapRepresentation =
		    (String) _cmapSettings.get("cmap.representation");
		if (cmapRepresentation == null)
		{
		    cmapRepresentation = "serialized";
		}
		System.out.println(funcname
				   + "cmapRepresentation == " + cmapRepresentation);
		if ((! (resource instanceof ConceptMap)) ||
		    (! cmapRepresentation.equalsIgnoreCase("xml")))
		{
		    // Everything except an XML Cmap is written out here.
		    cw.writeResource(resource);
		}
	    }
	}

	Hashtable partsToDelete =
	    writePartsWithPartWriters(extras,
				      token,
				      serverId,
				      ri,
				      data,
				      progressReporter);

	// When the cmap came out of a .cmap file, copy that file's other
	// parts into the token as well.
	if ((resource != null) && (fileStr != null))
	{
	  // fileStr is the name of a CMap file
	  Hashtable table =
	      PrivServer.getPrivServer().getPartNamesAndMIMETypes(fileStr);

	  // Runs only when the cmap came from a .cmap file. The zip is copied when its part table
	  // lists more than one part, skipping "cmap", "htmljpeg" and "htmltext". Afterwards the
	  // parts-to-delete table is replaced by an empty one, so deletions requested by part writers
	  // are not applied in this case.
	  if (table.size() > 1)
	  {
	    ZipInputStream zis =
	        new ZipInputStream(new BufferedInputStream(new FileInputStream(fileStr)));

	    // Skip the parts already written above and copy the rest.
	    ZipEntry zipEntry = null;
	    while ((zipEntry = zis.getNextEntry()) != null)
	    {
		try
		{
		  if (zipEntry.getName().equals("cmap") ||
		      zipEntry.getName().equals("htmljpeg") ||
		      zipEntry.getName().equals("htmltext"))
		  {
		    continue;
		  }

		  // Each copied entry is written with the MIME type recorded in the part table, read
		  // straight from the zip stream positioned at that entry.
		  String partMimeType = (String) table.get(zipEntry.getName());

		  ClientWriter cw2 = new ClientWriter(token,
				                      serverId,
					              zipEntry.getName(),
				                      partMimeType,
					              ri);
		  cw2.writeResource(zis);
		}
		catch (Exception ex)
		{
		  ex.printStackTrace();
		}
	    }
	    try
	    {
	      zis.close();
	    }
	    catch (Exception ex)
	    {
	    }
	  }

	  // There are no parts to delete.
	  partsToDelete = new Hashtable();
	}

	// The finishing call matches the begin call. Its returned ResourceInfo replaces ri and becomes
	// the result.
	if (duplicate)
	{
	    ri =
	        _rawClient.doneReplacingResource(serverId,
						 token,
						 partsToDelete,
						 logicalOperationInfo);

	}
	else
	{
	    ri =
	        _rawClient.doneWritingResource(serverId,
					       token,
					       partsToDelete,
					       logicalOperationInfo);
	}

	return ri;

    }/* end saveResource */

    /** Writes the parts supplied by the registered part writers and returns
	the parts that are to be deleted. */
    private Hashtable writePartsWithPartWriters(
	Hashtable extras,
        WriteToken token,
	ObjectId serverId,
        ResourceInfo ri,
        Object data,
	ProgressReporter progressReporter)
        throws IOException, ResioXcp
    {
	// Starts with an empty written-parts list, for callers that do not track written parts.
	return writePartsWithPartWriters(extras, token, serverId,
					 ri, data, new Vector(),
					 progressReporter);
    }

    /**
     * Reads a ConceptMap from a local .cxl or .cmap path, depending on the extension. A .cmap with
     * a non-empty part table is opened as a zip and its "cmap" entry is decoded by its recorded
     * MIME type; otherwise the whole file is read as one serialized ConceptMap. Any other
     * extension returns null.
     */
    public static ConceptMap extractCmap(String file)
	throws IOException, SAXException, ClassNotFoundException
    {
	String funcname = "RM::extractCmap: ";

	ConceptMap cmap = null;

	if (file.endsWith(".cxl") || file.endsWith(".CXL"))
	{
	    BufferedInputStream bis = null;
	    try
	    {
		System.out.println(funcname + file
		    + " is a CXL file."
		    + " We'll read it in, convert it to a Cmap, and"
		    + " then continue to save this Cmap.");
		bis = new BufferedInputStream(new FileInputStream(file));
		cmap = CXLImporter.getDecodedMapWithXcp(bis);
	    }
	    finally
	    {
		try
		{
		    bis.close();
		}
		catch (Exception ex)
		{
		}
	    }
	}
	else if (file.endsWith(".cmap") || file.endsWith(".CMAP"))
	{
	    ZipInputStream zis = null;
	    ObjectInputStream ois = null;
	    try
	    {
		Hashtable table =
		  PrivServer.getPrivServer().getPartNamesAndMIMETypes(file);

		// A table with at least one part means the file is a zip; otherwise the whole file is read
		// as a serialized map.
		if (table.size() >= 1)
		{
		    zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));

		    ZipEntry zipEntry = null;
		    // The loop leaves the stream positioned at the "cmap" entry, or ends with zipEntry
		    // null when there is none, and then nothing is decoded.
		    while ((zipEntry = zis.getNextEntry()) != null)
		    {
			 if (zipEntry.getName().equals("cmap"))
			 {
			     break;
			 }
		    }

		    if (zipEntry != null)
		    {
			String thisMT = (String) table.get(zipEntry.getName());
			System.out.println(funcname
				   + "MIMEType for partname cmap == " + thisMT);
			// The "cmap" entry is decoded as CXL, as a serialized Java object, or rejected with an
			// IOException for any other MIME type.
			if (thisMT.equals("x-cmap/x-cxl"))
			{
			    cmap =
				CXLImporter.getDecodedMapWithXcp(zis);
			}
			else if (thisMT.equals("x-cmap/x-storable"))
			{
			   ois = new ObjectInputStream(zis);
			   // On an InvalidClassException, read the part again
			   // through the SerializationErrorFixer.
                           try {
				// On an InvalidClassException the zip is reopened and scanned to the "cmap" entry
				// again, because the first stream has already been partly consumed.
				cmap = (ConceptMap) ois.readObject();
                           } catch (InvalidClassException ex) { 
				  System.out.println("IMAGEICON SVUID FIX: ResourceManagerMod 1");
			    	  try { zis.close(); } catch (Throwable t) { }
			    	  zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));

			    	  while ((zipEntry = zis.getNextEntry()) != null) {
					if (zipEntry.getName().equals("cmap"))
					    break;
			    	  }

				  ois = new ObjectInputStream(new SerializationErrorFixer(zis));
				  cmap = (ConceptMap) ois.readObject();

                           }

			}
			else
			{
			    System.out.println(funcname
			        + "For filename " + file
				+ ", found zipEntry "
				+ zipEntry.getName() + " with MIMEType " + thisMT
				+ ", but we couldn't open it.");

			    throw new IOException(funcname
				+ "Didn't account for MIMEType " + thisMT
				+ " for partname \"cmap\".");
			}
		    }
		}
		else
		{
                   // No parts table, so read the file as a plain serialized map
		   ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                   try { cmap = (ConceptMap)ois.readObject(); }
			// On an InvalidClassException, read the file again
			// through the SerializationErrorFixer.
                   catch (InvalidClassException ex) { 
				  System.out.println("IMAGEICON SVUID FIX: ResourceManagerMod 2");
				  try { ois.close(); } catch (Throwable t) { }
				  // The whole file is reread from its start through the SerializationErrorFixer.
				  ois = new ObjectInputStream(new BufferedInputStream(new SerializationErrorFixer(new FileInputStream(file))));
				  cmap = (ConceptMap)ois.readObject();
        	    }
		}
	    }
	    finally
	    {
		try
		{
		    zis.close();
		}
		catch (Exception ex)
		{
		}
		try
		{
		    ois.close();
		}
		catch (Exception ex)
		{
		}
	    }
	}
	// A null result is only logged, and the caller receives null.
	if (cmap == null)
	{
	    System.out.println(funcname
	        + "Didn't expect to extract a null conceptMap out of"
		+ " file " + file
	        + " without throwing an exception.");
	}

	return cmap;
    }

    /**
     * Looks up the part writers registered for the resource's lower-case MIME type and asks them,
     * in descending priority, for parts through getData(data, extras). Each non-null
     * PartWriterData is written by the type of its generated data. Returns the names that writers
     * asked to delete, which the done calls remove.
     */
    private Hashtable writePartsWithPartWriters(
        Hashtable extras,
	WriteToken token,
	ObjectId serverId,
        ResourceInfo ri,
        Object data,
        Vector writtenParts,
	ProgressReporter progressReporter)
        throws IOException, ResioXcp
    {
	String funcname = "RM::writePartsWithPartWriters: ";

	System.out.println(funcname
	        + "resource == " + data);

        // We return this list of parts which will get deleted in doneWritingResource.
        Hashtable partsToDelete = new Hashtable();

	MIMEType mimeType = ri.getResourceMIMETypeRef();

	Vector v = (Vector) _partWriters.get(mimeType.toString().toLowerCase());
	if (v != null)
	{
	    System.out.println(funcname
	        + "This must be a multipart resource. Its partWriterInfos hashtable is not null");
	    // Ask each part writer registered for this MIME type, in
	    // priority order, for the parts it wants written.
	    int nrPartWriters = v.size();
	    for (int i = 0; i < nrPartWriters; i++)
	    {
		String temp = funcname;

		PartWriterInfo partWriterInfo = (PartWriterInfo) v.elementAt(i);
		String registrantName = partWriterInfo.getRegistrantName();
		PartWriter partWriter = partWriterInfo.getPartWriter();

		// A part writer that can't handle this data returns null.
		Vector data2 = null;
		try
		{
		  // A writer that throws is treated like one that returns null, so one faulty writer does
		  // not stop the others.
		  data2 = partWriter.getData(data, extras);
		}
		catch (Throwable t)
		{
		  t.printStackTrace();
		}
		if (data2 == null)
		{
		    System.out.println(funcname
		        + "No data from partWriter " + registrantName);
		}
		else
		{
		    System.out.println(funcname
		        + "Examining instructions from partWriter " + registrantName);
		    temp += "(" + registrantName + "): ";
		    // Parse the vector data
		    int nrData = data2.size();
		    // Iterate over the part writer data
		    for (int j = 0; j < nrData; j++)
		    {
			Object data3 = null;
			String mimeType2 = null;
			String partName = null;

			PartWriterData partWriterData = (PartWriterData) data2.elementAt(j);
			if (partWriterData == null)
			{
			  System.out.println(temp + "Unexpected null value"
				             + " in partWriterData vector");
			  continue;
			}
			data3 = partWriterData.getGeneratedData();
			mimeType2 = partWriterData.getMIMEType();
			partName = partWriterData.getPartName();

			// Null generated data leaves the existing part untouched and is not recorded as
			// written, so copyPreviouslyExistingParts can still copy it.
			if (data3 == null)
			{
			    System.out.println(temp
				+ registrantName + " returned NULL for the data to be saved."
				+ " Preserve existing partName " + partName + " mimeType " + mimeType2);
			}
			else
			{
			    // The name is recorded before the type check, so parts marked for deletion or of
			    // an unhandled type are also kept out of copyPreviouslyExistingParts.
			    writtenParts.addElement(partName);
			    System.out.println(temp
				+ "partWriter for " + partName + " part"
				+ " with mimeType " + mimeType2
				+ " returned data of type " + data3);

			    ClientWriter cw2 =
				new ClientWriter(token,
						 serverId,
						 partName,
						 mimeType2,
						 ri);

			    // A DeleteResourcePart writes nothing and only records the part name for deletion
			    // when the write finishes.
			    if (data3 instanceof DeleteResourcePart)
			    {
			    	partsToDelete.put(partName, partName);
			    }
			    else if (data3 instanceof File)
			    {
				// A File is written through its URL and then deleted. deleteOnExit is registered
				// first, so the file is still removed at exit if the delete fails.
				System.out.println(temp
				    + "the data is a File ("
				    + ((File) data3).getAbsolutePath() + ")");
				((File) data3).deleteOnExit();
				cw2.writeResource(((File) data3).toURL());
				System.out.println(temp
				    + "We wrote the resource so now we delete"
				    + " the tmp file "
				    + TextUtils.quote(((File) data3).getAbsolutePath()));
				((File) data3).delete();
			    }
			    else if (data3 instanceof URL)
			    {
				System.out.println(temp
				    + "the data is a URL ("
				    + ((URL) data3).toString() + ")");
				cw2.writeResource((URL) data3);
			    }
			    else if (data3 instanceof Resource)
			    {
				System.out.println(temp
				    + "the data is a Resource ("
				    + data3.getClass().getName() + ")");
				cw2.writeResource((Resource) data3);
			    }
			    else if (data3 instanceof String)
			    {
				System.out.println(temp
				    + "the data is a String ('"
				    + (String) data3 + "').");
				// String and byte[] are checked before Serializable, so they are written as text
				// or raw bytes rather than as serialized objects.
				cw2.writeResource((String) data3);
			    }
			    else if (data3 instanceof byte[])
			    {
				System.out.println(temp
				    + "the data is a byte[].");
				cw2.writeResourceBytes((byte[]) data3, 0, ((byte[]) data3).length);
			    }
			    else if (data3 instanceof Serializable)
			    {
				// Serialize it to memory and then use that byte[].
				ByteArrayOutputStream baos =
				  new ByteArrayOutputStream(30720);
				// Any other Serializable object is serialized into memory, with a 30720-byte
				// initial buffer, and written as raw bytes.
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(data3);
				oos.flush();
				oos.close();
				baos.close();
				byte[] temp2 = baos.toByteArray();
				cw2.writeResourceBytes(temp2, 0, temp2.length);
			    }
			    else
			    {
				System.out.println(temp
				    + "data of type " + data3.getClass().getName()
				    + " is not a URL, Resource, filename, or byte[],"
				    + " so we can't handle it.");
			    }
			}
		    }
		}
	    }
	}
	else
	{
	    System.out.println(funcname
	        + "This must not be a multipart resource. Its partWriterInfos hashtable is null");
	}

	// An empty table is returned when the MIME type has no writers.
	return partsToDelete;

    }/* end writePartsWithPartWriters */

    /**
     * Sends the request to evt._serverId under the event's service name. On success the server's
     * reply is sent only if the caller supplied a reply template, and it is also returned; without
     * a template nothing is replied and null is returned. When the call fails, the template, when
     * present, gets this module and the exception and is sent as the reply.
     */
    public ServiceRequestRepEvt handleServiceRequest(ServiceRequestEvt evt)
	{
	    String funcname = "ServiceRequestMod::handleServiceRequest: ";

	    System.out.println(funcname
		  + "evt._serverId = " + evt._serverId
		  + " evt._serviceName = " + evt._serviceName
		  + " evt._serviceFunction = " + evt._serviceFunction);

	    GenericXcp gx = null;
	    ServiceRequestRepEvt ret = null;
	    ServiceRequestRepEvt returned = null;

	    try
	    {
		ret = (ServiceRequestRepEvt) RequestHandler.sendServerRequest(evt._serverId, evt.getServiceName(), evt);
	    }
	    catch (Throwable t)
	    {
		// Every throwable is turned into a GenericXcp, so the caller's reply template can carry
		// it.
		gx = GenericXcp.convertToGeneric(t);
	    }

	    if (gx != null)
	    {
		System.out.println(funcname
		    + "The call to RequestHandler.sendServerRequest caused the following exception.");
		gx.printStackTrace();
	    }

	    if (ret != null)
	    {
		// The call to the server went through.

		if (evt._serviceRequestRepEvt != null)
		{
		    evt.reply(ret);
		    returned = ret;
		}
		else
		{
		    // The caller expects no reply.
		}
	    }
	    else
	    {
		// The call never reached the server.

		if (evt._serviceRequestRepEvt != null)
		{
		    System.out.println(funcname
			+ "We didn't reach the server, but the requestor is expecting a reply event of type "
			+ evt._serviceRequestRepEvt);

		    if (gx != null)
		    {
			System.out.println(funcname
			    + "Setting the following exception into FailedEvt "
			    + evt._serviceRequestRepEvt);
			gx.printStackTrace();
		    }
		    // The caller's template becomes the reply. If there was no exception either, it is
		    // sent without one.
		    evt._serviceRequestRepEvt.setModule(_thisModule);
		    if (gx != null)
		    {
			evt._serviceRequestRepEvt.setException(gx);
			System.out.println(funcname
		          + "Calling evt.reply with the exception inside the reply event "
			  + evt._serviceRequestRepEvt.getClass().getName());
		    }
		    else
		    {
			System.out.println(
                          "ERROR in ResourceManagerMod::handleServiceRequestEvt!!!!:\n" +
                          "A null object was returned when we tried to call the server, but no exception was thrown.\n" +
                          "The module posting the event is expecting a reply and we neither have\n" +
                          "an object nor an exception to reply with.");
		    }
		    evt.reply(evt._serviceRequestRepEvt);
		    returned = evt._serviceRequestRepEvt;
		}
		else
		{
		    if (gx != null)
		    {
			System.out.println(funcname
			    + ": The request apparently failed and the caller supplied "
			    + "to Reply Evt to put the exception into.");
			gx.printStackTrace();
		    }
		    returned = null;
		}
	    }
	    System.out.println(funcname + "returning event " + returned);
	    return returned;
    }

    public void handleGetResourceLockEvt(GetResourceLockEvt evt)
	throws Exception
    {
	String funcname = "RM::handleGetResourceLockEvt: ";

	System.out.println(funcname);

	GetResourceLockRepEvt repEvt = null;
	try
	{
	    // The lock is requested for 3600000 ms, which is 60 minutes, with the lock type and lock
	    // info from the event.
	    LockToken lockToken =
		_rawClient.getResourceLock(
		    evt._serverId,
		    evt._folderId,
		    evt._resourceId,
		    3600000L, /* 60 minutes */
		    evt._lockInfo,
		    evt._account,
		    evt._password,
		    evt._lockType,
		    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		    evt._progressReporter);

	    // These checks only log problems with the returned token; the success reply is built in
	    // every case.
	    if (lockToken == null)
	    {
		System.out.println(funcname
		    + "ERROR: _rawClient.getResourceLock returned null.");
	    }
	    else if (lockToken.getLockInfo() == null)
	    {
		System.out.println(funcname
		    + "ERROR: lockToken.getLockInfo() returned null.");
	    }
	    else if (lockToken.getLockInfo().getResourceInfo() == null)
            {
		System.out.println(funcname
		    + "ERROR: lockToken.getLockInfo().getResourceInfo() returned null.");
            }
            else
            {
		ResourceInfo newRI = lockToken.getLockInfo().getResourceInfo();
		System.out.println(funcname
		   + "newRI ModifiedTime = " + _dateFormatter.format(newRI.getTimeResourceModifiedRef()));
	    }
	    repEvt = new GetResourceLockRepEvt(_thisModule, lockToken);
	    // Held tokens are recorded so that PollingThread polls their servers and an
	    // UnlockResourceEvt can find them.
	    _editLocks.put(lockToken, lockToken);
	    System.out.println("lockToken.getServerId() == " + lockToken.getServerId());
	    System.out.println("lockToken.getResourceId() == " + lockToken.getResourceId());
	}
	catch (Throwable t)
	{
	    // An already-locked resource is replied with the existing lock's info, so the caller can
	    // see the current lock.
	    if (t instanceof ResourceAlreadyLockedXcp)
	    {
		ResourceAlreadyLockedXcp rx = (ResourceAlreadyLockedXcp) t;
		repEvt = new GetResourceLockRepEvt(_thisModule, rx, rx.getLockInfo());
	    }
	    else
	    {
		repEvt = new GetResourceLockRepEvt(_thisModule, convertToResio(t));
	    }
	}
	evt.reply(repEvt);
    }

    public void handleCreateResourceAndGetLockEvt(CreateResourceAndGetLockEvt evt)
	throws Exception
    {
	String funcname = "handleCreateResourceAndGetLockEvt";

	CreateResourceAndGetLockRepEvt repEvt = null;
	try
	{
	    LockToken lockToken =
		_rawClient.createResourceAndGetLock(
		    evt._serverId,
		    evt._folderId,
		    evt._resourceInfo,
		    evt._lockInfo,
		    evt._account,
		    evt._password,
		    (ACLXcpHelper) evt.getTrans("acl.xcp.helper"),
		    evt._progressReporter);
	    repEvt = new CreateResourceAndGetLockRepEvt(_thisModule, lockToken);
	    // A lock taken while creating the resource is recorded like any other held lock.
	    _editLocks.put(lockToken, lockToken);
	}
	catch (Throwable t)
	{
	    if (t instanceof ResourceAlreadyLockedXcp)
	    {
		ResourceAlreadyLockedXcp rx = (ResourceAlreadyLockedXcp) t;
		repEvt = new CreateResourceAndGetLockRepEvt(_thisModule, rx, rx.getLockInfo());
	    }
	    else
	    {
		repEvt = new CreateResourceAndGetLockRepEvt(_thisModule, convertToResio(t));
	    }
	}
	evt.reply(repEvt);
    }

    public void handleReleaseResourceLockEvt(ReleaseResourceLockEvt evt)
	throws Exception
    {
	String funcname = "RM::handleReleaseResourceLock: ";

	ReleaseResourceLockRepEvt repEvt = null;
	// An UnlockResourceEvt names a server and resource instead of a token. The first held token
	// matching both is used, and if none is held the handler returns without replying.
	if (evt instanceof UnlockResourceEvt)
	{
	    // a map window names the resource whose lock it gives back: the lock this client holds
	    UnlockResourceEvt ure = (UnlockResourceEvt) evt;
	    for (Enumeration e = _editLocks.elements(); e.hasMoreElements() && evt._lockToken == null; )
	    {
		LockToken lt = (LockToken) e.nextElement();
		if (lt.getResourceId().equals(ure._resourceId) && lt.getServerId().equals(ure._serverId))
		    evt._lockToken = lt;
	    }
	    if (evt._lockToken == null)
		return;
	}
	// The token is dropped from the local table before the server call, so it leaves polling even
	// when the release fails.
	_editLocks.remove(evt._lockToken);
	try
	{
	    _rawClient.releaseResourceLock(evt._lockToken.getServerId(), evt._lockToken, null);
	    repEvt = new ReleaseResourceLockRepEvt(_thisModule, evt._lockToken);
	}
	catch (Throwable t)
	{
	    repEvt =
		new ReleaseResourceLockRepEvt(_thisModule,
						  convertToResio(t),
						  evt._lockToken);
	}
	evt.reply(repEvt);
    }

    public void handleTransferResourceLockEvt(TransferResourceLockEvt evt)
	throws Exception
    {
	String funcname = "RM::handleTransferResourceLock: ";

	TransferResourceLockRepEvt repEvt = null;
	// The token leaves the local table before the transfer, since this client stops holding it
	// whether or not the transfer succeeds.
	_editLocks.remove(evt._lockToken);
	try
	{
	    _rawClient.transferResourceLock(evt._lockToken.getServerId(), evt._lockToken, evt._newClientId);
	    repEvt = new TransferResourceLockRepEvt(_thisModule);
	}
	catch (Throwable t)
	{
	    repEvt =
		new TransferResourceLockRepEvt(_thisModule,
						      convertToResio(t));
	}
	evt.reply(repEvt);
    }

    public void handlePartWriterRegistrationEvt(PartWriterRegistrationEvt evt)
    {
	String funcname = "RM::handlePartWriterRegistrationEvt: ";

	PartWriterRegistrationRepEvt repEvt = null;

	repEvt = new PartWriterRegistrationRepEvt(_thisModule);

	System.out.println(funcname
	    + "Registering partWriter "
	    + evt._partWriter + " with registrant name  "
	    + evt._registrantName + " with priority "
	    + evt._priority);

	// Keeps the writers for each lower-case MIME type in descending priority. A new writer goes
	// before the first entry whose priority is lower or equal. For example, priorities [10, 5]
	// with a new 5 give [10, new 5, old 5], and a new 7 gives [10, 7, 5].
	PartWriterInfo partWriterInfo =
	    new PartWriterInfo(evt._partWriter, evt._registrantName, evt._priority);

	// Keep the writers for each MIME type sorted by descending priority.
	Vector v = (Vector) _partWriters.get(evt._mimeType.toLowerCase());
	if (v == null)
	{
	    v = new Vector();
	    _partWriters.put(evt._mimeType.toLowerCase(), v);
	}
	int nr = v.size();
	int insertionIndex = 0;
	for (insertionIndex = 0; insertionIndex < nr; insertionIndex++)
	{
	    PartWriterInfo currentGuy = (PartWriterInfo) v.elementAt(insertionIndex);
	    if (partWriterInfo.getPriority() >= currentGuy.getPriority())
	    {
		break;
	    }
	}
	v.insertElementAt(partWriterInfo, insertionIndex);

	evt.reply(repEvt);
    }

    public void handlePartReaderRegistrationEvt(PartReaderRegistrationEvt evt)
    {
	String funcname = "RM::handlePartReaderRegistrationEvt: ";

	PartReaderRegistrationRepEvt repEvt = null;

	repEvt = new PartReaderRegistrationRepEvt(_thisModule);

	System.out.println(funcname
	    + "Registering partReader "
	    + evt._partReader + " with registrant name  "
	    + evt._registrantName + " with priority "
	    + evt._priority);

	// Same insertion as for part writers: descending priority, with a later registrant placed
	// ahead of existing entries of equal priority.
	PartReaderInfo partReaderInfo =
	    new PartReaderInfo(evt._partReader, evt._registrantName, evt._partNames, evt._priority);

	// Keep the readers for each MIME type sorted by descending priority.
	Vector v = (Vector) _partReaders.get(evt._mimeType.toLowerCase());
	if (v == null)
	{
	    v = new Vector();
	    _partReaders.put(evt._mimeType.toLowerCase(), v);
	}
	int nr = v.size();
	int insertionIndex = 0;
	for (insertionIndex = 0; insertionIndex < nr; insertionIndex++)
	{
	    PartReaderInfo currentGuy = (PartReaderInfo) v.elementAt(insertionIndex);
	    if (partReaderInfo.getPriority() >= currentGuy.getPriority())
	    {
		break;
	    }
	}
	v.insertElementAt(partReaderInfo, insertionIndex);

	evt.reply(repEvt);
    }

    private void startPollingThread()
    {
        String funcname = "ResourceMgrMod-Polling";

        // The thread is named "ResourceMgrMod-Polling".
        new Thread(new PollingThread(), funcname).start();
    }

    /**
     * Every 10 seconds, collects the distinct server ids of the held lock tokens and polls each of
     * those servers once for messages. The loop has no exit of its own.
     */
    private class PollingThread
        implements Runnable
    {

        String funcname = "ResourceManager's PollingThread:";

	public void run()
        {

System.out.println(funcname);

	    boolean running = true;

	    while(running)
	    {

		// Sleeping comes first in each pass, and an interrupt is ignored.
		try { Thread.sleep(10000); } catch (Exception ex) { }

		Enumeration e = _editLocks.elements();
		if (e.hasMoreElements())
		{
		    Hashtable h = new Hashtable();
		    while (e.hasMoreElements())
		    {
			LockToken lockToken = (LockToken) e.nextElement();
			ObjectId serverId = lockToken.getServerId();
			// h records the servers already polled in this pass, so several locks on one server
			// cause a single poll.
			if (h.get(serverId) == null)
			{
			  h.put(serverId, serverId);
			}
			else
			{
			  // We already polled this guy!!!
			  // Try the next lock.
			  continue;
			}
			// We now know that there is a lockToken out there,
			// of which serverId is a part.
			pollServerForEvts(serverId);
		    }
		}
	    }
	}
    }

    /**
     * Polls one server and posts each returned ModuleEvt to the core; a failure on one event is
     * printed and the rest are still posted. The local server is skipped. A failure whose cause
     * chain mentions a refused connection is logged in one line; other failures print a full
     * trace.
     */
    private void pollServerForEvts(ObjectId serverId)
    {
        String funcname = "RM::pollServerForEvts: ";

        Vector v = null;

	try
        {
	  if (serverId.equals(_serverList.getLocalServerId()))
	  {
	    return;
	  }
	  v = _rawClient.pollForMessages(serverId, null);

	  if (v != null)
	  {
	      Enumeration e = v.elements();
	      while(e.hasMoreElements())
	      {
		  try
                  {
                    ModuleEvt evt = (ModuleEvt) e.nextElement();
                    _core.postModuleEvt(evt);
                  }
                  catch (Throwable t)
		  {
		    t.printStackTrace();
		  }
	      }
	  }
        }
        catch (Throwable t)
        {
	    String name = getServerName(serverId);

	    Throwable t2 = t.getCause();
	    while (t2 != null)
	    {
		// The substring leaves out the first letter so that both "Connection" and "connection"
		// match.
		if (t2.toString().contains("onnection refused"))
		{
		  System.out.println(funcname
		      + "Tried to poll server " + name
		      + " with Id " + serverId
		      + " but we got exception " + t2);
		  return;
		}
		t2 = t2.getCause();
	    }

	    System.out.println(funcname
		      + "Tried to poll server " + name
		      + " with Id " + serverId
		      + " but we got exception " + t);
	    t.printStackTrace();
	}

    }

    /**
     * Returns null for a server missing from the list, otherwise the name, or the IP address when
     * there is no name, in single quotes. For example, a server named Alpha gives 'Alpha'; one
     * with neither name nor address gives "<unknown-server-name>" without quotes.
     */
    private String getServerName(ObjectId serverId)
    {
	// Returns null for an unknown server, else the quoted name or address.
	ServerInfo si = ServerList.getServerList().getServerInfo(serverId);
	if (si == null)
	{
	  return null;
	}
	String name = si.getServerName();
	if (name == null)
	{
	  name = si.getIPAddress();
	}
	if (name == null)
	{
	  return "<unknown-server-name>";
	}
	return "'" + name + "'";
    }

    private ResioXcp convertToResio(Throwable t)
    {
        return ResioXcp.convertToResio(t);
    }

	public static final String FILENAME
		= "ResourceManagerMod";

	/**
	 * Formats times as day/abbreviated month/year:hours:minutes:seconds, used only in the lock
	 * handler's log line.
	 */
	private static SimpleDateFormat _dateFormatter =
        new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");

}/* end ResourceManagerMod */
