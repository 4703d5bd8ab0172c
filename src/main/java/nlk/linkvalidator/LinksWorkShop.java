/*
 * Acts as the shared hand-off point between the link validator's worker threads, with four FIFO
 * queues that carry work from one stage to the next: resources to validate, URLs to check, broken
 * links to fix, and resource links whose maps must be saved. Each queue is guarded by
 * synchronizing on the Vector itself. Consumers wait on it while it is empty and producers notify
 * after adding, and an end flag set by the producing stage lets a waiting consumer wake and
 * receive null. A table of referenced concept maps, capped at five, throttles the fixer until the
 * saver releases maps. Progress strings set under a separate lock let an observer wait for
 * changes, and counters of checked maps, broken links and saved maps feed the summary figures.
 */
package nlk.linkvalidator;

import edu.uwf.utils.logger.LogAdmin;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;

/* the LinksWorkShop class is a place to store resources to check for validation, also where
 to store resources to fix, is thread safe. (point to point communication)
*/

public class LinksWorkShop{


	public LinksWorkShop(LinkValidatorMod mod)
	{
		super();
		_mod= mod;
		_resourcesToValidate= new Vector();
		_endPuttingResourcesToValidate= false;
		// Holds concept maps keyed by resource id while they wait to be saved; its entry count is
		// tracked separately in _referencedMaps.
		_cmapsReferences= new Hashtable(15);
		_resourcesToFix= new Vector();
		_endPuttingResourcesToFix= false;
		_resourceLinkToSave= new Vector();
		_endPuttingMaps= false;
		_urlToCheck= new Vector();
		_endCheckingUrls= false;
		_linksUnFixed= new Vector();
		_actualCmap= null;
		_actualConcept = null;
		_actualRlink= null;
		_actualFixingRlink= null;
		_actualSavingMap= null;
		_updateLock= new Object();
		_readyToUpdate= false;
		_endSavingMaps= false;
		_cancel= false;
	}
	public void checkinkgMap(){
		_mapsCheked ++;
	}
	public int getNumCheckedMaps(){
		return _mapsCheked;
	}
	public void putResourceToValidate(ResourceLinkBuilder resourceLinkBuilder)
	{
		synchronized(_resourcesToValidate){
			_resourcesToValidate.add(resourceLinkBuilder);
			_resourcesToValidate.notify();
       
		}
	}
	// get a resouce to validate
	public ResourceLinkBuilder getResourceToValidate(){
		synchronized(_resourcesToValidate){
			try{
				// Loops because a wake does not guarantee an item; if producing has ended and the
				// queue is drained, null tells the caller to stop.
				while(_resourcesToValidate.size() == 0){                
					if(!endGettingResourcesToValidate())
					{	
                    	LogAdmin.println("Validator waiting getting resource to validate",1);
						_resourcesToValidate.wait();
						LogAdmin.println("Validator resuming resource to validate",1);
						// A wake caused by setEndPuttingResourcesToValidate returns null here
						// without looking at the queue again.
						if(_endPuttingResourcesToValidate)
							return null;
					}
					else
						return null;                
				}  
				if(_resourcesToValidate.size() > 0)
					return (ResourceLinkBuilder) _resourcesToValidate.remove(0);
				return null;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
    
	}
	/**
	 * Read without the queue lock; true only when the end flag is set and nothing is left to take.
	 */
	public boolean endGettingResourcesToValidate(){
		if(_endPuttingResourcesToValidate && _resourcesToValidate.size() == 0)
			return true;
		else
			return false;
	}
	public void setEndPuttingResourcesToValidate(){
		synchronized(_resourcesToValidate){
			LogAdmin.println("Finder ending and notifying");
			_endPuttingResourcesToValidate= true;
			_resourcesToValidate.notify();
		}	
	}
	public void putResourceToFix(Object[] ob){
		synchronized(_resourcesToFix){
			// Counts every link ever queued for fixing, which is the total that getNumFixedLinks
			// subtracts from.
			_borkenLinks ++;
			_resourcesToFix.add(ob);
			_resourcesToFix.notify();
		}
	}
	//  get a resource to fix
	public Object[] getResourceToFix(){	
		synchronized(_resourcesToFix){
			try{
				// Waits only once: after a wake by setEndPuttingResourcesToFix the queue may still
				// be empty, so remove(0) throws ArrayIndexOutOfBoundsException, and the catch
				// below turns that into the null end marker.
				if(_resourcesToFix.size() == 0){
					if(!_endPuttingResourcesToFix){
                    	LogAdmin.println("fixer Waiting getting a resource",1);
						_resourcesToFix.wait();
						LogAdmin.println("fixer Resuming from getting a resource",1);
					}
					else
						return null;		
				}
				return (Object[]) _resourcesToFix.remove(0);
			}catch(ArrayIndexOutOfBoundsException ex){           
				return null;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return null;
			}  
		}

	}
    
	public boolean endGettingResourcesToFix(){
		// Cancellation ends fixing at once, even with links still queued.
		if((_endPuttingResourcesToFix && _resourcesToFix.size() == 0 )|| _cancel)
			return true;
		else
			return false;
	}
	public boolean endGettingUlrsToValidate(){
		if(_endCheckingUrls && _urlToCheck.size()==0)
			return true;
		else
			return false;
	}
	public void setEndPuttingResourcesToFix(){
		synchronized(_resourcesToFix){
            		LogAdmin.println("URL Validator ending and notifying",1);
			_endPuttingResourcesToFix= true;
			_resourcesToFix.notify();
            	}
	}
	public void putURLtoCheck(ResourceLinkBuilder rlb){
		synchronized(_urlToCheck){
			_urlToCheck.add(rlb);
			_urlToCheck.notify();
		}
	}
	public ResourceLinkBuilder getUrltoCheck(){
		synchronized(_urlToCheck){
	    
			try{
				// The end flag is checked only after a wake, so a caller that finds the queue
				// empty waits for the next add or for setEndPuttingUrlsToValidate, which then
				// yields null.
				while(_urlToCheck.size() == 0){              
                    LogAdmin.println("Validator waiting getting url to validate",1);
					_urlToCheck.wait();
					LogAdmin.println("Validator resuming getting url to validate",1);
					if(_endCheckingUrls)
						return null;                
				}   
				return(ResourceLinkBuilder) _urlToCheck.remove(0);               
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
	}
	public void setEndPuttingUrlsToValidate(){
		LogAdmin.println("Validator ending",1);
		synchronized(_urlToCheck){
			_endCheckingUrls= true;
			_urlToCheck.notify();
		}	
	}
	public void putMapsToSave(ResourceLink resourceLink)
	{
		synchronized(_resourceLinkToSave){
			_resourceLinkToSave.add(resourceLink);
			_resourceLinkToSave.notify();
			LogAdmin.println("fixer notifying",1);
		}
	}
	public ResourceLink getMapsToSave()
	{
		synchronized(_resourceLinkToSave){   
			try{
				// While the queue is empty, the saver first notifies _cmapsReferences so a fixer
				// blocked in putReferencedConceptMap can continue and produce more work; the
				// save-queue lock stays held while that second lock is taken.
				while(_resourceLinkToSave.size() == 0){              
					synchronized(_cmapsReferences){
						_cmapsReferences.notify();
						LogAdmin.println("Saver Notifying",1);
					}

					if(_endPuttingMaps)
						return null;
					LogAdmin.println("Saver Waiting",1);
					_saverWaiting= true;
					_resourceLinkToSave.wait();
					_saverWaiting= false;
					LogAdmin.println("Saver Resuming",1);
					if(_endPuttingMaps)
						return null; 
				}            				
				return (ResourceLink) _resourceLinkToSave.remove(0);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return null;
			}            
		}
	}

	public boolean endGettingMaps(){
		if( _endPuttingMaps && _resourceLinkToSave.size()== 0)
			return true;
		else
			return false;
	}
	public void setEndPuttingMaps(){
		synchronized(_resourceLinkToSave){
			_endPuttingMaps= true;
			_resourceLinkToSave.notify();
			LogAdmin.println("Fixer ended and notify",1);
		}
	}
	public void waitForSaverToFinish(){
		synchronized(_linksUnFixed){
			try{
				// The flag is checked under the same lock that setEndSavingMaps uses, so a finish
				// that happened before this call is not missed and no wait occurs.
				if( !_endSavingMaps)
					_linksUnFixed.wait();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}		
		// Wakes a thread in waitForUpdate so it can pick up the final progress values.
		synchronized(_updateLock){
			_updateLock.notify();
		}		
	}
	public void setEndSavingMaps(){
		synchronized(_linksUnFixed){
			_endSavingMaps= true;
			_linksUnFixed.notify();
		}
	}
	/**
	 * Links the fixer gave up on; getNonFixedLinks reports them together with links still queued.
	 */
	public void putUnfixedLink(Object[] values){
		_linksUnFixed.add(values);
	}
    

	public String getActualMap(){
		return _actualCmap;
	}
	public String getActualConcept(){
		return _actualConcept;
	}
	public String getActualRLink(){
		return _actualRlink;
	}
	public String getActualFixingLink(){
		return _actualFixingRlink;
	}
	public String getActualSavingMap(){
		return _actualSavingMap;
	}

	/**
	 * Each setter stores its value under _updateLock and notifies one thread in waitForUpdate; the
	 * getters above read these fields without the lock.
	 */
	public void setActualFixingLink(String resourceLinkName){
		synchronized(_updateLock){
			_actualFixingRlink= resourceLinkName;
			_updateLock.notify();
		}
	}
	public void setActualSavingMap(String actualCmap){
		synchronized(_updateLock){
			// Counted on every call, so getNumFixMaps reports how many maps were announced as
			// saved.
			_savedMaps++;
			_actualSavingMap= actualCmap;
			_updateLock.notify();
		}
	}
	public void setActualCmap(String actualCmap){
		synchronized(_updateLock){
			_actualCmap= actualCmap;
			_updateLock.notify();
		}
	}
	public void setActualConcept(String conceptName){
		synchronized(_updateLock){
			_actualConcept= conceptName;
			_updateLock.notify();
		}
	}
	public void setActualRLink(String rLink){
		synchronized(_updateLock){
			_actualRlink= rLink;
			_updateLock.notify();
		}
	}

	public void waitForUpdate(){
		synchronized(_updateLock){            		
                    try{
                        // _readyToUpdate is only ever assigned false in this class, so each call
                        // blocks until the next setter or waitForSaverToFinish notifies.
                        if(!_readyToUpdate)
                            _updateLock.wait();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
        
        }
	}
	
	// resources still waiting to be fixed plus the links that could not be fixed
 	public Vector getNonFixedLinks(){
		// Vector.clone is shallow, so the returned Vector is independent of the queue but shares
		// its Object[] entries.
		Vector nonFixedLinks= (Vector) _resourcesToFix.clone();
        
    	for(int i=0; i < _linksUnFixed.size() ; i ++){
    	   nonFixedLinks.add(_linksUnFixed.elementAt(i));
   		}
    	
  		return  nonFixedLinks;		
	}

	public int getNumFixMaps(){
		return _savedMaps;
	}
    
	public int getNumFixedLinks(){
		// Example: 10 links queued for fixing, with 2 still queued and 3 recorded as unfixed,
		// gives 10 - 5 = 5 fixed.
		return _borkenLinks - getNonFixedLinks().size();
	}
    	public boolean isCaneled(){
	    return _cancel;
	}
	public void cancelAll(){
	    // Within this class only endGettingResourcesToFix and isCaneled read this flag; the other
	    // queues keep running.
	    _cancel= true;
	}
	// if the cmaps quota is equal to 5, do the putter object to wait until some thread removes a cmap

	public void putReferencedConceptMap(ConceptMap map){ 
		LogAdmin.println("Fixer inside the workshop trying to put a referenced Cmap",1);
		synchronized(_cmapsReferences){
			LogAdmin.println("Fixer inside sync putting a referenced cmap",1);

			// Checked once rather than in a loop: a wake from removeReferencedConceptMap frees a
			// slot, but a wake from getMapsToSave removes nothing, so the count can rise above
			// five.
			if(_referencedMaps >= 5 ){
				try{  
    				LogAdmin.println("fixer waiting putting a map",1);
					_cmapsReferences.wait();	
					LogAdmin.println("fixer resuming from putting a map",1);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}		
			// A map already held under its resource id is not added again and does not raise the
			// count.
			if(!_cmapsReferences.containsKey(map.getResourceInfoRef().getResourceId()))
			{
				_cmapsReferences.put(map.getResourceInfoRef().getResourceId(),map);
				_referencedMaps++;
				LogAdmin.println("======== Putting map in hashTable, referenced Maps: "+_referencedMaps,1);
			}
		}
	}
	public ConceptMap getReferencedConceptMap(ObjectId cmapID){
		// Returns null when no map is held for the id; Hashtable.get locks internally.
		return (ConceptMap) _cmapsReferences.get(cmapID);
	}
	public void removeReferencedConceptMap(ObjectId cmapID){
		synchronized(_cmapsReferences){
			if(_cmapsReferences.containsKey(cmapID))
			{
				_cmapsReferences.remove(cmapID);
				_referencedMaps --;
				LogAdmin.println("======== Removing map from hashTable, referenced Maps: "+_referencedMaps,1);
				// Wakes a fixer waiting for a free slot; removing an id that is not held changes
				// nothing and notifies no one.
				_cmapsReferences.notify();
			}
		}
	}

	protected Vector _resourcesToValidate;
	protected boolean _endPuttingResourcesToValidate;
	protected Vector _resourcesToFix;
	protected boolean _endPuttingResourcesToFix;
	private Vector _resourceLinkToSave;
	protected boolean _endPuttingMaps;
	private Vector _urlToCheck;
	protected boolean _endCheckingUrls;
	private Vector _linksUnFixed;
	private int _savedMaps= 0;
	private int _borkenLinks= 0;
	private int _mapsCheked= 0;
	private Object _updateLock;
	private boolean _readyToUpdate;
	private String _actualCmap;
	private String _actualConcept;
	private String _actualRlink;
	private String _actualFixingRlink;
	private String _actualSavingMap;
	private boolean _endSavingMaps;
	private boolean _saverWaiting;
    	private boolean _cancel;
	private LinkValidatorMod _mod;
	private Hashtable _cmapsReferences;
	/**
	 * Mirrors the number of entries in _cmapsReferences and is changed only while holding its
	 * lock.
	 */
	private int _referencedMaps= 0;
}
