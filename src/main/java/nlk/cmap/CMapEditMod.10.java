package nlk.cmap;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.graphics.CoreGraphicsUtils;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;
import nlk.base.Concept;
import nlk.base.ExtIcon;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionCtrlPtEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRemoveConnectionCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRepaintEntityEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSelectAllConceptsEvt;
import nlk.event.cmap.CMapSelectAllConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectAllLinkingPhrasesEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Module that handles editing of concept maps by posting concept map events to the core.
 */
public class CMapEditMod implements Module {

    public CMapEditPreferencesPanel _epp = null;
    protected Core _core;
    protected Module _thisMod = this;
    protected CMapComponent _currentCMC = null;
    /**
     * Edit mode; values used here are 0, 1, 13, 14 and 15. 13 is set only while the background is
     * being repositioned.
     */
    protected int _EditMode = 0;
    protected Point _lastMousePos = null;
    protected GraphicalEntity _currentGe = null;
    protected int _ctrlPt;
    /**
     * Last cursor type set on a component; -1 means none set yet.
     */
    protected int _lastCursor = -1;
    /**
     * Action id shared between the start and the accept of a background reposition.
     */
    protected ObjectId _actionId = null;
    protected boolean _bResourceLinksVisible = false;
    protected I18N _i18N;

    /**
     * Nested class for Events launched on separate thread.
     */
    static public class EvtThread extends Thread {
        /**
         * Event handed to the run() of an anonymous subclass.
         */
        protected BaseEvt _evt;

        public EvtThread(BaseEvt evt) {
            _evt = evt;
        }
    }          
          
    /**
     * Handles menu item events from popup menus and concept map windows.
     *
     * @param evt Generic menu item event.
     * @see core.event.MenuItemEvt
     */
    public void hndlPopupMenuItemEvts(MenuItemEvt evt) {
        
        BaseEvt newEvt = null;
        CMapComponent cmc;
        CoreWnd coreWnd; 
        // Only popups and concept map windows are handled; items from any other container are
        // ignored.
        if (evt.menuContainer instanceof CorePopup) {
            CorePopup corePopup = (CorePopup) evt.menuContainer;
            cmc = (CMapComponent) corePopup.getPopupComponent();
            coreWnd = corePopup.getComponentsWindow();
        }
        else if (evt.menuContainer instanceof CMapComponentWndInterface){
            coreWnd = (CoreWnd) evt.menuContainer;
            cmc = ((CMapComponentWndInterface) coreWnd).getCMapComponentInFocus();
        }
        else {
            return;
        }

        GraphicalEntity ge;
        // With no recorded mouse position, cp stays at the map origin (0,0).
        Point cp = new Point();
        if (_lastMousePos != null) {
            cp = cmc.ComponentToMap(_lastMousePos);
        }

        CMapEvt reply = null;
        
        // An open resource-group links popup is hidden before any item is handled, and edit modes
        // 14 and 15 drop back to 0.
        if (null != cmc.getResourceGroupLinksPopup()) {
            reply = new CMapHideResourceLinksEvt(_thisMod);
            reply._cmapComp = cmc;
            try {
                _core.postModuleEvt(reply);
            }
            catch (Exception e3) {
                e3.printStackTrace();
            }
            if (_EditMode == 15
                    || _EditMode == 14)
                _EditMode = 0;
        }

        if (evt.menuSpec.equalsIgnoreCase("Delete")) {
            System.out.println("***>>>hndlPopupMIE: " + evt.menuSpec);
            CMapEvt evt2 = null;
            if (_currentGe instanceof GraphicalResourceGroup) {
                evt2 = new CMapDeleteResourceGroupEvt(_thisMod);
                ((CMapDeleteResourceGroupEvt) evt2)._ge = _currentGe;
            } else if (_currentGe instanceof GraphicalResourceLink) {
                GraphicalResourceLink glr = ((GraphicalResourceLink) _currentGe);
                // A link that is the last one in its group deletes the whole group rather than
                // leaving an empty group. A link with no group reference is deleted alone.
                if (glr.getGraphicalResourceGroupRef() != null &&
                        glr.getGraphicalResourceGroupRef().getResourceGroupRef().getAllResourceLinksCount()
                 <= 1) {
                    evt2 = new CMapDeleteResourceGroupEvt(_thisMod);
                    ((CMapDeleteResourceGroupEvt) evt2)._ge = glr.getGraphicalResourceGroupRef();
                } else {
                    evt2 = new CMapDeleteResourceLinkEvt(_thisMod);
                    ((CMapDeleteResourceLinkEvt) evt2)._ge = _currentGe;
                }
            } else
                evt2 = new CMapDeleteSelectedEntitiesEvt(_thisMod);

            if (evt2 != null)
                try {
                    evt2._cmapComp = cmc;
                    _core.postModuleEvt(evt2);
                }
                 catch (Exception e2) {
                    System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                    e2.printStackTrace();
                }
            
        } else if (evt.menuSpec.equalsIgnoreCase("CtrlPtAdd")) {
            // Only the first selected connection is edited; with no connection selected the item
            // does nothing.
            Enumeration e = cmc.getSelectedGraphicalEntitys();
            Object f = null;
            boolean bFound = false;
            while (e.hasMoreElements()) {
                f = e.nextElement();
                if (f instanceof GraphicalConnection) {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) {
                return;
            }
            GraphicalConnection gcon = (GraphicalConnection) f;
            ObjectId actionId = new ObjectId();

            StyleSheet bitfm = gcon.getStyleSheet();
            int bitfmask = 1;

            // A missing or non-Integer style falls back to 1; the exception is swallowed on
            // purpose.
            try {
                bitfmask = ((Integer) bitfm.get("nlk.base.graphicalconnection.line.style")).intValue();
            } catch (Exception eee) {
            }

            Point2D ipt = null;
            Vector tmpv = gcon.getAllCtrlPts(cmc.getDrawingContext(), null);
            Point2D ppt = null;
            // The local point list is trimmed to match each posted removal, so the segment search
            // below works on the trimmed shape. Style 1 keeps 2 points (index 1 is dropped
            // repeatedly), style 2 keeps 3 and style 3 keeps 4 (index 3 is dropped repeatedly).
            // Other styles are left untouched.
            switch (bitfmask) {
                case 1:
                    while (tmpv.size() > 2) {
                        tmpv.remove((Point2D) tmpv.elementAt(1));
                        // Every removal carries the same actionId as the later add and style
                        // change, so all of them belong to one action.
                        newEvt = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._cmapComp = cmc;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ctrlPt = 1;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ge = gcon;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._actionId = actionId;

                        try {
                            _core.postModuleEvt(newEvt);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                    break;

                case 2:
                    while (tmpv.size() > 3) {
                        tmpv.remove((Point2D) tmpv.elementAt(3));
                        newEvt = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._cmapComp = cmc;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ctrlPt = 2;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ge = gcon;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._actionId = actionId;

                        try {
                            _core.postModuleEvt(newEvt);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                    break;

                case 3:
                    while (tmpv.size() > 4) {
                        tmpv.remove((Point2D) tmpv.elementAt(3));
                        newEvt = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._cmapComp = cmc;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ctrlPt = 3;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ge = gcon;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._actionId = actionId;

                        try {
                            _core.postModuleEvt(newEvt);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            } 

            // Picks the insert index. The first segment whose 10-unit bounding polygon contains cp
            // wins at once. Otherwise the end point nearest cp wins, and on ties the earlier index
            // is kept. For points (0,0),(100,0),(200,0) and cp (180,40), with no polygon
            // containing cp, the distances are 89.4 to index 1 and 44.7 to index 2, so the index
            // is 2. If every point is 9999.99 or farther away, the index stays 1.
            double dist = 9999.99;
            int nodeStartIndex = 1;
            ppt = null;
            ipt = null;
            // The list must hold at least one point; element 0 is the segment start.
            ppt = (Point2D) tmpv.elementAt(0);
            for (int i = 1; i < tmpv.size(); i++) {
                ipt = (Point2D) tmpv.elementAt(i);
                if (CoreGraphicsUtils.getBoundingPolygon(ppt, ipt, 10.0).contains(cp)) {
                    nodeStartIndex = i;
                    break;
                } else {
                    double ddd = CoreGraphicsUtils.distance(ipt, cp);
                    if (ddd < dist) {
                        dist = ddd;
                        nodeStartIndex = i;
                    }
                }
                ppt = ipt;
            } 

            newEvt = new CMapAddConnectionCtrlPtEvt(_thisMod);
            ((CMapAddConnectionCtrlPtEvt) newEvt)._cmapComp = cmc;
            ((CMapAddConnectionCtrlPtEvt) newEvt)._ctrlPt = nodeStartIndex;
            ((CMapAddConnectionCtrlPtEvt) newEvt)._ge = gcon;
            ((CMapAddConnectionCtrlPtEvt) newEvt)._x = cp.x;
            ((CMapAddConnectionCtrlPtEvt) newEvt)._y = cp.y;
            ((CMapAddConnectionCtrlPtEvt) newEvt)._actionId = actionId;

            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e3) {
                e3.printStackTrace();
            }

            StyleSheet styl = null;
            // After the insert the line style moves from 1 to 4, 2 to 3 and 3 to 5. Other styles
            // keep their value and no style event is posted.
            switch (bitfmask) {
                case 1:
                    styl = new StyleSheet();
                    styl.put("nlk.base.graphicalconnection.line.style", new Integer(4));
                    break;

                case 2:
                    styl = new StyleSheet();
                    styl.put("nlk.base.graphicalconnection.line.style", new Integer(3));
                    break;

                case 3:
                    styl = new StyleSheet();
                    styl.put("nlk.base.graphicalconnection.line.style", new Integer(5));
                    break;

                default:
                    break;
            } 
 
            if (styl != null) {
                CMapAddStylesEvt evtt = new CMapAddStylesEvt(_thisMod);

                evtt._cmapComp = cmc;
                evtt._ge = gcon;
                evtt._styles = styl;
                evtt._actionId = actionId;

                try {
                    _core.postModuleEvt(evtt);
                } catch (Exception x) {
                    x.printStackTrace();
                }
            } 

        } else if (evt.menuSpec.equalsIgnoreCase("CtrlPtRemove")) {
            Enumeration e = cmc.getSelectedGraphicalEntitys();
            Object f = null;
            boolean bFound = false;
            while (e.hasMoreElements()) {
                f = e.nextElement();
                if (f instanceof GraphicalConnection) {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) {
                return;
            }

            GraphicalConnection gcon = (GraphicalConnection) f; 
            ObjectId actionId = new ObjectId();

            StyleSheet bitfm = gcon.getStyleSheet();
            int bitfmask = 1;

            try {
                bitfmask = ((Integer) bitfm.get("nlk.base.graphicalconnection.line.style")).intValue();
            } catch (Exception eee) {
            }

            StyleSheet styl = null;
            int nodeIndexToRemove = 0;
            int nc = 0;
            double distTo = 9999.9;
            Enumeration ctrlPtRefs = gcon.getControlPointRefs(); 
            // Styles 1 to 3 never remove a point, they only change the style: 2 becomes 1, 3
            // becomes 2 and 1 stays as is. Any other style removes the control point nearest cp.
            switch (bitfmask) {
                case 1:
                    break;

                case 2:
                    styl = new StyleSheet();
                    styl.put("nlk.base.graphicalconnection.line.style", new Integer(1));
                    break;

                case 3:
                    styl = new StyleSheet();
                    styl.put("nlk.base.graphicalconnection.line.style", new Integer(2));
                    break;

                default:
                    // The index is 1-based in enumeration order. For points at distances 30, 12
                    // and 50 from cp, the index is 2.
                    while (ctrlPtRefs.hasMoreElements()) {
                        nc++;
                        ExtPoint cpt = (ExtPoint) ctrlPtRefs.nextElement();
                        double a = CoreGraphicsUtils.distance(cpt, cp);
                        if (a < distTo) {
                            nodeIndexToRemove = nc;
                            distTo = a;
                        }
                    }
                    break;
            } 
        
            // 0 means no point was chosen, either because the style is 1 to 3 or because the
            // connection has no control points.
            if (nodeIndexToRemove != 0) {
                newEvt = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
                ((CMapRemoveConnectionCtrlPtEvt) newEvt)._cmapComp = cmc;
                ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ctrlPt = nodeIndexToRemove;
                ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ge = gcon;
                ((CMapRemoveConnectionCtrlPtEvt) newEvt)._actionId = actionId;

                try {
                    _core.postModuleEvt(newEvt);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
             
            if (styl != null) {
                CMapAddStylesEvt evtt = new CMapAddStylesEvt(_thisMod);

                evtt._cmapComp = cmc;
                evtt._ge = gcon;
                evtt._styles = styl;
                evtt._actionId = actionId;

                try {
                    _core.postModuleEvt(evtt);
                } catch (Exception x) {
                    x.printStackTrace();
                }
            } 

        } else if (evt.menuSpec.equalsIgnoreCase("Cut")) {
 
            ObjectId actionId = new ObjectId();
            CMapEvt evtt = null;
            // A resource group or link is copied on its own; anything else copies the current
            // selection.
            if (_currentGe instanceof GraphicalResourceGroup) {
                evtt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt) evtt)._ge = _currentGe;
            }
            else if (_currentGe instanceof GraphicalResourceLink) {
                evtt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt) evtt)._ge = _currentGe;
            }
            else
                evtt = new CMapCopySelectedEvt(_thisMod);
    
            if (evtt != null)
                try {
                    evtt._actionId = actionId;
                    evtt._cmapComp = cmc;
                    _core.postModuleEvt(evtt);
                }
                catch (Exception e3) {
                    System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                    e3.printStackTrace();
                }

            // Delete uses the same rules as the Delete item and shares actionId with the copy
            // above, so cut is one action made of copy then delete.
            evtt = null;
            if (_currentGe instanceof GraphicalResourceGroup) {
                evtt = new CMapDeleteResourceGroupEvt(_thisMod);
                ((CMapDeleteResourceGroupEvt) evtt)._ge = _currentGe;
            }
            else if (_currentGe instanceof GraphicalResourceLink) {
                GraphicalResourceLink glr = ((GraphicalResourceLink) _currentGe);
                if (glr.getGraphicalResourceGroupRef() != null &&
                        glr.getGraphicalResourceGroupRef().getResourceGroupRef().getAllResourceLinksCount()
                 <= 1) {
                    evtt = new CMapDeleteResourceGroupEvt(_thisMod);
                    ((CMapDeleteResourceGroupEvt) evtt)._ge = glr.getGraphicalResourceGroupRef();
                } else {
                    evtt = new CMapDeleteResourceLinkEvt(_thisMod);
                    ((CMapDeleteResourceLinkEvt) evtt)._ge = _currentGe;
                }
            }
            else
                evtt = new CMapDeleteSelectedEntitiesEvt(_thisMod);

            if (evtt != null)
                try {
                    evtt._actionId = actionId;
                    evtt._cmapComp = cmc;
                    _core.postModuleEvt(evtt);
                }
                 catch (Exception e2) {
                    System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                    e2.printStackTrace();
            
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Copy")) {
 
            // Unlike Cut, Copy sets no actionId.
            CMapEvt evtt = null;
            if (_currentGe instanceof GraphicalResourceGroup) {
                evtt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt) evtt)._ge = _currentGe;
            }
            else if (_currentGe instanceof GraphicalResourceLink) {
                evtt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt) evtt)._ge = _currentGe;
            }
            else
                evtt = new CMapCopySelectedEvt(_thisMod);
    
            if (evtt != null)
                try {
                    evtt._cmapComp = cmc;
                    _core.postModuleEvt(evtt);
                }
                 catch (Exception e2) {
                    System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                    e2.printStackTrace();
            
                } 
            
        } else if (evt.menuSpec.equalsIgnoreCase("Paste")) {
            CMapEvt evtt = null;
            evtt = new CMapPasteFromClipboardEvt(_thisMod);

            evtt._cmapComp = cmc;
            try {
                _core.postModuleEvt(evtt);
            } catch (Exception e2) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e2.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Styles")) {
           editEntityStyles(cmc, coreWnd);
        } // Styles
        else if (evt.menuSpec.equalsIgnoreCase("Resources")) {
            // A resource group or link is resolved to its owning node. Any failure in that lookup
            // ends the handler silently.
            ge = null;
            if (_currentGe instanceof GraphicalNode)
                ge = (GraphicalNode) _currentGe;
            else if (_currentGe instanceof GraphicalResourceGroup) {
                try {
                    ge = ((GraphicalResourceGroup) _currentGe).getGraphicalNodeRef();
                } catch (Exception e5) {
                    return;
                }
            } else if (_currentGe instanceof GraphicalResourceLink) {
                try {
                    ge = ((GraphicalResourceLink) _currentGe).getGraphicalResourceGroupRef().getGraphicalNodeRef();
                } catch (Exception e5) {
                    return;
                }
            }
            editNodeResources(cmc, (GraphicalNode) ge);
 
        } else if (evt.menuSpec.equalsIgnoreCase("URL")) {
            ge = null;
            // Needs at least one selected entity and considers only the first one; entities of
            // other types end the handler.
            Object f = cmc.getSelectedGraphicalEntitys().nextElement();
            if (f instanceof GraphicalNode)
                ge = (GraphicalNode) f;
            else if (f instanceof GraphicalResourceGroup) {
                try {
                    ge = ((GraphicalResourceGroup) f).getGraphicalNodeRef();
                } catch (Exception e5) {
                    return;
                }
            } else if (f instanceof GraphicalResourceLink) {
                try {
                    ge = ((GraphicalResourceLink) f).getGraphicalResourceGroupRef().getGraphicalNodeRef();
                } catch (Exception e5) {
                    return;
                }
            }
            else
                return;

            CMapAddURLEvt addURLEvt = new CMapAddURLEvt(_thisMod, "", (GraphicalNode) ge, cmc);

            // The URL dialog runs on its own thread, so this handler returns without waiting for
            // it.
            Thread dlgt = new EvtThread(addURLEvt) {
                public void run() {
                    try {
                        handleCMapAddURLEvt(_evt);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            dlgt.start();
            
 
        } else if (evt.menuSpec.equalsIgnoreCase("NewConcept")) {
            Concept concept = null;
            
            concept = new Concept(_i18N.getString("Default_New_Concept_Text"));

            // Create new GraphicalConcept
            GraphicalConcept gCon = new GraphicalConcept(concept);
            StyleSheet aStyleSheet = new StyleSheet();

            // Get latest changes and named styleSheet
            StyleSheet latestChangeStyles = null;
            StyleSheet namedStyles = null;

            // With the latest-changes preference off, or if the lookup fails, the default
            // preference style sheet is used. A failure also leaves namedStyles null.
            try {
                if (_epp._bUseLatestChanges)
                    latestChangeStyles = cmc.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
                namedStyles = cmc.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();

            } catch (Exception exc) {
            }

            if (latestChangeStyles == null)
                latestChangeStyles = CMapEditPreferencesPanel._defaultStyleSheet;

            // Only concept keys are copied from the chosen source, and only those with non-null
            // values.
            Enumeration e = latestChangeStyles.getAllKeysStartingWith("nlk.base.GraphicalConcept.");
            String key = null;
            Object o = null;

            while (e.hasMoreElements()) {
                key = (String) e.nextElement();
                o = latestChangeStyles.get(key);
                if (o != null)
                    aStyleSheet.put(key, o);
            }

            // Drop the concept styles the named style sheet defines, then use it as parent
            if (namedStyles != null) {
                e = namedStyles.getAllKeysStartingWith("nlk.base.GraphicalConcept.");
                while (e.hasMoreElements()) {
                    key = (String) e.nextElement();
                    aStyleSheet.remove((String) key);
                }

                aStyleSheet.setParent(namedStyles);
            }

            gCon.setStyleSheet(aStyleSheet);

            try {
                // This uses _currentCMC and _lastMousePos, not cmc. Any failure is logged and the
                // concept is added without setX/setY.
                Point mapPt = _currentCMC.ComponentToMap(_lastMousePos);
                Rectangle r = gCon.getBounds(_currentCMC.getDrawingContext());
                double rwid = 1.0 * r.width;
                double rhi = 1.0 * r.height;
                // Keeps the concept from crossing the left or top edge. With width 80 and a click
                // at x=30, 30-40 is below 0, so x becomes 40.
                gCon.setX(mapPt.x - (rwid / 2.0) < 0 ? r.width / 2 : mapPt.x);
                gCon.setY(mapPt.y - (rhi / 2.0) < 0 ? r.height / 2 : mapPt.y);
            } catch (Exception ex) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                ex.printStackTrace();
            }
 
            ObjectId actionId = new ObjectId();
            // Add, deselect all, select and start text edit share one actionId and are posted in
            // this order, so the new concept ends up alone in the selection and in text edit.
            newEvt = new CMapAddConceptEvt(_thisMod);
            ((CMapAddConceptEvt) newEvt)._actionId = actionId;
            ((CMapAddConceptEvt) newEvt)._ge = gCon;
            ((CMapAddConceptEvt) newEvt)._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e2) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e2.printStackTrace();
            }
            newEvt = new CMapDeselectAllEntitiesEvt(_thisMod);
            ((CMapDeselectAllEntitiesEvt) newEvt)._actionId = actionId;
            ((CMapDeselectAllEntitiesEvt) newEvt)._ge = gCon;
            ((CMapDeselectAllEntitiesEvt) newEvt)._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e4) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e4.printStackTrace();
            }

            newEvt = new CMapSelectConceptEvt(_thisMod);
            ((CMapSelectConceptEvt) newEvt)._actionId = actionId;
            ((CMapSelectConceptEvt) newEvt)._ge = gCon;
            ((CMapSelectConceptEvt) newEvt)._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e5) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e5.printStackTrace();
            }

            newEvt = new CMapStartTextEditNodeEvt(_thisMod);
            ((CMapStartTextEditNodeEvt) newEvt)._actionId = actionId;
            ((CMapStartTextEditNodeEvt) newEvt)._ge = gCon;
            ((CMapStartTextEditNodeEvt) newEvt)._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e6) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e6.printStackTrace();
            }

            changeCaseMenuEnableCheck(((CMapStartTextEditNodeEvt) newEvt)._cmapComp.getContainingCoreWnd());

            // Records the new concept as the entity being edited, with edit mode 1.
            _currentGe = gCon;
            _EditMode = 1;
 
        } else if (evt.menuSpec.equalsIgnoreCase("SelectConcepts")) {

            newEvt = new CMapSelectAllConceptsEvt(_thisMod);
            ((CMapSelectAllConceptsEvt) newEvt)._cmapComp = cmc;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e54) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e54.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("SelectLinkingPhrases")) {

            newEvt = new CMapSelectAllLinkingPhrasesEvt(_thisMod);
            ((CMapSelectAllLinkingPhrasesEvt) newEvt)._cmapComp = cmc;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e55) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e55.printStackTrace();
            }
 
        } else if (evt.menuSpec.equalsIgnoreCase("SelectConnections")) {
 
            newEvt = new CMapSelectAllConnectionsEvt(_thisMod);
            ((CMapSelectAllConnectionsEvt) newEvt)._cmapComp = cmc;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e51) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e51.printStackTrace();
            }

        } else if (evt.menuSpec.equalsIgnoreCase("SelectAll")) {
 
            newEvt = new CMapSelectAllEntitiesEvt(_thisMod);
            ((CMapSelectAllEntitiesEvt) newEvt)._cmapComp = cmc;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e52) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e52.printStackTrace();
            }

        } else if (evt.menuSpec.equalsIgnoreCase("LassoSelection")) {
            boolean bIsLassoSelected = false;
            try {
                // The state is read under "LassoSelection" but written as "Edit/LassoSelection",
                // and only on a CMapWnd.
                bIsLassoSelected = evt.menuContainer.getMenuItemState(this, "LassoSelection");
        
                // Toggle the state of the lasso selection
                if (!bIsLassoSelected) {
                    if (coreWnd instanceof CMapWnd) {
                        coreWnd.setMenuItemState(this, "Edit/LassoSelection", true);
                    }
                } else {
                    if (coreWnd instanceof CMapWnd) {
                        coreWnd.setMenuItemState(this, "Edit/LassoSelection", false);
                    }
                }

            } catch (InvalidModuleXcp gg) {
                gg.printStackTrace();
            } catch (InvalidMenuItemXcp rr) {
                rr.printStackTrace();
            }
 
        } else if (evt.menuSpec.equalsIgnoreCase("AddBackground")
                || evt.menuSpec.equalsIgnoreCase("Format/Background/Add")
                || evt.menuSpec.equalsIgnoreCase("ChangeBackground")
                || evt.menuSpec.equalsIgnoreCase("Format/Background/Change")) {

            FolderFetcher ff = new FolderFetcher(_core, _thisMod);
            ResourceInfo cmapri = null;
            ViewEntry ve = null;
            cmapri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            // Find the folder of the cmap to start the dialog in
            try {
                // The dialog starts in the map's project folder. If that lookup fails, the local
                // folder is used when it is on the map's server. Otherwise the map's server is
                // asked for its place info.
                ResourceInfo w = ff.getResourceInfo(cmapri.getCachedServerId(), 
                                                    cmapri.getCachedProjectId(), cmapri.getCachedProjectId(),
                                                    "guess", "guess", null);
                ve = new ViewEntry(w);
            } catch (Exception ex) {
                ResourceInfo w = null; 
                try {
                    w = ff.getLocalInfo();
                    ObjectId a = w.getCachedServerId();
                    ObjectId b = cmapri.getCachedServerId();

                    // Servers are compared by the string form of their ids.
                    if (a.toString().equals(b.toString())) {
                        ve = new ViewEntry(w);
                    } else {
                        ServerInfo si = ServerList.getServerList().getServerInfo(cmapri.getCachedServerId());

                        GetPlaceInfoEvt evtt = new GetPlaceInfoEvt(_thisMod, si, "guess", "guess", null);
                        EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
                        sync.addEventToPost(evtt);
                        sync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
                        // Waits for exactly one reply with no timeout, so this thread blocks until
                        // the server answers.
                        sync.setNrExpectedReplies(1); 
                        sync.setTimeout(-1); 
                        sync.go(0L, 17); 
                        GetPlaceInfoRepEvt replyEvt = (GetPlaceInfoRepEvt) sync.getReplyEvent();
                        PlaceInfo pi = replyEvt._placeInfo;
                        ve = new ViewEntry(pi);
                    }
                } catch (Exception exx) {
                    exx.printStackTrace();
                    ve = null;
                }
            }

            // The dialog is shown again until a readable image is chosen. Cancelling, or any
            // result other than 1, leaves the map unchanged.
            while (true) {
                OpenDialog dlg = new OpenDialog(ff, 4, coreWnd, ve);
                dlg.setTitle(_i18N.getString("Choose_Background"));
                dlg.centerOnCoreWnd();
 
                if (dlg.showDlg() != 1)
                    return;

                ResourceInfo ri;
                ri = dlg.getSelectedItem();
                if (ri == null) {
                    CoreOptionPane.showMessage(coreWnd, 
                                              _i18N.getString(
                                                  "ErrorMsg_Background_Selection_ResInfo_Null_Title"),
                                              _i18N.getString(
                                                     "ErrorMsg_Background_Selection_ResInfo_Null_Message"),
                                              0);
                    System.out.println(">>> CMEM - Background Selection ri = null");
                    continue;    // Start over
                }
  
                ExtIcon image = getImage(ri);
                // Images Java cannot decode are rejected here and the user chooses again.
                if (image == null || image.isImageSupportedByJava() == false) {
                    CoreOptionPane.showMessage(coreWnd, 
                                              _i18N.getString(
                                                  "ErrorMsg_Background_Selection_Image_Null_Title"),
                                              _i18N.getString(
                                                  "ErrorMsg_Background_Selection_Image_Null_Message"),
                                              0);
                    System.out.println(">>> CMEM - Background Selection image = null");
                    continue;    // Start over
                }
  
                ObjectId actionId = new ObjectId();
                Integer oldDrawMode = (Integer) cmc.getGraphicalConceptMapRef().getStyleSheet().get(
                        "nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
                CMapAddStylesEvt csea = new CMapAddStylesEvt(_thisMod);
                csea._cmapComp = cmc;
                csea._actionId = actionId;
                csea._ge = cmc.getGraphicalConceptMapRef();
                csea._styles = new StyleSheet();

                csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap", image);
                Integer oldx1 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                        ).get("nlk.base.graphicalconceptmap.background.bitmap.x1");
                int x1 = (oldx1 != null ? oldx1.intValue() : 0);
                Integer oldy1 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                        ).get("nlk.base.graphicalconceptmap.background.bitmap.y1");
                int y1 = (oldy1 != null ? oldy1.intValue() : 0);
                // x2/y2 are the existing top-left corner plus the image size; an unset corner
                // counts as 0. With x1=10 and a width of 300, x2 is 310.
                csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x1 + 
                        image.getIconWidth()));
                csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y1 + 
                        image.getIconHeight()));
                // The draw mode is set to 5 only when it is unset or 1; any other mode is kept.
                if (oldDrawMode == null || oldDrawMode.intValue() == 1) {
                    csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", new Integer(5));
                }

                try {
                    _core.postModuleEvt(csea);
                } catch (Exception e1234) {
                    System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                    e1234.printStackTrace();
                }

                break;    // complete
            } 

        } else if (evt.menuSpec.equalsIgnoreCase("RemoveBackground")
                || evt.menuSpec.equalsIgnoreCase("Format/Background/Remove")) {
            ObjectId actionId = new ObjectId();
            // The bitmap is removed and the draw mode reset to 1 under one actionId.
            CMapRemoveStylesEvt csea1 = new CMapRemoveStylesEvt(_thisMod);
            csea1._cmapComp = cmc;
            csea1._actionId = actionId;
            csea1._ge = cmc.getGraphicalConceptMapRef();
            csea1._styles = new StyleSheet();
            csea1._styles.put("nlk.base.graphicalconceptmap.background.bitmap", Boolean.FALSE.toString());
            try {
                _core.postModuleEvt(csea1);
            } catch (Exception x) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                x.printStackTrace();
            }
            CMapAddStylesEvt csea = new CMapAddStylesEvt(_thisMod);
            csea._cmapComp = cmc;
            csea._actionId = actionId;
            csea._ge = cmc.getGraphicalConceptMapRef();
            csea._styles = new StyleSheet();
            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", new Integer(1));
            try {
                _core.postModuleEvt(csea);
            } catch (Exception ee) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                ee.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("RepositionBackground")
                || evt.menuSpec.equalsIgnoreCase("Format/Background/Reposition")) {

            // A reposition still pending on another component is abandoned first. Its cursor and
            // arrow keys are restored, its latest undo entry is undone, and the edit state is
            // cleared.
            if (_currentCMC != null && _currentCMC != cmc) {
                // changing context
                _currentCMC.bRepositioningBackground = false;
                _currentCMC.setJScrollPaneArrowKeysEnabled(true);
                if (_lastCursor != Cursor.DEFAULT_CURSOR) {
                    _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    _lastCursor = Cursor.DEFAULT_CURSOR;
                }
                Vector dos = (Vector) _currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
                if (dos != null && dos.isEmpty() == false) {
                    handleUndoRedoLastAction(_currentCMC.getContainingCoreWnd(),
                            _currentCMC, dos, "Edit/Undo", "UNDO_ACTION");
                }
                _currentGe = null;
                _currentCMC = null;
                _EditMode = 0;
            }

            try {
                // All background items are voted off while repositioning; Accept or Cancel turns
                // them back on.
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Change", false);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", false);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            _currentCMC = cmc;
            _currentGe = cmc.getGraphicalConceptMapRef();
            _EditMode = 13;
            _currentCMC.bRepositioningBackground = true;
            _currentCMC.setJScrollPaneArrowKeysEnabled(false);
            // Cleared so the next mouse position is taken fresh for this reposition.
            _lastMousePos = null; 

            CMapAddStylesEvt csea = new CMapAddStylesEvt();
            csea._ge = _currentCMC.getGraphicalConceptMapRef();
            csea._cmapComp = _currentCMC;
            csea._bModifyDefault = false;
            // Kept in a field so Accept posts under the same action as the start of the
            // reposition.
            _actionId = new ObjectId();
            csea._actionId = _actionId;
            csea._styles = new StyleSheet();
            
            // Unset corners come from the current image bounds.
            Rectangle2D.Double bi = 
                _currentCMC.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMC.getDrawingContext());
            Integer oldx1 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.x1");
            int x1 = (oldx1 != null ? oldx1.intValue() : (int) bi.x);
            Integer oldy1 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.y1");
            int y1 = (oldy1 != null ? oldy1.intValue() : (int) bi.y);
            Integer oldx2 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.x2");
            int x2 = (oldx2 != null ? oldx2.intValue() : (int) (bi.x + bi.width));
            Integer oldy2 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.y2");
            int y2 = (oldy2 != null ? oldy2.intValue() : (int) (bi.y + bi.height));

            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
            // An x2 or y2 of -99999 is not written.
            if (x2 != -99999) {
                csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
            }
            if (y2 != -99999) {
                csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
            }
            try {
                _core.postModuleEvt(csea);
            } catch (Exception ee) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ee.printStackTrace();
            }

            CMapRepaintEntityEvt r1 = new CMapRepaintEntityEvt(this);
            r1._cmapComp = _currentCMC;
            r1._ge = _currentGe;
            try {
                _core.postModuleEvt(r1);
            } catch (Exception exx) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                exx.printStackTrace();
            }

        } else if (evt.menuSpec.equalsIgnoreCase("AcceptBGPosChanges")) {

            // Assumes a reposition was started; _currentCMC is used without a null check.
            _currentCMC.bRepositioningBackground = false;
            _currentCMC.setJScrollPaneArrowKeysEnabled(true);
            if (_lastCursor != Cursor.DEFAULT_CURSOR) {
                _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                _lastCursor = Cursor.DEFAULT_CURSOR;
            }
            try {
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
                // Add stays off, while Change, Reposition and Remove turn back on.
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CMapAddStylesEvt csea = new CMapAddStylesEvt();
            csea._ge = _currentCMC.getGraphicalConceptMapRef();
            csea._cmapComp = _currentCMC;
            csea._bModifyDefault = false;
            // Reuses the actionId from the start of the reposition.
            csea._actionId = _actionId;
            csea._styles = new StyleSheet();
            
            Integer oldx1 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.x1");
            int x1 = (oldx1 != null ? oldx1.intValue() : 0);
            Integer oldy1 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.y1");
            int y1 = (oldy1 != null ? oldy1.intValue() : 0);
            Integer oldx2 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.x2");
            // Unset corners default to 0,0 and 100,100.
            int x2 = (oldx2 != null ? oldx2.intValue() : 100);
            Integer oldy2 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.y2");
            int y2 = (oldy2 != null ? oldy2.intValue() : 100);

            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
            try {
                _core.postModuleEvt(csea);
            } catch (Exception ee) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ee.printStackTrace();
            }
            _currentGe = null;
            _currentCMC = null;
            _EditMode = 0;
        } else if (evt.menuSpec.equalsIgnoreCase("CancelBGPosChanges")) {
 
            _currentCMC.bRepositioningBackground = false;
            _currentCMC.setJScrollPaneArrowKeysEnabled(true);
            if (_lastCursor != Cursor.DEFAULT_CURSOR) {
                _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                _lastCursor = Cursor.DEFAULT_CURSOR;
            }
            try {
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cancelling undoes the latest undo entry on the map.
            Vector dos = (Vector) _currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
            if (dos != null && dos.isEmpty() == false) {
                handleUndoRedoLastAction(_currentCMC.getContainingCoreWnd(),
                        _currentCMC, dos, "Edit/Undo", "UNDO_ACTION");
            }
            _currentGe = null;
            _currentCMC = null;
            _EditMode = 0;

        } else if (evt.menuSpec.equalsIgnoreCase("ReverseConnections")) {
            Enumeration e2 = cmc.getSelectedGraphicalEntitys();
            ge = null;
            while (e2.hasMoreElements()) {
                Object o = e2.nextElement();
                // Reverses only the first selected connection or node.
                if (o instanceof GraphicalConnection || o instanceof GraphicalNode) {
                    ge = (GraphicalEntity) o;
                    break;
                }
            }
            if (ge != null) {
                newEvt = new CMapReverseConnectionDirectionEvt(this);
                ((CMapReverseConnectionDirectionEvt) newEvt)._cmapComp = cmc;
                ((CMapReverseConnectionDirectionEvt) newEvt)._ge = ge;
                try {
                    _core.postModuleEvt(newEvt);
                } catch (Exception xxx) {
                    xxx.printStackTrace();
                }
            }

        } else if (evt.menuSpec.equalsIgnoreCase("Tools/MergeNodes")
                || evt.menuSpec.equalsIgnoreCase("MergeNodes")) {

            Enumeration e2 = cmc.getSelectedGraphicalEntitys();
            ge = null;

            // Only the first selected entity is checked, and the map itself counts as no
            // selection.
            if (e2.hasMoreElements()) {
                ge = (GraphicalEntity) e2.nextElement();
                if (ge instanceof GraphicalConceptMap) {
                    ge = null;
                } 
            }
            // Nothing usable selected: select everything
            if (!e2.hasMoreElements() && ge == null) {
                try {
                    newEvt = new CMapSelectAllEntitiesEvt(this);
                    ((CMapSelectAllEntitiesEvt) newEvt)._cmapComp = cmc;
                    _core.postModuleEvt(newEvt);
                } catch (Exception xxx) {
                    xxx.printStackTrace();
                }
            }

            MergeDLG dlg = new MergeDLG(coreWnd, cmc);
            dlg.setVisible(true);
            // The dialog leaves one CMapMergeNodesEvt per merge in _vEvents; an empty list means
            // nothing to merge.
            if (!dlg._vEvents.isEmpty()) {
                Enumeration enum1 = dlg._vEvents.elements();
                CMapMergeNodesEvt cmae = null;
                CMapNodesMergedEvt cmme = new CMapNodesMergedEvt();
                while (enum1.hasMoreElements()) {
                    try {
                        cmae = (CMapMergeNodesEvt) enum1.nextElement();
                        // Each merge is posted synchronously and waits for one CMapNodesMergedEvt
                        // with no timeout, so merges run strictly one after another. A failing
                        // merge is logged and the loop goes on to the next.
                        EventSynchronizer lsync = new EventSynchronizer(_core, _thisMod);
                        lsync.addEventToPost(cmae);
                        lsync.addExpectedReplyEvent(cmme);
                        lsync.setNrExpectedReplies(1);
                        lsync.setTimeout(-1);
                        lsync.go(0L, 17);
                    }  catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        // Resource links shown during an edit are hidden once the item is handled. The flag is
        // cleared before the post, so a failed post does not retry.
        if (_bResourceLinksVisible && _currentGe != null && _currentCMC != null) {
            _bResourceLinksVisible = false;
            CMapHideResourceLinksEvt hideEvt = new CMapHideResourceLinksEvt();
            hideEvt._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(hideEvt);
            } catch (Exception ee) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ee.printStackTrace();
            }
        }
    }
  
}
