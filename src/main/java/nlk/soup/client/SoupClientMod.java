/*
 * Connects concept maps to shared soups of claims on a server and keeps each joined map's soup
 * state in step with its edits. Core drives the module through the Module lifecycle (initialize,
 * registerPopupTypes, addMenus, addEvtHandlers, initCompleted). After that, menu, popup, window
 * and map-edit events arrive at the public handler methods. Each joined map carries a
 * SoupClientHandler as a transient property under SOUP_CLIENT_HANDLER_KEY: readData creates it
 * when a saved map is loaded, JoinThread creates it on join, and removeSoupClient drops it.
 * Service requests all go through sendRequestToService, and getData saves the map's SoupClient as
 * a separate part, handling Save As on the way.
 */
package nlk.soup.client;

import core.base.Core;
import core.base.CorePopup;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.event.WndOpenedEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.ImageNotFoundXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.exception.NoReplyEvtXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;

import edu.uwf.exception.GenericXcp;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapConceptDeletedEvt;
import nlk.event.cmap.CMapConceptTextModifiedEvt;
import nlk.event.cmap.CMapConnectionAddedEvt;
import nlk.event.cmap.CMapConnectionDeletedEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapLinkingPhraseDeletedEvt;
import nlk.event.cmap.CMapLinkingPhraseTextModifiedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.soup.SoupCreatedEvt;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.soup.SoupXcp;
import nlk.indexer.CMQuery;
import nlk.indexer.CMQueryParser;
import nlk.soup.client.gui.SoupClientDisplay;
import nlk.soup.client.gui.SoupClientPanel;
import nlk.soup.client.gui.SoupJoinCmapDialog;
import nlk.soup.client.gui.SoupSidePanel;
import nlk.soup.common.SoupClaim;
import nlk.soup.common.SoupClientInfo;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.TransferableSoupClaim;
import nlk.soup.utils.SoupResultListener;
import nlk.soup.utils.SoupUtils;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.DeleteResourcePart;
import nlk.util.ServerList;

/**
 * Acts as the module and also as both part writer and part reader for the cmap MIME type, through
 * the registrations posted in initCompleted. The SoupClient of a joined map is therefore saved and
 * restored alongside the map itself.
 */
public class SoupClientMod implements Module, PartWriter, PartReader {

    /**
     * The method must be implemented when Module interface is implemented. It is called when the
     * module is loaded and is passed an instance of Core. The method just validates the parameter
     * and stores it.
     *
     * @param c Core reference
     * @exception Exception Thrown if the Core reference is null
     */
    public void initialize(Core c) throws Exception {
        // Every other method reaches Core through _core, so initialize must run before any of
        // them; a null Core is rejected here instead of surfacing later as a failure in some
        // unrelated handler.
        if (c == null) {
            throw new NullPointerException("c");
        }

        _core = c;
        // This bundle supplies the menu labels and the dialog titles and messages of this module;
        // only the default linking-phrase text comes from another bundle, in
        // getDefaultLinkingPhraseText.
        _i18n = new I18N("nlk.soup.client.encodings.SoupClientMod");
    }

    /**
     * Register Dynamic Syntax Types
     *
     * @exception Exception Thrown if one occurred
     */
    public void registerDSTypes() throws Exception {
    }

    /**
     * Register the popup types that will be supported by the module. Must be implemented when
     * Module interface is implemented.
     *
     * @exception Exception Thrown if one occured
     */
    public void registerPopupTypes() throws Exception {
        // These two popup type names are the ones addMenus fills with items and addEvtHandlers
        // binds to handlers, so the strings must match in all three places.
        _core.registerPopupType("SoupClientDisplayUserSoupClaimsPopupMenu");
        _core.registerPopupType("SoupClientDisplayPublishedSoupClaimsPopupMenu");
    }

    /**
     * Adds menus to Core. The method must be implemented when Module interface is implemented. It
     * is called when the module is loaded after the initialize method call.
     *
     * @exception Exception Thrown if there is a problem while trying to access necessary
     * information using Core interface
     */
    public void addMenus() throws Exception {
        // The four window items go into every CMapWnd menu under the Collaboration paths; whether
        // each is enabled comes from the votes set in addEvtHandlers and changed later on join,
        // open and withdraw.
        MenuItemParams m = new MenuItemParams(_i18n.getString("joinMenuItem"), JOIN_MENU_ITEM_VAL);
        _core.addWndMenuItem(this, CMAP_WND, JOIN_MENU_ITEM, m);

        m = new MenuItemParams(_i18n.getString("withdrawMenuItem"), WITHDRAW_MENU_ITEM_VAL);
        _core.addWndMenuItem(this, CMAP_WND, WITHDRAW_MENU_ITEM, m);

        m = new MenuItemParams(_i18n.getString("deriveAllMenuItem"), DERIVE_ALL_MENU_ITEM_VAL);
        _core.addWndMenuItem(this, CMAP_WND, DERIVE_ALL_MENU_ITEM, m);

        m = new MenuItemParams(_i18n.getString("deriveMenuItem"), DERIVE_MENU_ITEM_VAL);
        _core.addWndMenuItem(this, CMAP_WND, DERIVE_MENU_ITEM, m);

        // Items of the user-claims popup. Each id string given here ("publish", "unpublish",
        // "delete") must match the one used in addEvtHandlers, which binds it to its handler
        // method.
        m = new MenuItemParams(_i18n.getString("publishMenuItem"), 10);
        _core.addPopupMenuItem(this, "SoupClientDisplayUserSoupClaimsPopupMenu", "publish", m);

        m = new MenuItemParams(_i18n.getString("unpublishMenuItem"), 20);
        _core.addPopupMenuItem(this, "SoupClientDisplayUserSoupClaimsPopupMenu", "unpublish", m);

        m = new MenuItemParams(_i18n.getString("deleteMenuItem"), 30);
        _core.addPopupMenuItem(this, "SoupClientDisplayUserSoupClaimsPopupMenu", "delete", m);

        // Items of the published-claims popup; the last two ids, "connect" and "diconnect", are
        // both bound to handleOnOffMenuItemEvt, which leaves the choice to the panel.
        m = new MenuItemParams(_i18n.getString("viewClaimOwnersMenuItem"), 10);
        _core.addPopupMenuItem(this, "SoupClientDisplayPublishedSoupClaimsPopupMenu",
                "view_claim_owners", m);

        m = new MenuItemParams(_i18n.getString("addDiscussionThreadMenuItem"), 20);
        _core.addPopupMenuItem(this, "SoupClientDisplayPublishedSoupClaimsPopupMenu", "add_dt", m);

        m = new MenuItemParams(_i18n.getString("refreshMenuItem"), 30);
        _core.addPopupMenuItem(this, "SoupClientDisplayPublishedSoupClaimsPopupMenu", "refresh", m);

        m = new MenuItemParams(_i18n.getString("connectMenuItem"), 40);
        _core.addPopupMenuItem(this, "SoupClientDisplayPublishedSoupClaimsPopupMenu", "connect", m);

        m = new MenuItemParams(_i18n.getString("disconnectMenuItem"), 50);
        _core.addPopupMenuItem(this, "SoupClientDisplayPublishedSoupClaimsPopupMenu", "diconnect",
                m);
    }

    /**
     * Adds event handlers. The method must be implemented when Module interface is implemented. It
     * is called when the module is loaded after addMenu method call.
     *
     * @exception Exception Thrown if the Core reference is invalid or operation hasn't been
     * performed
     */
    public void addEvtHandlers() throws Exception {
        // This one event instance is passed to every menu and popup registration below.
        MenuItemChosenEvt mice = new MenuItemChosenEvt();

        // Shared priority value for most registrations; the drop handler and the window-closing
        // handler are registered with their own values further down.
        int handPri = 17;

        // Handlers are given by method name as a string, so each string must stay identical to the
        // name of the public handler method of this class when either is renamed.
        _core.registerForWndMenuItemEvt(this, CMAP_WND, JOIN_MENU_ITEM, mice, this, "handleJoinEvt",
                handPri);
        _core.registerForWndMenuItemEvt(this, CMAP_WND, WITHDRAW_MENU_ITEM, mice, this,
                "handleWithdrawEvt", handPri);
        _core.registerForWndMenuItemEvt(this, CMAP_WND, DERIVE_ALL_MENU_ITEM, mice, this,
                "handleDeriveAllClaimsEvt", handPri);
        _core.registerForWndMenuItemEvt(this, CMAP_WND, DERIVE_MENU_ITEM, mice, this,
                "handleDeriveClaimEvt", handPri);

        // Starting votes: Join enabled, Withdraw and both Derive items disabled.
        // handleCMapOpenedEvt and JoinThread flip all four for a joined window, and
        // removeSoupClient flips them back.
        _core.registerForWndMenuItemEnableVoting(this, CMAP_WND, JOIN_MENU_ITEM, true);
        _core.registerForWndMenuItemEnableVoting(this, CMAP_WND, WITHDRAW_MENU_ITEM, false);
        _core.registerForWndMenuItemEnableVoting(this, CMAP_WND, DERIVE_ALL_MENU_ITEM, false);
        _core.registerForWndMenuItemEnableVoting(this, CMAP_WND, DERIVE_MENU_ITEM, false);

        _core.registerForPopupMenuItemEvt(this, "SoupClientDisplayUserSoupClaimsPopupMenu",
                "publish", mice, this, "handlePublishMenuItemEvt", handPri);
        _core.registerForPopupMenuItemEvt(this, "SoupClientDisplayUserSoupClaimsPopupMenu",
                "unpublish", mice, this, "handleUnpublishMenuItemEvt", handPri);
        _core.registerForPopupMenuItemEvt(this, "SoupClientDisplayUserSoupClaimsPopupMenu",
                "delete", mice, this, "handleDeleteMenuItemEvt", handPri);

        _core.registerForPopupMenuItemEvt(this, "SoupClientDisplayPublishedSoupClaimsPopupMenu",
                "view_claim_owners", mice, this, "handleViewClaimOwnersMenuItemEvt", handPri);
        _core.registerForPopupMenuItemEvt(this, "SoupClientDisplayPublishedSoupClaimsPopupMenu",
                "add_dt", mice, this, "handleAddDTMenuItemEvt", handPri);
        _core.registerForPopupMenuItemEvt(this, "SoupClientDisplayPublishedSoupClaimsPopupMenu",
                "refresh", mice, this, "handleRefreshMenuItemEvt", handPri);
        _core.registerForPopupMenuItemEvt(this, "SoupClientDisplayPublishedSoupClaimsPopupMenu",
                "connect", mice, this, "handleOnOffMenuItemEvt", handPri);
        _core.registerForPopupMenuItemEvt(this, "SoupClientDisplayPublishedSoupClaimsPopupMenu",
                "diconnect", mice, this, "handleOnOffMenuItemEvt", handPri);

        // Every popup item starts with a false vote; nothing in this class changes these votes
        // afterwards.
        _core.registerForPopupMenuItemEnableVoting(this, "SoupClientDisplayUserSoupClaimsPopupMenu",
                "publish", false);
        _core.registerForPopupMenuItemEnableVoting(this, "SoupClientDisplayUserSoupClaimsPopupMenu",
                "unpublish", false);
        _core.registerForPopupMenuItemEnableVoting(this, "SoupClientDisplayUserSoupClaimsPopupMenu",
                "delete", false);

        _core.registerForPopupMenuItemEnableVoting(this,
                "SoupClientDisplayPublishedSoupClaimsPopupMenu", "view_claim_owners", false);
        _core.registerForPopupMenuItemEnableVoting(this,
                "SoupClientDisplayPublishedSoupClaimsPopupMenu", "add_dt", false);
        _core.registerForPopupMenuItemEnableVoting(this,
                "SoupClientDisplayPublishedSoupClaimsPopupMenu", "refresh", false);
        _core.registerForPopupMenuItemEnableVoting(this,
                "SoupClientDisplayPublishedSoupClaimsPopupMenu", "connect", false);
        _core.registerForPopupMenuItemEnableVoting(this,
                "SoupClientDisplayPublishedSoupClaimsPopupMenu", "diconnect", false);

        // Creation of soups on other servers is recorded so the join dialog's search can include
        // them; see handleSoupCreatedEvt and GetSoupResourceSearchResultsThread.
        _core.registerForModuleEvt(this, new SoupCreatedEvt(), this, "handleSoupCreatedEvt",
                handPri);

        // Map-edit notifications keep the soup handler in step with the map; each of these
        // handlers returns early for a map that has no SoupClientHandler.
        _core.registerForModuleEvt(this, new CMapEntityTextModifiedEvt(), this,
                "handleCMapTextModifiedEvt", handPri);
        _core.registerForModuleEvt(this, new CMapEntityDeletedEvt(), this,
                "handleCMapEntityDeletedEvt", handPri);
        _core.registerForModuleEvt(this, new CMapConnectionAddedEvt(), this,
                "handleCMapConnectionAddedEvt", handPri);
        _core.registerForModuleEvt(this, new CMapVectorOfEntitiesAddedEvt(), this,
                "handleCMapVectorOfEntitiesAddedEvt", handPri);
        // Drops onto a map are handled by handleCMapDroppedObjectEvt, registered with the value 9
        // instead of handPri.
        _core.registerForModuleEvt(this, new CMapDroppedObjectEvt(), this,
                "handleCMapDroppedObjectEvt", 9);

        // Closing a map window is registered with the value 5; the handler stops the timers and
        // rolls back soup changes the map file never saved.
        _core.registerForWndEvt(this, CMAP_WND, new WndClosingEvt(), this, "handleCMapWndClosingEvt",
                5);
        _core.registerForWndEvt(this, CMAP_WND, new WndOpenedEvt(), this, "handleCMapOpenedEvt",
                handPri);
    }

    /**
     * Adds module's own instances of Dynamic Syntax. The method must be implemented when Module
     * interface is implemented. It is called when the module is loaded after addEvHandlers method
     * call.
     *
     * @exception Exception Thrown if one occurred
     */
    public void addDSInstances() throws Exception {
    }

    /**
     * Called by Core while loading the module; nothing is obtained here.
     *
     * @exception Exception Thrown if one occurred
     */
    public void getFromCore() throws Exception {

    }

    /**
     * This method is called after all modules initialized.
     */
    public void initCompleted() {

        // The app settings are fetched once all modules are initialized and kept for the join
        // dialog built in JoinThread.
        _cmapSettings = (CMapSettings) _core.getAppSettings();

        try {
            // Registers this object as part writer for maps of CMAP_MIME_TYPE_STR, which is what
            // lets getData contribute the soup part when such a map is written. A failure is only
            // logged, and the module keeps running without saving soup state.
            PartWriterRegistrationEvt pwrEvt = new PartWriterRegistrationEvt(this,
                    CMAP_MIME_TYPE_STR, SOUP_CLIENT_REGISTRANT, this, 0);
            _core.postModuleEvt(pwrEvt);
        } catch (Exception e) {
            System.out.println("SoupClientMod::initCompleted: "
                    + "Error registering Soup Module as part writer.");
            e.printStackTrace();
        }

        try {
            // The list holds the single part name SOUP_CLIENT_PART; readData later looks up its
            // ResourceReader under that same key.
            Vector partNameTypes = new Vector(PART_VECTOR_SIZE);
            partNameTypes.add(SOUP_CLIENT_PART);

            PartReaderRegistrationEvt prrEvt = new PartReaderRegistrationEvt(this,
                    CMAP_MIME_TYPE_STR, SOUP_CLIENT_REGISTRANT, this, partNameTypes, 0);
            _core.postModuleEvt(prrEvt);
        } catch (Exception e) {
            System.out.println("SoupClientMod::initCompleted: "
                    + "Error - registering soup mod as part reader.");
            e.printStackTrace();
        }
    }

    /**
     * Gets the name of the module.
     *
     * @return Name
     */
    public String getName() {

        return "Soup Client Module";
    }

    /**
     * Gets the version of the module.
     *
     * @return Version
     */
    public String getVersion() {

        // substring(11, length - 2) drops the 11-character "$Revision: " prefix and the trailing "
        // $", leaving only the revision number between them.
        String version = "$Revision: 1.25 $";
        return version.substring(11, version.length() - 2);
    }

    /**
     * gets the description of the module.
     *
     * @return Description
     */
    public String getDescription() {

        return "SoupClientMod manages all client-side components.";
    }

    /**
     * Determines if it's safe to close the module. The method must be implemented when Module
     * interface is implemented.
     *
     * @return true if it's fine to close the module and false otherwise
     */
    public boolean okToTerminate() {

        return true;
    }

    /**
     * Perform preliminary operations to free resources used by the module. The method must be
     * implemented when Module interface is implemented.
     *
     * @exception Exception Thrown if one occurred
     */
    public void preliminaryCleanup() throws Exception {

    }

    /**
     * Perform final operations to free resources used by the module. The method must be implemented
     * when Module interface is implemented. The method is called after the preliminaryCleanup
     * method call.
     */
    public void finalCleanup() {

    }

    /**
     * Gets the module's author email address. The method must be implemented when Module interface
     * is implemented.
     *
     * @return String Module's author email address
     */
    public String getAuthorAddress() {

        return "soup-author@mail.example";
    }

    //-----------------------------------------------------------------------------------------
    //  Begin PartReader implementation.
    //-----------------------------------------------------------------------------------------

    /**
     * Handles reading the resource parts from the part readers.
     *
     * @param rc Resource being read.
     * @param parts Parts to read form.
     */
    public void readData(Object rc, Hashtable parts) {
        try {
            // Non-map resources are logged and skipped. A null rc also enters this branch; its
            // getClass call then throws and the outer catch logs it.
            if (!(rc instanceof ConceptMap)) {
                System.out.println("SoupClientMod::readData: error reading source data, "
                        + "expected a ConceptMap but got " + rc.getClass().getName());
                return;
            }

            ConceptMap cm = (ConceptMap) rc;
            // A map saved without a soup part yields no reader here and gets no handler, so every
            // other method treats it as not joined.
            ResourceReader reader = (ResourceReader) parts.get(SOUP_CLIENT_PART);

            if (reader == null) {
                return;
            }

            // The stored object is cast straight to SoupClient; any other stored type throws, and
            // the catch below logs it and leaves the map unjoined.
            SoupClient soupClient = (SoupClient) reader.readObject();

            if (soupClient != null) {
                // Attaching the handler with putTrans is what marks the map as joined for all
                // handlers; the window reference is added later, in handleCMapOpenedEvt.
                cm.putTrans(SOUP_CLIENT_HANDLER_KEY, new SoupClientHandler(this, cm, soupClient));
            }
        } catch (Exception e) {
            System.out.println("SoupClientMod::readData: error retrieving soup client");
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------------------
    //  Begin PartWriter implementation.
    //-----------------------------------------------------------------------------------------

    /**
     * Handles getting the resource parts form the part writer.
     *
     * @param rc Resource to get parts form.
     * @param parts Parts to get form.
     * @return Vector of PartWriterData.
     */
    public Vector getData(Object rc, Hashtable parts) {
        // Capacity 1 because at most one part is ever returned; an empty vector means no soup part
        // is written for this save.
        Vector newParts = new Vector(PART_VECTOR_SIZE);

        if (!(rc instanceof ConceptMap)) {
            System.out.println("SoupClientMod::getData: error getting data, "
                    + "expected a ConceptMap but got " + rc.getClass().getName());
            return newParts;
        }

        ConceptMap cm = (ConceptMap) rc;
        SoupClientHandler sch = (SoupClientHandler) cm.getTrans(SOUP_CLIENT_HANDLER_KEY);

        if (sch != null) {
            // The id the map is being saved under. It differs from the id held in the SoupClient
            // when the map is saved as a new resource.
            ObjectId saveAsCmapResId = cm.getResourceInfoRef().getResourceId();

            if (!sch.getSoupClient().getCmapResId().equals(saveAsCmapResId)) {
                //Cmap has been Saved As.
                System.out.println("SoupClientMod::getData: handling cmap SaveAs");

                try {
                    // Save As: first the soup entry of the old id is rolled back to what was last
                    // saved under it, then the current claims are joined under the new id. A
                    // failed join is only logged; the save goes on and the SoupClient keeps the
                    // old id, since joinCopiedCmap updates it only on success.
                    rollbackSoupFromUnsavedCmap(cm.getResourceInfoRef().getCachedServerId(), cm
                            .getResourceInfoRef().getCachedProjectId(), sch.getSoupClient()
                            .getCmapResId(), sch);

                    joinCopiedCmap(sch, saveAsCmapResId);
                } catch (GenericXcp gxcp) {
                    System.out.println("SoupClientMod::getData: "
                            + "Error - trying to handle Save As");
                }
            }

            // The modified flag is cleared as the part is handed over; in this class only getData
            // clears it, so after a save handleCMapWndClosingEvt has nothing to roll back.
            sch.getSoupClient().clearModified();
            newParts.add(new PartWriterData(SOUP_CLIENT_PART, SOUP_MIME_TYPE_STR, sch
                    .getSoupClient()));
        } else if (((String) cm.getTrans(DELETE_SOUP_CLIENT_PART_KEY)) != null) {
            newParts.add(new PartWriterData(SOUP_CLIENT_PART, SOUP_MIME_TYPE_STR,
                    new DeleteResourcePart()));
        }

        return newParts;
    }

    //-----------------------------------------------------------------------------------------
    //  Begin Event Handler Methods.
    //------------------------------------------------------------------------------------------

    /**
     * Handles the WndOpenedEvt event.
     *
     * @param evt the event to handle
     */
    public void handleCMapOpenedEvt(WndOpenedEvt evt) {
        if (evt == null)
            throw new NullPointerException("evt");

        // Only CMapWnd windows are handled; any other window is logged and ignored.
        if (!(evt._coreWnd instanceof CMapWnd)) {
            System.out.println("SoupClientMod::handleCMapOpenedEvt: "
                    + "did not receive CMapWnd from WndOpenedEvt");
            return;
        }

        CMapWnd cmapWnd = (CMapWnd) evt._coreWnd;
        // The focused component's map is the one checked; a map without a handler is not joined
        // and needs no soup setup on open.
        ConceptMap cm = cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef()
                .getConceptMapRef();
        ObjectId cmapResId = cm.getResourceInfoRef().getResourceId();
        SoupClientHandler sch = (SoupClientHandler) cm.getTrans(SOUP_CLIENT_HANDLER_KEY);

        if (sch == null) {
            return;
        }

        // The handler receives its window only here, because readData created it before any window
        // existed.
        sch.setCmapWnd(cmapWnd);

        SoupClient soup = sch.getSoupClient();
        // The condition reduces to: connected, or not disconnected by the user. So a reopened map
        // reconnects unless the user had explicitly disconnected it.
        if (soup.isConnectedToSoup()
                || (!soup.isConnectedToSoup() && !soup.didUserDisconnectFromSoup())) {

            // Set before the requests below, because joinCopiedCmap and adjustPublishedClaims send
            // nothing for a disconnected client.
            soup.setConnectedToSoup(true);

            try {
                // A differing id is handled as a copy: the current claims are joined under the new
                // id. With a matching id the published claims stored with this map are resent so
                // the soup matches them.
                if (!soup.getCmapResId().equals(cmapResId)) {
                    //Cmap resource id differs from the one joined to the soup.
                    joinCopiedCmap(sch, cmapResId);
                } else {
                    adjustPublishedClaims(soup, sch, cmapResId);
                }

                // The polling timer starts only when the request above succeeded; on an exception
                // this line is skipped.
                sch.startGetSoupModificationHistoryTimer(GET_SOUP_MODIFICATION_HISTORY_TIMER_PERIOD);
            } catch (GenericXcp gxcp) {
                System.out.println("SoupClientMod::handleCMapOpenedEvt: "
                        + "Error - trying to adjust published claims");

                if (gxcp instanceof SoupXcp) {
                    SoupXcp sxcp = (SoupXcp) gxcp;

                    // For these two SoupXcp codes the method returns before the panel is added and
                    // before the votes change, so the window shows no soup panel although the
                    // handler stays attached. Any other failure falls through and still adds the
                    // panel.
                    if (sxcp.getCode() == 10 || sxcp.getCode() == 8) {
                        //Do not redisplay SoupClientPanel.
                        return;
                    }
                }
            }
        }

        try {
            // false: on reopen the panel is added collapsed, unlike a fresh join, which expands
            // it.
            addSoupClientPanelToCmapSide(cmapWnd, cm, sch, false);

            // Same vote pattern as after a join: Join off and the other three items on for this
            // window.
            evt._coreWnd.setMenuItemEnableVote(this, JOIN_MENU_ITEM, false);
            evt._coreWnd.setMenuItemEnableVote(this, WITHDRAW_MENU_ITEM, true);
            evt._coreWnd.setMenuItemEnableVote(this, DERIVE_ALL_MENU_ITEM, true);
            evt._coreWnd.setMenuItemEnableVote(this, DERIVE_MENU_ITEM, true);
        } catch (InvalidMenuItemXcp imix) {
            System.err.println("SoupClientMod::handleCMapOpenedEvt: " + "problem setting meun item "
                    + imix.toString());
            imix.printStackTrace();
        } catch (InvalidModuleXcp imx) {
            System.err.println("SoupClientMod::handleCMapOpenedEvt: " + "problem setting meun item "
                    + imx.toString());
            imx.printStackTrace();
        }
    }

    /**
     * Handles the handleCMapWndClosingEvt event.
     *
     * @param evt the event to handle
     */
    public void handleCMapWndClosingEvt(WndClosingEvt evt) {
        if (evt == null)
            throw new NullPointerException("evt");

        if (evt._coreWnd instanceof CMapWnd) {
            CMapWnd cmapWnd = (CMapWnd) evt._coreWnd;
            ConceptMap cm = cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef()
                    .getConceptMapRef();
            SoupClientHandler sch = (SoupClientHandler) cm.getTrans(SOUP_CLIENT_HANDLER_KEY);

            if (sch != null) {
                // Both timers stop first, whether or not a rollback follows.
                sch.stopGetSoupModificationHistoryTimer();
                sch.stopCheckSoupStatusTimer();

                // isModified is cleared only by getData at save time, so a set flag means the soup
                // saw changes that the map file never recorded. The rollback resends the claims
                // from the last saved soup part under the map's current id.
                if (sch.getSoupClient().isModified()) {
                    //Soup client has unsaved modifications.
                    rollbackSoupFromUnsavedCmap(cm.getResourceInfoRef().getCachedServerId(), cm
                            .getResourceInfoRef().getCachedProjectId(), cm.getResourceInfoRef()
                            .getResourceId(), sch);
                }
            }
        } else {
            System.out.println("SoupClientMod::handleCMapWndClosingEvt: "
                    + "did not receive CMapWnd from WndClosingEvt");
        }
    }

    /**
     * Handles the SoupCreatedEvt event. Stores the creation time of the new soup to allow newly
     * created soups to appear immediately in the soup join list.
     *
     * @param evt the event to handle
     */
    public void handleSoupCreatedEvt(SoupCreatedEvt evt) {
        try {
            // Soups on the local server are not cached. Entries are keyed by server id, so a later
            // soup on the same server overwrites the earlier creation time; any exception is only
            // logged.
            if (!ServerList.getServerList().getLocalServerId().equals(evt.getSoupServerId())) {
                _soupCreationTimes.put(evt.getSoupServerId(), new Long(evt.getSoupCreationTime()));
            }
        } catch (Exception e) {
            System.out.println("SoupClientMod::handleSoupCreatedEvt: "
                    + "Failed to add new soup to cache.");
        }
    }

    /**
     * Handles the MenuItemChosenEvt event.
     *
     * @param mice the event to handle
     */
    public void handleJoinEvt(MenuItemChosenEvt mice) {
        if (mice == null)
            throw new NullPointerException("mice");

        // Join needs a CMapWnd as the menu container; any other container is ignored.
        if (!(mice.menuContainer instanceof CMapWnd)) {
            System.out.println("SoupClientMod::handleJoinEvt: "
                    + "did not receive CMapWnd from MenuItemChosenEvt");
            return;
        }

        CMapWnd cmapWnd = (CMapWnd) mice.menuContainer;
        ConceptMap cm = cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef()
                .getConceptMapRef();

        (new Thread(new JoinThread(this, cmapWnd, cm))).start();
    }

    /**
     * Runs the whole join on its own thread: dialog, service request, creation of the SoupClient
     * and handler, side panel, timer and votes. The handler returns at once, and each step stops
     * the join at the first failure, leaving the map unjoined.
     */
    private class JoinThread implements Runnable {
        private Module _module;
        private CMapWnd _cmapWnd;
        private ConceptMap _cmap;

        public JoinThread(Module m, CMapWnd cmapWnd, ConceptMap cmap) {
            if (m == null)
                throw new NullPointerException("module");
            if (cmapWnd == null)
                throw new NullPointerException("cmapWnd");
            if (cmap == null)
                throw new NullPointerException("cmap");

            _module = m;
            _cmapWnd = cmapWnd;
            _cmap = cmap;
        }

        public void run() {
            if (_cmap.get(SOUP_CLIENT_HANDLER_KEY) != null) {
                System.out.println("SoupClientMod::handleJoinEvt: "
                        + "Error - cmap already joined to soup");
                return;
            }

            if (!obtainCmapLock(_cmapWnd.getCMapComponentInFocus())) {
                System.out.println("SoupClientMod::handleJoinEvt: Error - cmap locked");
                return;
            }

            // The dialog is created first and handed to the search thread as its
            // SoupResultListener, so soups found while the dialog is open appear in its list.
            SoupJoinCmapDialog j = new SoupJoinCmapDialog(_cmapWnd, _core, _module, _cmapSettings,
                    true);
            (new Thread(new GetSoupResourceSearchResultsThread(j, _cmap))).start();

            // Any answer other than OK cancels the join without contacting the soup.
            if (j.showDlg() != JOptionPane.OK_OPTION)
                return;

            SoupUser soupUser = j.getSoupUser();
            SoupLocationInfo soupLocationInfo = j.getSoupLocationInfo();
            ObjectId cmapResId = _cmap.getResourceInfoRef().getResourceId();

            // The join request carries no claims; the initial published claims are derived locally
            // only after the soup has accepted the map.
            SoupModification sm = new SoupModification();
            sm.setJoinCmapModification();

            SoupModificationConfirmation smc;
            try {
                SoupServiceEvt soupEvt = new SoupServiceEvt(new SoupServiceRepEvt(_module),
                        _module, soupLocationInfo.getServerId(), soupLocationInfo.getSoupResId(),
                        soupUser, cmapResId, sm, null);

                // No handler exists yet, so null is passed; a dead-connection SoupXcp then only
                // turns into code 33 without disconnecting anything.
                SoupServiceRepEvt repEvt = sendRequestToService(soupEvt, null);
                smc = repEvt.getDefaultModificationConfirmation();
                // A reply can arrive without error while its default confirmation carries one;
                // that exception is rethrown into the same error path.
                if (smc._exception != null) {
                    throw smc._exception;
                }
            } catch (GenericXcp gxcp) {
                // The exception's own message is shown when it has one; a null or empty message
                // falls back to the generic join message.
                String errMsg = gxcp.getErrMsg();
                if (errMsg == null || errMsg.equalsIgnoreCase("")) {
                    errMsg = _i18n.getString("joinCmapErrorMessage");
                }

                CoreOptionPane.showMessage(_cmapWnd,
                        _i18n.getString("joinCmapErrorTitle"), errMsg,
                        JOptionPane.INFORMATION_MESSAGE);

                System.out.println("SoupClientMod::JoinThread::run: " + "Error - joining cmap to soup");
                gxcp.printStackTrace();
                return;
            }

            SoupClientInfo soupClientInfo = smc.getSoupClientInfo();

            // A confirmation without client info is treated as a failed join with the generic
            // message, and nothing is attached to the map.
            if (soupClientInfo == null) {
                CoreOptionPane.showMessage(_cmapWnd,
                        _i18n.getString("joinCmapErrorTitle"),
                        _i18n.getString("joinCmapErrorMessage"),
                        JOptionPane.INFORMATION_MESSAGE);
                System.out.println("SoupClientMod::JoinThread::run: "
                        + "Error - received null client info from soup service");
                return;
            }

            SoupInfo soupInfo = soupClientInfo.getSoupInfo();
            int historyIndex = soupClientInfo.getSoupModificationHistoryIndex();
            // All connections of the map, not a selection, seed the published claims;
            // derivePropositionTriplets turns each concept-phrase-node pair into one proposition.
            Enumeration connRefs = _cmap.getConnectionRefs();
            Vector conns = new Vector();

            while (connRefs.hasMoreElements()) {
                conns.add(connRefs.nextElement());
            }

            Vector publishedUserClaims = derivePropositionTriplets(conns);
            // The history index from the soup is stored in the new SoupClient together with the
            // soup location, soup info, user and initial claims.
            SoupClient soupClient = new SoupClient(cmapResId, soupLocationInfo, soupInfo, soupUser,
                    publishedUserClaims, historyIndex);
            SoupClientHandler sch = new SoupClientHandler((SoupClientMod) _module, _cmap,
                    soupClient);
            // From here every event handler treats the map as joined; the map is also marked
            // modified, since the new soup part reaches storage only through getData when the map
            // is saved.
            _cmap.putTrans(SOUP_CLIENT_HANDLER_KEY, sch);
            sch.markCmapModified();

            // true expands the soup side panel right away after a fresh join.
            addSoupClientPanelToCmapSide(_cmapWnd, _cmap, sch, true);

            // Polling begins only after the handler is attached and the panel added.
            sch.startGetSoupModificationHistoryTimer(GET_SOUP_MODIFICATION_HISTORY_TIMER_PERIOD);

            try {
                _cmapWnd.setMenuItemEnableVote(_module, JOIN_MENU_ITEM, false);
                _cmapWnd.setMenuItemEnableVote(_module, WITHDRAW_MENU_ITEM, true);
                _cmapWnd.setMenuItemEnableVote(_module, DERIVE_ALL_MENU_ITEM, true);
                _cmapWnd.setMenuItemEnableVote(_module, DERIVE_MENU_ITEM, true);
            } catch (InvalidModuleXcp imx) {
                System.out.println("SoupClientMod::JoinThread::run: "
                        + "Error - setting menu item voting");
                imx.printStackTrace();
            } catch (InvalidMenuItemXcp imix) {
                System.out.println("SoupClientMod::JoinThread::run: "
                        + "Error - setting menu item voting");
                imix.printStackTrace();
            }
        }
    }

    /**
     * Handles the MenuItemChosenEvt event.
     *
     * @param mice the event to handle
     */
    public void handleWithdrawEvt(MenuItemChosenEvt mice) {
        if (mice == null)
            throw new NullPointerException("mice");

        // Same container check as in handleJoinEvt; only CMapWnd menus are handled.
        if (!(mice.menuContainer instanceof CMapWnd)) {
            System.out.println("SoupClientMod::handleJoinEvt: "
                    + "did not receive CMapWnd from MenuItemChosenEvt");
            return;
        }

        CMapWnd cmapWnd = (CMapWnd) mice.menuContainer;
        ConceptMap cm = cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef()
                .getConceptMapRef();

        (new Thread(new WithdrawThread(this, cmapWnd, cm))).start();

    }

    /**
     * Withdraws on its own thread after a yes/no confirmation. The map's soup state is removed
     * only once the soup confirms the withdrawal; any failure leaves the map joined.
     */
    private class WithdrawThread implements Runnable {
        private Module _module;
        private CMapWnd _cmapWnd;
        private ConceptMap _cmap;

        public WithdrawThread(Module m, CMapWnd cmapWnd, ConceptMap cmap) {
            if (m == null)
                throw new NullPointerException("module");
            if (cmapWnd == null)
                throw new NullPointerException("cmapWnd");
            if (cmap == null)
                throw new NullPointerException("cmap");

            _module = m;
            _cmapWnd = cmapWnd;
            _cmap = cmap;
        }

        public void run() {
            SoupClientHandler sch = (SoupClientHandler) _cmap.getTrans(SOUP_CLIENT_HANDLER_KEY);

            // An unjoined map has nothing to withdraw, so the request is dropped.
            if (sch == null) {
                System.out.println("SoupClientMod::WithdrawThread::run: "
                        + "Error - cmap not joined to soup");
                return;
            }

            if (!obtainCmapLock(_cmapWnd.getCMapComponentInFocus())) {
                System.out.println("SoupClientMod::WithdrawThread::run: " + "Error - cmap locked");
                return;
            }

            // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so a Yes answer passes this
            // check and No or closing the dialog returns.
            if (JOptionPane.showConfirmDialog(_cmapWnd.getContentPane(),
                    _i18n.getString("withdrawCmapConfirmationMessage"),
                    _i18n.getString("withdrawCmapConfirmationTitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                return;
            }

            ObjectId cmapResId = _cmap.getResourceInfoRef().getResourceId();
            SoupClient soupClient = sch.getSoupClient();

            // If the map was saved under a new id, that id is joined first so the withdraw
            // request, which names cmapResId, refers to a joined id. A failed join is only logged
            // and the withdraw still goes ahead.
            if (!soupClient.getCmapResId().equals(cmapResId)) {
                //Cmap resource id differs from the one joined to the soup.
                try {
                    joinCopiedCmap(sch, cmapResId);
                } catch (GenericXcp e) {
                    System.out.println("SoupClientMod::WithdrawThread::run: "
                            + "Error - trying to join copied cmap");
                }
            }

            try {
                SoupModification sm = new SoupModification();
                sm.setWithdrawCmapModification();

                SoupServiceEvt sse = new SoupServiceEvt(new SoupServiceRepEvt(_module), _module,
                        soupClient.getSoupLocationInfo().getServerId(), soupClient
                                .getSoupLocationInfo().getSoupResId(), soupClient.getSoupUser(),
                        cmapResId, sm, null);

                // The handler is passed so a lost soup connection disconnects it; the resulting
                // SoupXcp still lands in the catch below.
                SoupServiceRepEvt repEvt = sendRequestToService(sse, sch);
                SoupModificationConfirmation smc = repEvt.getDefaultModificationConfirmation();

                if (smc._exception != null) {
                    throw smc._exception;
                }

                // The confirmation may list discussion threads for deletion; a null list means
                // none, and each listed one is removed through SoupUtils.
                ExtVector dts = smc.getSoupDTInfosToDelete();
                if (dts != null) {
                    //Remove the discussion threads the soup reported for deletion.
                    for (int i = 0; i < dts.size(); i++) {
                        SoupDTInfo dti = (SoupDTInfo) dts.elementAt(i);
                        SoupUtils.removeDiscussionThread(dti, _module, getCore());
                    }
                }
            } catch (GenericXcp gxcp) {
                // The exception's message is shown when present; otherwise the generic withdraw
                // message is used.
                String errMsg = gxcp.getErrMsg();
                if (errMsg == null || errMsg.equalsIgnoreCase("")) {
                    errMsg = _i18n.getString("withdrawCmapErrorMessage");
                }

                CoreOptionPane.showMessage(_cmapWnd,
                        _i18n.getString("withdrawCmapErrorTitle"), errMsg,
                        JOptionPane.ERROR_MESSAGE);

                System.out.println("SoupClientMod::WithdrawThread::run: "
                        + "Error withdrawing cmap from soup");
                gxcp.printStackTrace();
                return;
            }
            // Reached only after a successful withdraw, because every failure returns above.
            removeSoupClient(_cmapWnd, _cmap, sch);

        }
    }

    /**
     * Detaches soup state from a map: side panel and display registrations, the history timer, the
     * transient handler, then the delete marker that getData turns into a DeleteResourcePart on
     * the next save. A null argument makes the call do nothing.
     */
    public void removeSoupClient(CMapWnd cmapWnd, ConceptMap cm, SoupClientHandler sch) {
        if (cmapWnd == null || cm == null || sch == null)
            return;

        // The panel is removed while the handler is still known, since removing it unregisters
        // each display from that handler.
        removeSoupClientPanelFromCmapSide(cmapWnd, sch);

        sch.stopGetSoupModificationHistoryTimer();
        cm.removeTrans(SOUP_CLIENT_HANDLER_KEY);
        // The marker is both key and value; getData only tests that the value is not null.
        cm.putTrans(DELETE_SOUP_CLIENT_PART_KEY, DELETE_SOUP_CLIENT_PART_KEY);

        try {
            cmapWnd.setMenuItemEnableVote(this, JOIN_MENU_ITEM, true);
            cmapWnd.setMenuItemEnableVote(this, WITHDRAW_MENU_ITEM, false);
            cmapWnd.setMenuItemEnableVote(this, DERIVE_ALL_MENU_ITEM, false);
            cmapWnd.setMenuItemEnableVote(this, DERIVE_MENU_ITEM, false);
        } catch (Exception e) {
            System.out.println("SoupClientMod::WithdrawThread::run: "
                    + "Error - setting menu item voting");
            e.printStackTrace();
        }

        // The map is marked modified after the handler is gone, so the next getData finds no
        // handler and writes the delete part.
        sch.markCmapModified();
        sch = null;
    }

    /**
     * Handles the MenuItemChosenEvt event.
     *
     * @param mice the event to handle
     */
    public void handleDeriveAllClaimsEvt(MenuItemChosenEvt mice) {
        if (mice == null)
            throw new NullPointerException("mice");

        // Same container check as the other window-menu handlers.
        if (!(mice.menuContainer instanceof CMapWnd)) {
            System.out.println("SoupClientMod::handleJoinEvt: "
                    + "did not receive CMapWnd from MenuItemChosenEvt");
            return;
        }

        // Derive All and Derive share DeriveClaimsThread; the boolean passed chooses between
        // adding every chain found and adding one best match.
        CMapWnd cmapWnd = (CMapWnd) mice.menuContainer;
        ConceptMap cm = cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef()
                .getConceptMapRef();

        (new Thread(new DeriveClaimsThread(cmapWnd, cm, true))).start();
    }

    /**
     * Handles the MenuItemChosenEvt event.
     *
     * @param mice the event to handle
     */
    public void handleDeriveClaimEvt(MenuItemChosenEvt mice) {
        if (mice == null)
            throw new NullPointerException("mice");

        if (!(mice.menuContainer instanceof CMapWnd)) {
            System.out.println("SoupClientMod::handleJoinEvt: "
                    + "did not receive CMapWnd from MenuItemChosenEvt");
            return;
        }

        CMapWnd cmapWnd = (CMapWnd) mice.menuContainer;
        ConceptMap cm = cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef()
                .getConceptMapRef();

        (new Thread(new DeriveClaimsThread(cmapWnd, cm, false))).start();
    }

    /**
     * Turns the current selection into propositions: first the connections whose ends are both
     * selected, then every chain of them that starts at a concept. Derive All adds them all as
     * user claims; single Derive adds one only when it covers every selected node.
     */
    private class DeriveClaimsThread implements Runnable {
        private CMapWnd _cmapWnd;
        private ConceptMap _cmap;
        private boolean _deriveAllClaims;

        public DeriveClaimsThread(CMapWnd cmapWnd, ConceptMap cmap, boolean deriveAllClaims) {
            _cmapWnd = cmapWnd;
            _cmap = cmap;
            _deriveAllClaims = deriveAllClaims;
        }

        public void run() {
            SoupClientHandler sch = (SoupClientHandler) _cmap.getTrans(SOUP_CLIENT_HANDLER_KEY);

            if (sch == null) {
                System.out.println("SoupClientMod::DeriveClaimThread::run: "
                        + "Error cmap not joined to soup");
                return;
            }

            if (!obtainCmapLock(_cmapWnd.getCMapComponentInFocus())) {
                System.out.println("SoupClientMod::DeriveClaimThread::run: " + "Error cmap locked");
                return;
            }

            Enumeration selectedEntities = _cmapWnd.getCMapComponentInFocus()
                    .getSelectedGraphicalEntitys();

            if (selectedEntities == null) {
                return;
            }

            // The result is empty when the selection begins with the map itself, so nothing is
            // derived and the message below is shown.
            Vector ncs = getSelectedNodeConnections(selectedEntities, _cmap);
            Vector props = deriveAllPropositions(ncs);

            // With no chain found an information message replaces the claims; its wording depends
            // on which menu item was chosen.
            if (props.size() == 0) {
                if (_deriveAllClaims) {
                    JOptionPane.showMessageDialog(_cmapWnd.getContentPane(), _i18n
                            .getString("deriveAllClaimsMessage"), _i18n
                            .getString("deriveAllClaimsTitle"), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(_cmapWnd.getContentPane(), _i18n
                            .getString("deriveClaimMessage"), _i18n.getString("deriveClaimTitle"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
                return;
            }

            if (_deriveAllClaims) {
                sch.addUserSoupClaims(props);
            } else {
                // The selection is read a second time because getSelectedNodeConnections consumed
                // the first Enumeration.
                int nrSelectedNodes = 0;
                Enumeration selectedGraphicalEntitys = _cmapWnd.getCMapComponentInFocus()
                        .getSelectedGraphicalEntitys();
                while (selectedGraphicalEntitys.hasMoreElements()) {
                    GraphicalEntity ge = (GraphicalEntity) selectedGraphicalEntitys.nextElement();
                    if (ge instanceof GraphicalNode) {
                        nrSelectedNodes++;
                    }
                }

                SoupProposition bestProp = null;
                // Picks the proposition with the most node labels; because the test is strict >,
                // the first of several equally long ones wins.
                int maxNodeLabelsSize = -1;
                for (int i = 0; i < props.size(); i++) {
                    SoupProposition prop = (SoupProposition) props.elementAt(i);
                    int size = prop.getNodeLabels().size();
                    if (size > maxNodeLabelsSize) {
                        maxNodeLabelsSize = size;
                        bestProp = prop;
                    }
                }
                // Example: selecting concept A, phrase has and concept B gives the chain A has B
                // with 3 labels, so 3 == 3 and it is added. Adding a fourth, unconnected node
                // keeps the longest at 3 against 4 selected, and the error message is shown
                // instead.
                if (nrSelectedNodes == maxNodeLabelsSize) {
                    sch.addUserSoupClaim(bestProp);
                } else {
                    JOptionPane.showMessageDialog(_cmapWnd.getContentPane(), _i18n
                            .getString("deriveClaimErrorMessage"), _i18n
                            .getString("deriveClaimErrorTitle"), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

    /**
     * Handles the Text Modified event and passes node text modifications on to the soup client
     * handler of the cmap.
     *
     * @param ctme the event to handle
     */
    public void handleCMapTextModifiedEvt(CMapEntityTextModifiedEvt ctme) {
        // Unlike the connection-added handlers, a null event throws here instead of returning.
        if (ctme == null) {
            throw new NullPointerException("SoupClientMod::handleCMapTextModifiedEvt: "
                    + "event is null");
        }

        ConceptMap cm = ctme._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
        SoupClientHandler sch = (SoupClientHandler) cm.getTrans(SOUP_CLIENT_HANDLER_KEY);

        if (sch == null) {
            return;
        }

        // Only concept and linking-phrase text changes reach the handler; other entity kinds are
        // ignored. The new text comes from the event, together with the node whose label changed.
        if (ctme instanceof CMapConceptTextModifiedEvt
                || ctme instanceof CMapLinkingPhraseTextModifiedEvt) {
            sch.handleCmapNodeTextModification((Node) ctme._ge.getEntityRef(), ctme._text);
        }
    }

    /**
     * Handles the CMapConnectionAddedEvt event.
     *
     * @param ccae the event to handle
     */
    public void handleCMapConnectionAddedEvt(CMapConnectionAddedEvt ccae) {
        // A null event or an unjoined map is ignored without a message.
        if (ccae == null) {
            return;
        }

        ConceptMap cm = ccae._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();

        SoupClientHandler sch = (SoupClientHandler) cm.getTrans(SOUP_CLIENT_HANDLER_KEY);

        if (sch == null) {
            return;
        }

        // The event carries the GraphicalConnection; its model Connection is what the handler
        // receives.
        sch.handleCmapConnectionAdded(((GraphicalConnection) ccae._ge).getConnectionRef());
    }

    /**
     * Handles the CMapVectorOfEntitiesAddedEvt event.
     *
     * @param cvoeae the event to handle
     */
    public void handleCMapVectorOfEntitiesAddedEvt(CMapVectorOfEntitiesAddedEvt cvoeae) {
        if (cvoeae == null) {
            return;
        }

        ConceptMap cm = cvoeae._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();

        SoupClientHandler sch = (SoupClientHandler) cm.getTrans(SOUP_CLIENT_HANDLER_KEY);

        if (sch == null) {
            return;
        }

        Vector addedEnts = cvoeae._vEntities;

        // A batch may mix nodes and connections; only connections are forwarded, one call each,
        // and added nodes produce no call.
        for (int i = 0; i < addedEnts.size(); i++) {
            if (addedEnts.get(i) instanceof GraphicalConnection) {
                sch.handleCmapConnectionAdded(((GraphicalConnection) addedEnts.get(i))
                        .getConnectionRef());
            }
        }
    }

    /**
     * Handles the CMapEntityDeletedEvt event.
     *
     * @param cede the event to handle
     */
    public void handleCMapEntityDeletedEvt(CMapEntityDeletedEvt cede) {
        // A null event throws, matching handleCMapTextModifiedEvt.
        if (cede == null) {
            throw new NullPointerException("evt");
        }

        ConceptMap cm = cede._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
        SoupClientHandler sch = (SoupClientHandler) cm.getTrans(SOUP_CLIENT_HANDLER_KEY);

        if (sch == null) {
            return;
        }

        // Dispatch is on the event subclass: concept and phrase deletions go to
        // handleCmapNodeDeleted, connections to handleCmapConnectionDeleted. A deletion event of
        // any other subclass is ignored.
        if (cede instanceof CMapConceptDeletedEvt) {
            sch.handleCmapNodeDeleted(((GraphicalConcept) cede._ge).getConceptRef());
        } else if (cede instanceof CMapLinkingPhraseDeletedEvt) {
            sch.handleCmapNodeDeleted(((GraphicalLinkingPhrase) cede._ge).getLinkingPhraseRef());
        } else if (cede instanceof CMapConnectionDeletedEvt) {
            sch.handleCmapConnectionDeleted(((GraphicalConnection) cede._ge).getConnectionRef());
        } else if (cede instanceof CMapVectorOfEntitiesDeletedEvt) {
            // A batch deletion applies the same per-type rules element by element; elements of
            // other kinds are skipped.
            Vector ents = ((CMapVectorOfEntitiesDeletedEvt) cede)._vEntities;

            for (int i = 0; i < ents.size(); i++) {
                GraphicalEntity ge = (GraphicalEntity) ents.get(i);
                if (ge instanceof GraphicalConcept) {
                    sch.handleCmapNodeDeleted(((GraphicalConcept) ge).getConceptRef());
                } else if (ge instanceof GraphicalLinkingPhrase) {
                    sch.handleCmapNodeDeleted(((GraphicalLinkingPhrase) ge).getLinkingPhraseRef());
                } else if (ge instanceof GraphicalConnection) {
                    sch.handleCmapConnectionDeleted(((GraphicalConnection) ge).getConnectionRef());
                }
            }
        }
    }

    /**
     * Builds a dropped SoupClaim into the map at the drop point. What is built depends on the
     * entity under the pointer: empty map space, a concept, or a linking phrase; any other target
     * adds nothing. Each failure is printed and the rest of the drop is abandoned.
     */
    public void handleCMapDroppedObjectEvt(CMapDroppedObjectEvt cdoe) {
        Transferable t = cdoe._dtde.getTransferable();

        if (t.isDataFlavorSupported(TransferableSoupClaim._soupClaimFlavor)
                || t.isDataFlavorSupported(TransferableSoupClaim._transferableSoupClaimFlavor)) {
            try {
                Object obj = t.getTransferData(TransferableSoupClaim._soupClaimFlavor);
                SoupClaim sc = (SoupClaim) obj;
                CMapComponent cmc = cdoe._cmc;
                int x = cdoe._dtde.getLocation().x;
                int y = cdoe._dtde.getLocation().y;
                // Vertical gap between successive created nodes, in the units of the drop
                // location.
                int ySpace = 60;
                GraphicalEntity ge = cmc.getEntityAt(new Point(x, y));

                // On empty map space the chain starts fresh: with labels A, has, B dropped at
                // (100, 200), A goes to y 200, has to 260 and B to 320, connected in that order.
                if (ge instanceof GraphicalConceptMap) {
                    //Add proposition to cmap at proposition start point.
                    addSoupClaimToCmap(sc, null, cmc, x, y, 0, ySpace);
                } else if (ge instanceof GraphicalConcept) {
                    GraphicalConcept startGC = (GraphicalConcept) ge;
                    Concept startC = startGC.getConceptRef();
                    String nextCStr = (String) sc.getProposition().getNodeLabels().elementAt(0);

                    // If the concept already bears the claim's first label, case ignored, it
                    // stands in for that label: nodeIndex 1 starts at the second label and
                    // connects from this concept.
                    if (startC.getLabel().equalsIgnoreCase(nextCStr)) {
                        addSoupClaimToCmap(sc, startGC, cmc, x, y, 1, ySpace);
                    } else {
                        //Add linking phrase and connection to concept.
                        LinkingPhrase lp = new LinkingPhrase(getDefaultLinkingPhraseText());
                        // Otherwise a linking phrase with default text goes one gap below the drop
                        // point, connected from the concept, and the whole claim hangs off it
                        // starting two gaps below.
                        GraphicalLinkingPhrase gLP = new GraphicalLinkingPhrase(lp);
                        gLP.setX(x);
                        gLP.setY(y + ySpace);
                        Connection conn = new Connection(startC, lp);
                        GraphicalConnection gConn = new GraphicalConnection(conn);
                        gConn.setFirstGraphicalNodeRef(startGC);
                        gConn.setSecondGraphicalNodeRef(gLP);

                        CMapAddLinkingPhraseEvt calpe1 = new CMapAddLinkingPhraseEvt(this);
                        calpe1._ge = gLP;
                        calpe1._cmapComp = cmc;
                        CMapAddConnectionEvt cacse1 = new CMapAddConnectionEvt(this);
                        cacse1._ge = gConn;
                        cacse1._cmapComp = cmc;

                        // The phrase is posted before the connection that refers to it, so the
                        // connection's second node is already in the map.
                        _core.postModuleEvt(calpe1);
                        _core.postModuleEvt(cacse1);

                        //Add claim in cmap.
                        addSoupClaimToCmap(sc, gLP, cmc, x, y + (2 * ySpace), 0, ySpace);
                    }
                } else if (ge instanceof GraphicalLinkingPhrase) {
                    // Dropped on a linking phrase, the claim's first concept goes one gap below
                    // the drop point and is connected from that phrase.
                    addSoupClaimToCmap(sc, (GraphicalLinkingPhrase) ge, cmc, x, y + ySpace, 0,
                            ySpace);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch (InvalidParameterXcp ipxe) {
                ipxe.printStackTrace();
            } catch (core.exception.InvalidParameterXcp ipxe) {
                ipxe.printStackTrace();
            } catch (EvtHandlersFailedXcp ehfe) {
                ehfe.printStackTrace();
            }
        }
    }

    /**
     * Creates nodes for the claim's labels from nodeIndex on, alternating concept and linking
     * phrase, and connects each to the one before, posting one add event per node and per
     * connection. The node for label i goes to y + i * ySpace, so nodeIndex 1 puts the first new
     * node one gap below y. Failures are printed and stop the loop, leaving the nodes already
     * posted in place.
     */
    public void addSoupClaimToCmap(SoupClaim sc, GraphicalNode startGN, CMapComponent cmc, int x,
            int y, int nodeIndex, int ySpace) {
        if (sc == null)
            throw new NullPointerException("sc");
        if (cmc == null)
            throw new NullPointerException("cmc");

        try {
            // LP_STATE means a concept comes next and C_STATE means a linking phrase comes next.
            final int LP_STATE = 0;
            final int C_STATE = 1;
            int state = LP_STATE;
            // A starting concept must be followed by a phrase; a null start or a starting phrase
            // leads with a concept.
            if (startGN instanceof GraphicalConcept) {
                state = C_STATE;
            }
            ExtVector nodeStrings = sc.getProposition().getNodeLabels();
            GraphicalNode prevGN = startGN;
            for (int i = nodeIndex; i < nodeStrings.size(); i++) {
                Node node;
                GraphicalNode gn;
                if (state == LP_STATE) {
                    node = new Concept((String) nodeStrings.elementAt(i));
                    gn = new GraphicalConcept((Concept) node);
                    gn.setX(x);
                    gn.setY(y + i * ySpace);
                    CMapAddConceptEvt cace1 = new CMapAddConceptEvt(this);
                    cace1._ge = gn;
                    cace1._cmapComp = cmc;
                    _core.postModuleEvt(cace1);
                    state = C_STATE;
                } else {
                    node = new LinkingPhrase((String) nodeStrings.elementAt(i));
                    gn = new GraphicalLinkingPhrase((LinkingPhrase) node);
                    gn.setX(x);
                    gn.setY(y + i * ySpace);
                    CMapAddLinkingPhraseEvt calpe1 = new CMapAddLinkingPhraseEvt(this);
                    calpe1._ge = gn;
                    calpe1._cmapComp = cmc;
                    _core.postModuleEvt(calpe1);
                    state = LP_STATE;
                }

                // With no start node the first created node has nothing to connect to; from the
                // second label on prevGN is always set.
                if (prevGN != null) {
                    // The connection runs from the previous node to the new one and is posted
                    // after both node events.
                    Connection conn = new Connection(prevGN.getNodeRef(), node);
                    GraphicalConnection gConn = new GraphicalConnection(conn);
                    gConn.setFirstGraphicalNodeRef(prevGN);
                    gConn.setSecondGraphicalNodeRef(gn);
                    CMapAddConnectionEvt cacse1 = new CMapAddConnectionEvt(this);
                    cacse1._ge = gConn;
                    cacse1._cmapComp = cmc;
                    _core.postModuleEvt(cacse1);
                }
                prevGN = gn;
            }
        } catch (InvalidParameterXcp ipxe) {
            ipxe.printStackTrace();
        } catch (core.exception.InvalidParameterXcp ipxe) {
            ipxe.printStackTrace();
        } catch (EvtHandlersFailedXcp ehfe) {
            ehfe.printStackTrace();
        }
    }

    /**
     * Looks up the default linking-phrase text in the CMapEditMod bundle; if the lookup throws,
     * the fixed text "????" is returned instead.
     */
    private String getDefaultLinkingPhraseText() {
        String lp = "????";
        try {
            I18N lpI18n = new I18N("nlk/cmap/encodings/CMapEditMod");
            lp = lpI18n.getString("Default_New_LinkingPhrase_Text");
        } catch (Exception e) {
        }
        return lp;
    }

    /**
     * Handles the MenuItemChosenEvt event of a popup menu.
     *
     * @param mice the event to handle
     */
    public void handlePublishMenuItemEvt(MenuItemChosenEvt mice) {
        if (mice == null) {
            throw new NullPointerException("e");
        }

        // The popup must have been opened on a SoupClientPanel; the panel then publishes its own
        // current selection. Any other container or component is ignored.
        if (!(mice.menuContainer instanceof CorePopup)) {
            return;
        }

        CorePopup corePopup = (CorePopup) mice.menuContainer;
        Component c = corePopup.getPopupComponent();

        if (!(c instanceof SoupClientPanel)) {
            return;
        }

        ((SoupClientPanel) c).publishSelectedUserClaims();
    }

    /**
     * Handles the MenuItemChosenEvt event of a popup menu.
     *
     * @param mice the event to handle
     */
    public void handleUnpublishMenuItemEvt(MenuItemChosenEvt mice) {
        if (mice == null) {
            throw new NullPointerException("e");
        }

        // Same container and component checks as handlePublishMenuItemEvt; the panel unpublishes
        // its selected claim.
        if (!(mice.menuContainer instanceof CorePopup)) {
            return;
        }

        CorePopup corePopup = (CorePopup) mice.menuContainer;
        Component c = corePopup.getPopupComponent();
        if (!(c instanceof SoupClientPanel)) {
            return;
        }

        ((SoupClientPanel) c).unpublishSelectedUserClaim();
    }

    /**
     * Handles the MenuItemChosenEvt event of a popup menu.
     *
     * @param mice the event to handle
     */
    public void handleDeleteMenuItemEvt(MenuItemChosenEvt mice) {
        if (mice == null) {
            throw new NullPointerException("e");
        }

        // Same checks as above; the panel deletes its selected user claim.
        if (!(mice.menuContainer instanceof CorePopup)) {
            return;
        }

        CorePopup corePopup = (CorePopup) mice.menuContainer;
        Component c = corePopup.getPopupComponent();
        if (!(c instanceof SoupClientPanel)) {
            return;
        }

        ((SoupClientPanel) c).deleteSelectedUserClaim();
    }

    /**
     * Handles the MenuItemChosenEvt event of a popup menu.
     *
     * @param mice the event to handle
     */
    public void handleViewClaimOwnersMenuItemEvt(MenuItemChosenEvt mice) {
        if (mice == null) {
            throw new NullPointerException("e");
        }

        // Same checks as above; the panel shows the owners of its selected soup claim.
        if (!(mice.menuContainer instanceof CorePopup)) {
            return;
        }

        CorePopup corePopup = (CorePopup) mice.menuContainer;
        Component c = corePopup.getPopupComponent();
        if (!(c instanceof SoupClientPanel)) {
            return;
        }

        ((SoupClientPanel) c).viewClaimOwnersOfSelectedSoupClaim();
    }

    /**
     * Handles the MenuItemChosenEvt event of a popup menu.
     *
     * @param mice the event to handle
     */
    public void handleAddDTMenuItemEvt(MenuItemChosenEvt mice) {
        if (mice == null) {
            throw new NullPointerException("e");
        }

        // Same checks as above; the panel adds a discussion thread to its selected soup claim.
        if (!(mice.menuContainer instanceof CorePopup)) {
            return;
        }

        CorePopup corePopup = (CorePopup) mice.menuContainer;
        Component c = corePopup.getPopupComponent();
        if (!(c instanceof SoupClientPanel)) {
            return;
        }

        ((SoupClientPanel) c).addDTtoSelectedSoupClaim();
    }

    /**
     * Handles the MenuItemChosenEvt event of a popup menu.
     *
     * @param mice the event to handle
     */
    public void handleRefreshMenuItemEvt(MenuItemChosenEvt mice) {
        if (mice == null) {
            throw new NullPointerException("e");
        }

        // Same checks as above; the panel refreshes its soup claims.
        if (!(mice.menuContainer instanceof CorePopup)) {
            return;
        }

        CorePopup corePopup = (CorePopup) mice.menuContainer;
        Component c = corePopup.getPopupComponent();
        if (!(c instanceof SoupClientPanel)) {
            return;
        }

        ((SoupClientPanel) c).refreshSoupClaims();
    }

    /**
     * Handles the MenuItemChosenEvt event of a popup menu.
     *
     * @param mice the event to handle
     */
    public void handleOnOffMenuItemEvt(MenuItemChosenEvt mice) {
        if (mice == null) {
            throw new NullPointerException("e");
        }

        // Both the connect and disconnect items arrive here; the panel's handleOnOffAction decides
        // what to do.
        if (!(mice.menuContainer instanceof CorePopup)) {
            return;
        }

        CorePopup corePopup = (CorePopup) mice.menuContainer;
        Component c = corePopup.getPopupComponent();
        if (!(c instanceof SoupClientPanel)) {
            return;
        }

        ((SoupClientPanel) c).handleOnOffAction();
    }

    //---------------------------------------------------------------------------------------
    // Begin Module Specific Methods.
    //---------------------------------------------------------------------------------------

    /**
     * Attempts to join a copied cmap to the soup.
     *
     * @param sch the SoupClientHandler associated with this cmap.
     * @param cmapResId the resource id of the saved copy of the cmap.
     */
    public void joinCopiedCmap(SoupClientHandler sch, ObjectId cmapResId) throws GenericXcp {
        // Joins the map under a new resource id while keeping its claims. A disconnected client
        // sends nothing and keeps its stored id; the caller's null checks are the only validation.
        if (sch == null)
            throw new NullPointerException("clientHandler");
        if (cmapResId == null)
            throw new NullPointerException("cmapResId");

        SoupClient sc = sch.getSoupClient();

        if (sc.isConnectedToSoup()) {
            System.out.println("SoupClientMod::joinCopiedCmap: about to join copied cmap");
            SoupLocationInfo soupLocationInfo = sc.getSoupLocationInfo();
            SoupModification sm = new SoupModification();
            // The request carries the current published claims together with the new id.
            sm.setJoinCopiedCmapModification(sc.getPublishedUserClaims());

            SoupServiceEvt sse = new SoupServiceEvt(new SoupServiceRepEvt(this), this,
                    soupLocationInfo.getServerId(), soupLocationInfo.getSoupResId(), sc
                            .getSoupUser(), cmapResId, sm, null);

            SoupServiceRepEvt repEvt = sendRequestToService(sse, sch);
            SoupModificationConfirmation smc = repEvt.getDefaultModificationConfirmation();
            if (smc._exception != null) {
                throw smc._exception;
            }

            System.out.println("SoupClientMod::joinCopiedCmap: successfully joined copied cmap");
            // The stored id changes only after the soup confirms; any exception above leaves the
            // old id in place.
            sc.setCmapResId(cmapResId);

            sch.markCmapModified();
        }
    }

    /**
     * Attempts to rollback this cmap from the soup.
     *
     * @param serverId the server id of the unsaved cmap.
     * @param folderId the folder id of the unsaved cmap.
     * @param cmapResId the resource id of the unsaved cmap.
     * @param sch the SoupClientHandler associated with the unsaved cmap.
     */
    public void rollbackSoupFromUnsavedCmap(ObjectId serverId, ObjectId folderId,
            ObjectId cmapResId, SoupClientHandler sch) {
        // Reads the SoupClient part last saved for cmapResId and resends its published claims,
        // undoing soup changes made in the unsaved session. sch is only used for disconnect
        // handling, and every failure is logged and swallowed.
        if (serverId == null)
            throw new NullPointerException("serverId");
        if (folderId == null)
            throw new NullPointerException("projectId");
        if (cmapResId == null)
            throw new NullPointerException("cmapResId");

        try {
            System.out.println("SoupClientMod::rollbackSoupFromUnsavedCmap: "
                    + "about to rollback soup");

            // The stored soup part is fetched with fixed guest credentials.
            GetResourceReaderEvt evt = new GetResourceReaderEvt(this, serverId, folderId,
                    cmapResId, SOUP_CLIENT_PART, "guest", "guest", null);

            EventSynchronizer synchronizer = new EventSynchronizer(_core, this);
            synchronizer.reset();
            synchronizer.addEventToPost(evt);
            synchronizer.addExpectedReplyEvent(new GetResourceReaderRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1);
            synchronizer.go(0, 17);

            GetResourceReaderRepEvt resourceRepEvt = (GetResourceReaderRepEvt) synchronizer
                    .getReplyEvent();
            ResourceReader rr = resourceRepEvt._resourceReader;

            // An exception in the reply is only printed; if the reader is also null the rollback
            // is skipped.
            if (resourceRepEvt._exception != null) {
                resourceRepEvt._exception.printStackTrace();
            }

            if (rr != null) {
                System.out.println("SoupClientMod::rollbackSoupFromUnsavedCmap: "
                        + "resource reader not null");
                SoupClient sc = (SoupClient) rr.readObject();
                // Forced to connected because adjustPublishedClaims sends nothing for a
                // disconnected client, and the saved copy may have been stored in that state.
                sc.setConnectedToSoup(true);
                System.out.println("SoupClientMod::rollbackSoupFromUnsavedCmap: "
                        + "rolling back soup");
                adjustPublishedClaims(sc, sch, cmapResId);
            } else {
                System.out.println("SoupClientMod::rollbackSoupFromUnsavedCmap: "
                        + "resource reader null");
            }
        } catch (Exception e) {
            System.out.println("SoupClientMod::rollbackSoupFromUnsavedCmap: "
                    + "rollback failed");
            e.printStackTrace();
        }
    }

    /**
     * Adjusts all published claims associated with the given SoupClient.
     *
     * @param soupClient the SoupClient who's published claims are being adjusted.
     * @param sch the SoupClientHandler for the connection being used.
     * @param cmapResId the resource id of the cmap.
     */
    public void adjustPublishedClaims(SoupClient soupClient, SoupClientHandler sch,
            ObjectId cmapResId) throws GenericXcp {
        // Resends soupClient's published claims under cmapResId. sch is passed through only so a
        // lost connection can disconnect it.
        if (soupClient == null) {
            throw new NullPointerException("client");
        }

        if (sch == null) {
            throw new NullPointerException("clientHandler");
        }

        if (cmapResId == null) {
            throw new NullPointerException("cmapResId");
        }

        // A disconnected client sends nothing and the call returns normally.
        if (soupClient.isConnectedToSoup()) {
            SoupLocationInfo soupLocationInfo = soupClient.getSoupLocationInfo();
            SoupModification sm = new SoupModification();
            sm.setAdjustPublishedClaimsModification(soupClient.getPublishedUserClaims());

            SoupServiceEvt sse = new SoupServiceEvt(new SoupServiceRepEvt(this), this,
                    soupLocationInfo.getServerId(), soupLocationInfo.getSoupResId(), soupClient
                            .getSoupUser(), cmapResId, sm, null);

            SoupServiceRepEvt repEvt = sendRequestToService(sse, sch);
            SoupModificationConfirmation smc = repEvt.getDefaultModificationConfirmation();
            if (smc._exception != null) {
                throw smc._exception;
            }
        }
    }

    /**
     * Posts one SoupServiceEvt and waits for its single SoupServiceRepEvt, turning failures into
     * GenericXcp. An InvalidParameterXcp becomes SoupXcp 28; no reply, or a null one, becomes 29.
     * A SoupXcp of code 22 or 23 from the reply disconnects sch and becomes 33; other SoupXcps
     * pass through unchanged.
     */
    protected SoupServiceRepEvt sendRequestToService(SoupServiceEvt sse, SoupClientHandler sch)
            throws GenericXcp {

        try {
            EventSynchronizer synchronizer = new EventSynchronizer(_core, this);
            synchronizer.reset();
            synchronizer.addEventToPost(sse);
            synchronizer.addExpectedReplyEvent(new SoupServiceRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1);
            synchronizer.go(0, 17);

            SoupServiceRepEvt repEvt = (SoupServiceRepEvt) synchronizer.getReplyEvent();

            if (repEvt == null) {
                // Thrown inside the try, so it goes through the SoupXcp catch below and leaves
                // unchanged with code 29.
                throw new SoupXcp(29);
            }

            if (repEvt._exception != null) {
                // A SoupXcp here is caught below; any other GenericXcp type propagates directly.
                throw repEvt._exception;
            }

            return repEvt;
        } catch (core.exception.InvalidParameterXcp ipx) {
            throw new SoupXcp(28, ipx);
        } catch (NoReplyEvtXcp nrex) {
            throw new SoupXcp(29, nrex);
        } catch (SoupXcp ex) {
            if (ex.getCode() == 22 || ex.getCode() == 23) {
                //Soup connection is no longer alive.
                handleFailedToRetrieveSoupXcp(sch);
                throw new SoupXcp(33, ex);
            } else {
                throw ex;
            }
        }
    }

    /**
     * sch is null during join, when no handler exists yet; otherwise the handler is disconnected
     * with false as argument.
     */
    private void handleFailedToRetrieveSoupXcp(SoupClientHandler sch) {
        if (sch == null) {
            return;
        }

        //Disconnect from the soup.
        sch.disconnectFromSoup(false);
    }

    /**
     * Builds the soup side panel for the window, labelled with the soup's resource name from a
     * blocking GetResourceInfoEvt. Lookup, image and duplicate-button errors are logged and leave
     * the window without the panel.
     */
    private void addSoupClientPanelToCmapSide(CMapWnd cmapWnd, ConceptMap cm,
            SoupClientHandler sch, boolean showSoupPanel) {
        if (cmapWnd == null)
            throw new NullPointerException("cmapWnd");
        if (cm == null)
            throw new NullPointerException("cmap");
        if (sch == null)
            throw new NullPointerException("clientHandler");

        try {
            SoupLocationInfo soupLocInfo = sch.getSoupClient().getSoupLocationInfo();
            GetResourceInfoEvt rie = new GetResourceInfoEvt(this, soupLocInfo.getServerId(),
                    soupLocInfo.getFolderId(), soupLocInfo.getSoupResId(), "guest", "guest", null);

            EventSynchronizer synchronizer = new EventSynchronizer(_core, this);
            synchronizer.reset();
            synchronizer.addEventToPost(rie);
            synchronizer.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1);
            synchronizer.go(0, 17);

            GetResourceInfoRepEvt irr = (GetResourceInfoRepEvt) synchronizer.getReplyEvent();
            ResourceInfo ri = irr._resourceInfo;
            String buttonName;

            if (ri == null) {
                System.out.println("SoupClientMod::addSoupClientPanelToCmapSide: "
                        + "Error - soup resource info received is null");
                if (irr._exception != null) {
                    irr._exception.printStackTrace();
                }
                // With no resource info the label is a space followed by the localized suffix.
                buttonName = "";
            } else {
                buttonName = ri.getResourceName();
            }

            ImageIcon normal = ImageLoader.getImageAsImageIcon(this, "soups_normal.gif");
            ImageIcon rollover = ImageLoader.getImageAsImageIcon(this, "soups_rollover.gif");
            ImageIcon mousedown = ImageLoader.getImageAsImageIcon(this, "soups_open.gif");

            SoupClientPanel scp = new SoupClientPanel(_core, cmapWnd, sch);
            SoupSidePanel ssp = new SoupSidePanel();
            ssp.addComponent(scp);
            CMapSidePanel cmsp = cmapWnd.getSidePanel();
            // SIDE_BUTTON_TYPE identifies the button for the expand call below and for
            // removeSoupClientPanelFromCmapSide; SOUP_CMAP_SIDE_ORDER_VAL is passed as its order
            // value.
            cmsp.addSidePanelButton(normal, rollover, mousedown, buttonName + " "
                    + _i18n.getString("knowledgeSoup"), SIDE_BUTTON_TYPE, ssp, this,
                    SOUP_CMAP_SIDE_ORDER_VAL);
            if (showSoupPanel) {
                cmsp.getSidePanelButton(SIDE_BUTTON_TYPE).expandParentSidePanel();
            }
        } catch (core.exception.InvalidParameterXcp ipxcp) {
            System.out.println("SoupClientMod::addSoupClientPanelToCmapSide: "
                    + "Error - invalid parameter retrieving soup resource info");
            ipxcp.printStackTrace();
        } catch (NoReplyEvtXcp nreX) {
            System.out.println("SoupClientMod::addSoupClientPanelToCmapSide: "
                    + "Error - no reply received retrieving soup resource info");
            nreX.printStackTrace();
        } catch (DuplicateElementXcp dex) {
            System.out.println("SoupClientMod::addSoupClientPanelToCmapSide: "
                    + "Error - duplicate side panel name");
            dex.printStackTrace();
        } catch (ImageNotFoundXcp infx) {
            infx.printStackTrace();
        }
    }

    /**
     * Unregisters every SoupClientDisplay found among the direct children of the soup side panel,
     * then removes the button. Without a button nothing is unregistered and the method returns.
     */
    private void removeSoupClientPanelFromCmapSide(CMapWnd cmapWnd, SoupClientHandler sch) {
        if (cmapWnd == null)
            throw new NullPointerException("cmapWnd");
        if (sch == null)
            throw new NullPointerException("clientHandler");

        CMapSidePanel cmsp = cmapWnd.getSidePanel();
        CMapSidePanelButton csp = cmsp.getSidePanelButton(SIDE_BUTTON_TYPE);

        if (csp == null) {
            return;
        }

        SoupSidePanel ssp = (SoupSidePanel) csp.getSideButtonComponent();
        Component[] comps = ssp.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            if (comp instanceof SoupClientDisplay) {
                SoupClientDisplay scd = (SoupClientDisplay) comp;
                sch.unregisterSoupClientDisplay(scd);
            }
        }

        cmsp.removeSidePanelButton(SIDE_BUTTON_TYPE);
    }

    /**
     * Fills a SoupResultListener with soups found by a ranked query, then adds soups on servers
     * that reported a new soup in the last ten minutes.
     */
    private class GetSoupResourceSearchResultsThread implements Runnable {
        ConceptMap _cmap = null;
        /**
         * Replaced in the constructor by the query built in updateQuery.
         */
        String newQuery = QUERY_STRING;
        private SoupResultListener _srl;

        /**
         * Description Of The Constructor
         *
         * @param srl The listener receiving the search results.
         * @param cm The cmap whose server and project are used in the query.
         */
        public GetSoupResourceSearchResultsThread(SoupResultListener srl, ConceptMap cm) {
            if (srl == null)
                throw new NullPointerException("srl");
            if (cm == null)
                throw new NullPointerException("cm");

            _srl = srl;
            _cmap = cm;

            updateQuery();
        }

        /**
         * Builds the query string from the server and project of the cmap.
         */
        private void updateQuery() {
            ResourceInfo ri = _cmap.getResourceInfoRef();
            ObjectId serId = ri.getCachedServerId();
            ObjectId pId = ri.getCachedProjectId();

            // Each ':' in the server id becomes '_' before the id enters the query text.
            String sid = serId.toString().replaceAll(":", "_");
            String pid = pId.toString();

            // Three alternatives ranked by boost: soups on this map's server and in its project
            // (^8), then on its server (^4), then any soup.
            newQuery = "((soup:x AND sid:" + sid + " AND pid:" + pid + ")^8 OR "
                    + "(soup:x AND sid:" + sid + ")^4 OR " + "(soup:x))";

            CMQueryParser qp = new CMQueryParser();

            qp.parse(newQuery);

            System.out.println("Done.");
        }

        /**
         * Method implemented from the Runnable interface. It is run when the thread.start method
         * has been called on the thread that holds the instance of this object.
         */
        public void run() {
            try {
                Thread.sleep(100);
                System.out
                        .println("SoupClientMod::GetSoupResourceSearchResultsThread: starting search for soups");
                // The listener's progress bar runs from here until both the general query and the
                // per-server searches below have finished.
                _srl.startSearchingForSoupsProgressBar();
                // Run the actual Query.
                CMQuery.submitAll(newQuery, new Vector(), null, false, true, _srl);

                long now = System.currentTimeMillis();
                // ttl is 60 * 1000 * 10 = 600000 ms, ten minutes: a soup created at time t is
                // searched for until t + 600000, and after that its entry is removed.
                long ttl = 60 * 1000 * 10;
                Vector servIds = new Vector();

                Enumeration ids = _soupCreationTimes.keys();
                while (ids.hasMoreElements()) {
                    ObjectId id = (ObjectId) ids.nextElement();
                    // Expired entries are removed during this scan, so the cache keeps only recent
                    // creations.
                    if (((Long) _soupCreationTimes.get(id)).longValue() + ttl > now) {
                        servIds.add(id.toString());
                    } else {
                        _soupCreationTimes.remove(id);
                    }
                }

                if (servIds.size() > 0) {
                    for (int i = 0; i < servIds.size(); i++) {
                        Vector results = new Vector();
                        // Each recent server is searched directly with the same query, and its
                        // results go to the listener as one batch per server.
                        CMQuery.searchServer((String) servIds.elementAt(i), newQuery, results);
                        _srl.addResult(results);
                    }
                }

                _srl.stopSearchingForSoupsProgressBar();
                System.out
                        .println("SoupClientMod::GetSoupResourceSearchResultsThread: finished search for soups");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the connections whose two end nodes are both selected. If the first selected element
     * is null or the map itself, the result is empty at once. Example: selecting A, has and B with
     * A→has and has→B returns both connections; leaving B unselected returns only A→has.
     */
    public Vector getSelectedNodeConnections(Enumeration selectedEntities, ConceptMap cmap) {
        if (selectedEntities == null) {
            throw new NullPointerException("selectedEntities");
        }

        if (cmap == null) {
            throw new NullPointerException("cmap");
        }

        Vector selectedNodes = new Vector();
        boolean firstItem = true;
        while (selectedEntities.hasMoreElements()) {
            Object o = selectedEntities.nextElement();

            if (firstItem) {
                if (o == null || o instanceof GraphicalConceptMap) {
                    return new Vector();
                }

                firstItem = false;
            }

            if (o instanceof GraphicalNode) {
                selectedNodes.add(((GraphicalNode) o).getNodeRef());
            }
        }

        // All connections of the map are scanned; only those with both ends among the selected
        // nodes are kept.
        Enumeration selectedConnections = cmap.getConnectionRefs();
        Vector conns = new Vector();

        while (selectedConnections.hasMoreElements()) {
            Connection conn = (Connection) selectedConnections.nextElement();
            Node n1 = conn.getFirstNodeRef();
            Node n2 = conn.getSecondNodeRef();

            if (selectedNodes.contains(n1) && selectedNodes.contains(n2)) {
                conns.add(conn);
            }
        }

        return conns;
    }

    /**
     * Derive all possible propositions of any length found in the given connections.
     *
     * @param conns the connections to derive propositions from.
     * @return A vector containing the derived SoupPropositions.
     */
    public Vector deriveAllPropositions(Vector conns) {
        Vector fullProps = new Vector();

        // Every connection leaving a concept starts a chain search. Example: with A→r1, r1→B, B→r2
        // and r2→C, the start A→r1 yields A r1 B and A r1 B r2 C, and the start B→r2 yields B r2
        // C.
        for (int i = 0; i < conns.size(); i++) {
            Connection conn = (Connection) conns.get(i);

            if (!(conn.getFirstNodeRef() instanceof Concept)) {
                continue;
            }

            //Start recursive search for proposition chains.
            Vector start = new Vector();
            start.add(conn);
            tryToCreateFullProposition(start, conn.getSecondNodeRef(), conns, fullProps);
        }

        return fullProps;
    }

    /**
     * Depth-first extension of the chain in start: each connection not yet in it and leaving the
     * current end node is appended, recorded when the count is even, recursed into, and removed
     * after the recursion. The contains check keeps a connection from appearing twice in one
     * chain, which ends the search on cycles.
     */
    private void tryToCreateFullProposition(Vector start, Node end, Vector conns, Vector fullProps) {
        if (start == null) {
            throw new NullPointerException("start");
        }

        if (end == null) {
            throw new NullPointerException("end");
        }

        if (conns == null) {
            throw new NullPointerException("conns");
        }

        if (fullProps == null) {
            throw new NullPointerException("fullProps");
        }

        for (int i = 0; i < conns.size(); i++) {
            Connection conn = (Connection) conns.get(i);

            if (!start.contains(conn) && end.equals(conn.getFirstNodeRef())) {
                start.add(conn);

                // Even counts give odd node counts: 2 connections span concept, phrase and node, 4
                // span five nodes.
                if (start.size() % 2 == 0) {
                    //Proposition chain found.
                    try {
                        fullProps.addElement(new SoupProposition(start));
                    } catch (InvalidParameterXcp ipx) {
                        System.err.println("SoupClientMod::tryToCreateFullProposition: "
                                + ipx.toString());
                        ipx.printStackTrace();
                        continue;
                    }
                }

                tryToCreateFullProposition(start, conn.getSecondNodeRef(), conns, fullProps);
                start.remove(start.size() - 1);
            }
        }
    }

    /**
     * Derive proposition triplets form the given connections.
     *
     * @param connections the connections to derive triplets from.
     * @return A vector containing the derived SoupPropositions.
     */
    public Vector derivePropositionTriplets(Vector connections) {
        Vector derivedClaims = new Vector();

        // A null vector yields an empty result instead of an exception.
        if (connections == null) {
            System.out.println("SoupClientMod::deriveUserClaims: error "
                    + "connection enumeration is null");
            return derivedClaims;
        }

        // Pairs each connection leaving a concept with every other connection leaving its second
        // node, one triplet per pair. Example: A→has, has→B and has→C give A has B and A has C;
        // longer chains are not followed.
        for (int i = 0; i < connections.size(); i++) {
            Connection startConn = (Connection) connections.get(i);
            if (startConn.getFirstNodeRef() instanceof Concept) {
                Node n = startConn.getSecondNodeRef();
                for (int j = 0; j < connections.size(); j++) {
                    if (i == j) {
                        continue;
                    }
                    Connection searchConn = (Connection) connections.get(j);
                    // i == j is skipped above, so a connection is never paired with itself.
                    if (n.equals(searchConn.getFirstNodeRef())) {
                        try {
                            derivedClaims.addElement(new SoupProposition(startConn, searchConn));
                        } catch (InvalidParameterXcp ipx) {
                            System.out.println("SoupClientMod::deriveUserClaims: "
                                    + "Error creating proposition");
                        }
                    }
                }
            }
        }

        return derivedClaims;
    }

    /**
     * Attempts to obtain the cmap lock.
     *
     * @return True if the lock has has been obtained. False otherwise.
     */
    private boolean obtainCmapLock(CMapComponent cmapComp) {
        return true;
    }

    /**
     * Gives the thread classes access to Core; null before initialize.
     */
    public Core getCore() {
        return _core;
    }

    private Core _core;

    private CMapSettings _cmapSettings;

    private I18N _i18n;

    /**
     * Remote soup server id mapped to the creation time of its latest soup. handleSoupCreatedEvt
     * writes it and the search threads read and prune it; Hashtable's synchronized methods serve
     * both.
     */
    private Hashtable _soupCreationTimes = new Hashtable();

    /**
     * Period passed to startGetSoupModificationHistoryTimer after a join or a reopen.
     */
    public static final int GET_SOUP_MODIFICATION_HISTORY_TIMER_PERIOD = 30000;

    /**
     * Button type used to add, expand and remove the soup side-panel button.
     */
    private static final String SIDE_BUTTON_TYPE = "SoupClientButton";

    /**
     * Registrant name given with both part registrations in initCompleted.
     */
    private static final String SOUP_CLIENT_REGISTRANT = "soup_client_registrant";

    /**
     * Key of the transient SoupClientHandler on each joined ConceptMap; its presence is the joined
     * test in every handler.
     */
    private static final String SOUP_CLIENT_HANDLER_KEY = "soup_client_handler";

    /**
     * Part name under which the SoupClient is stored with the map, registered for reading and used
     * by readData, getData and rollbackSoupFromUnsavedCmap.
     */
    private static final String SOUP_CLIENT_PART = "soup_client_part";

    /**
     * Key and value of the marker that removeSoupClient sets and getData checks.
     */
    public static final String DELETE_SOUP_CLIENT_PART_KEY = "delete_soup_client_part";

    /**
     * Initial capacity of the part vectors, which hold one part at most.
     */
    private static final int PART_VECTOR_SIZE = 1;

    /**
     * Initial query text, replaced per map by updateQuery.
     */
    private static final String QUERY_STRING = "soup:x";

    /**
     * MIME type of the maps this module registers to read and write parts for.
     */
    private static final String CMAP_MIME_TYPE_STR = "x-cmap/x-storable";

    /**
     * MIME type the soup part is written with.
     */
    private static final String SOUP_MIME_TYPE_STR = "x-soup/x-storable";

    /**
     * Window type whose menus and events this module registers for.
     */
    private static final String CMAP_WND = "CMapWnd";

    /**
     * Menu paths that also serve as item ids in registrations and vote calls; all four items share
     * the Collaboration menu.
     */
    private static final String JOIN_MENU_ITEM = "Collaboration/JoinCmapToSoup";

    private static final String WITHDRAW_MENU_ITEM = "Collaboration/WithdrawCmapFromSoup";

    private static final String DERIVE_ALL_MENU_ITEM = "Collaboration/DeriveAllClaims";

    private static final String DERIVE_MENU_ITEM = "Collaboration/DeriveClaim";

    /**
     * Numbers passed with the window menu items' MenuItemParams.
     */
    private static final int JOIN_MENU_ITEM_VAL = 500;

    private static final int WITHDRAW_MENU_ITEM_VAL = 550;

    private static final int DERIVE_ALL_MENU_ITEM_VAL = 600;

    private static final int DERIVE_MENU_ITEM_VAL = 650;

    /**
     * Order value given with the soup side-panel button.
     */
    private static final int SOUP_CMAP_SIDE_ORDER_VAL = 2000;

}
