/*
 * Runs as a background thread that drains the workshop's save queue and writes each affected
 * concept map back once. Each queued resource link is traced through its group's node to its
 * concept map. canSaveMap keeps the map being collected in _actualCmap and signals a save only
 * when a link from a different map arrives, so consecutive links of one map cause a single save.
 * When the queue ends, the last map seen is saved, the saved names are printed, and
 * setEndSavingMaps releases the thread in waitForSaverToFinish.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.util.EventSynchronizer;

import edu.uwf.utils.logger.LogAdmin;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Node;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.cmap.CMapWnd;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;

public class MapSaver extends  Thread{
    
    protected LinksWorkShop _linksWorkshop;
    private boolean _end;
    private ConceptMap _actualCmap;
    private LinkValidatorMod _mod;
    private Core _core;
    public MapSaver(LinksWorkShop wopkShop, LinkValidatorMod mod, Core core)
    {
        super();
        _linksWorkshop= wopkShop;
        _actualCmap= null;
        _core= core;
        _mod= mod;
        setName("LinkValMapSaver");
    }
    public void run(){	
	Object[] values;
	ConceptMap cmap= null;
	Vector mapsSaved= new Vector();
	// _end is refreshed after each dequeued link or null reply; endGettingMaps turns true once the
	// end flag is set and the queue is empty.
	while(!_end){
	    ResourceLink rLink= _linksWorkshop.getMapsToSave();
	    if(rLink != null){
	    	LogAdmin.println("Saver waiting for a map to save",1);
		Node conceptNode= rLink.getResourceGroupRef().getNodeRef();
		if (conceptNode == null){
		    // a link whose group has no node names no map to load or save: it is skipped
		    continue;
                        }
                        cmap= conceptNode.getConceptMapRef();
						
			String mapName= cmap.getResourceInfoRef().getResourceName();
			LogAdmin.println("Saver checking the map "+mapName+" to save it",1);
			// Example: links from maps A, A, B. The first A becomes _actualCmap, the second A
			// changes nothing, and B triggers saving A before B takes its place; B is saved after
			// the loop.
			if(canSaveMap(cmap))
			{	
                    			ResourceInfo resourceInfo= _actualCmap.getResourceInfoRef();
					LogAdmin.println("Saver saving the map "+mapName,1);
					if(saveMap(_actualCmap))
					{
						LogAdmin.println("Saver saved successfully the map" + mapName,1); 
						_linksWorkshop.setActualSavingMap(resourceInfo.getResourceName());
						mapsSaved.add(resourceInfo.getResourceName());
					}
					_actualCmap= cmap;
				}
				values= null;
			}
			_end= _linksWorkshop.endGettingMaps();
		}
				
				
	
		// cmap is the map of the last link processed, which the loop itself has not saved.
		if(cmap != null){
			if(saveMap(cmap)){ 
	    			ResourceInfo resourceInfo= cmap.getResourceInfoRef();
				_linksWorkshop.setActualSavingMap(resourceInfo.getResourceName());
				mapsSaved.add(resourceInfo.getResourceName());
			}
	    }
	    
	    System.out.println("###############  %%%%%%%%%%%%%%%%%%%%%%%%%% Maps saved %%%%%%%%%%%%%%%%%%%% ##################");
	    
	    for(int i=0; i < mapsSaved.size() ; i++){
		System.out.println("Map: "+mapsSaved.get(i));
	    }
	    _linksWorkshop.setEndSavingMaps();
	}
	protected boolean canSaveMap(ConceptMap cmap){
		int concepts= 0; 
		boolean ret= false; 
		if(_actualCmap == null){
			_actualCmap= cmap;
		}
		else{
			if(!cmap.getId().toString().equals(_actualCmap.getId().toString())){
				ret= true;
			}               
		}
		return ret;
    	}
    protected boolean saveMap(ConceptMap map)
    {
	    // Removing the map first frees a slot in the workshop's capped table of referenced maps
	    // and wakes a fixer waiting there.
	    _linksWorkshop.removeReferencedConceptMap(map.getResourceInfoRef().getResourceId());
               
                try {
                    Enumeration enumCMapWndInstances= null;
                    ResourceInfo resourceInfo= map.getResourceInfoRef();
                    try{
                        enumCMapWndInstances= _core.getAllWndInstances("CMapWnd");
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                    CMapWnd cmapInstance= null;
                    //searching in the opened instances
                    while(enumCMapWndInstances.hasMoreElements()){                   
                        cmapInstance= (CMapWnd) enumCMapWndInstances.nextElement();
                        ResourceInfo openedResInfo= ((cmapInstance.getCMapComponentInFocus()).getGraphicalConceptMapRef()).getConceptMapRef().getResourceInfoRef();
                        if(openedResInfo != null && openedResInfo.getResourceId().equals(resourceInfo.getResourceId()))
                        { 
                            // if map is opened, mark it to be saved
                            openedResInfo.putTrans("MAP_MODIFIED", new Integer(1));                                                           
                            // Returning false leaves an open map to its window, so it is not
                            // listed as saved here.
                            return false;                     
                        }                
                        cmapInstance= null; 
                    }
                    SaveResourceEvt saveEvt = new SaveResourceEvt(_mod,
                                                                  resourceInfo.getCachedServerId(), resourceInfo.getCachedProjectId(),
                                                                  resourceInfo,
                                                                  "guest", "guest", // username,password
                                                                  map, null);
                    
                    
                    EventSynchronizer sync = new EventSynchronizer(_core, _mod);
                    sync.reset();
                    sync.addEventToPost(saveEvt);
                    SaveResourceRepEvt saveRepEvt= new SaveResourceRepEvt();
                    sync.addExpectedReplyEvent(saveRepEvt);
                    // One SaveResourceRepEvt reply is awaited; a non-null exception in that reply
                    // marks the save as failed.
                    sync.setNrExpectedReplies(1); // expecting 1 reply
                    sync.setTimeout(-1);
                    sync.go(0L, 17);
                    
                    saveRepEvt = (SaveResourceRepEvt) sync.getReplyEvent();
                    if (saveRepEvt._exception != null){
                        saveRepEvt._exception.printStackTrace();
                        return false;
                    }                    
                                        
                    resourceInfo= null;
                    saveEvt= null;
                    sync= null;                    
                    enumCMapWndInstances= null;
                    return true;
                } 
                catch (Exception e){
                    e.printStackTrace();  
                    return false;
                }
    }
        
    
	
    
}
