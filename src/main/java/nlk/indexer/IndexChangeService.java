package nlk.indexer;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;

import java.io.File;
import java.io.Serializable;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import nlk.IndexServer.IndexServerFeed;
import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.exception.CMapServerXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ResourceTable;
import nlk.resio.ServiceRequest;
import nlk.serverManager.ServerManager;
import nlk.util.GeneralUtils;
import nlk.util.UserInfo;

import org.apache.lucene.index.Term;

import us.quadenia.admintool.common.AdminServiceRequest;
import us.quadenia.admintool.util.AdminUtil;

public class IndexChangeService extends Service{

  /***************** CONFIG PARAMETERS **********************/

  /** The icsgui JAR file **/
  public static final String SERVICE_GUI_JAR_FILE = "icsgui.jar";

  private static int _timeout;

  private String _send;

  private boolean _resettingIndexInProgress = false;

  private String _rulefile = "";

  private IndexChangedListener _icl;
  
  @Override
  public String getServiceName()
  {
    return SERVICE_NAME;
  }


  @Override
  public String getServiceType()
  {
    return null;
  }
  
  @Override
  public Hashtable getAttributes()
  {
    return null;
  }

  protected boolean _changedOnDisk = false;
  protected PrivServer _privServer;
  private static  boolean _reindexingFinished = false;
  
  private int _numChanges = 0;

  private boolean _isRemote;

  private IndexServerFeed _isf = null;

  private Timer _isfTimer = null;

  private static IndexChangeService _thisClass = null;

  protected static ThreadPool _pool = null;

  private Vector _pendingJobs = new Vector();

  private Vector _notInIndex = new Vector();

  private int _totalResources = 0;
  
  private int spawnCount = 0;
  
  private static final long TWO_MINUTES = 1000 * 60 * 2;
  
  private static final long TEN_MINUTES = TWO_MINUTES * 5;

  public static final String SERVICE_NAME = "IndexChangeService";

  public static final String ICS_RESET = "resetIndex";
  public static final String ICS_VERIFY = "verifyIndex";
  public static final String ICS_DUMPTABLE = "dumpTable";
  public static final String ICS_DUMPINDEX = "dumpIndex";
  public static final String ICS_STATS = "showStats";
  public static final String ICS_SEND = "sendIndex";
  public static final String ICS_SHOWIS = "showIS";
  public static final String ICS_RESETIS = "resetIS";
  public static final String ICS_QUERY = "query";

  public static final String NS_ADDRULE = "addrule";
  public static final String NS_REMOVERULE = "removerule";
  public static final String NS_SHOWRULES = "showrules";
  public static final String NS_CLEARRULES = "clearrules";
  public static final String NS_GETNOTIFICATIONS = "getnotifications";
  public static final String NS_HANDLECONDITION = "handlecondition";

  public static final int SERVER_LOCATION_PERIOD = 300000;
  public static final int SERVER_STATUS_PERIOD = 240000;
  
  @Override
  public void handleRequest(CommHelper helper, boolean isCaller){
    
    // set the name for debugging
  	final String logHeader = "ICS::IndexChangeService::handleRequest:";

  	GeneralUtils.log("local is " + isCaller, logHeader);

    if ( helper == null )
      throw new NullPointerException("commHelper");
    
    try {
      helper.getSocket().setTcpNoDelay( true );
      // A read timeout of 1000 * 60 * 2 = 120000 ms, or two minutes, applies to every request on
      // this socket.
      helper.getSocket().setSoTimeout(1000 * 60 * 2);
      // should probably customize this depending on the service function
    } catch ( SocketException se ) {
      GeneralUtils.log("Exception while setting socket's TCP No Delay property.", logHeader);
      se.printStackTrace();
    }
    // Call the common code for handling a client request.
    new ThreadedQuery (helper.getSocket(), spawnCount++).start();
  }
  
  public IndexChangeService()
  {
    GeneralUtils.log("", "ICS::IndexChangeService::<init>:");

    // This is a static back-reference: the most recently constructed instance is the one
    // getIndexChangeService returns.
    _thisClass = this;

    Properties props = new Properties();
    props.setProperty("maxThreads","1");
    props.setProperty("minThreads","1");
    props.setProperty("name", "IndexChange");

    // The pool is configured with one thread at most and at least, so index jobs never run
    // concurrently with each other.
    _pool = new ThreadPoolImpl(props);
  }
  
  public static IndexChangeService getIndexChangeService() {
    return _thisClass;
  }
  
  public Serializable handleHashtable(Hashtable serviceParam, boolean isCaller) {
    final String logHeader = "ICS::IndexChangeService::handleHashtable:";

    // Get the function to perform.
    String function = (String) serviceParam.get("function.name");
    // A request without "function.name" fails with an exception instead of an error reply.
    if ( function == null ) {
      throw new NullPointerException("serviceFunction");
    }
  
    GeneralUtils.log("function == " + function, logHeader);
  
    try {
      if (function.equals(ICS_RESET)){
        return handleResetIndex();
      } else if (function.equals(ICS_VERIFY)){
        return handleVerifyIndex();
      } else if (function.equals(ICS_DUMPTABLE)){
        return handleDumpTable();  
      } else if (function.equals(ICS_DUMPINDEX)){
        return handleDumpIndex();
      } else if (function.equals(ICS_STATS)){
        return handleShowStats();
      } else if (function.equals(ICS_SEND)){
        Date d = (Date) serviceParam.get("isdate");
        return handleSendIndex(d);          
      } else if (function.equals(ICS_SHOWIS)){
        return handleShowIS(); 
      } else if (function.equals(ICS_RESETIS)){
        return handleResetIS(); 
      } else if (function.equals(ICS_QUERY)){
        return query(serviceParam);
      } else if (function.equals(NS_ADDRULE)){
        Rule rule = (Rule) serviceParam.get("rule");
        return handleAddRule(rule);
      } else if (function.equals(NS_REMOVERULE)){
        Rule rule = (Rule) serviceParam.get("rule");
        return handleRemoveRule(rule);
      } else if (function.equals(NS_HANDLECONDITION)){
        String condition = (String) serviceParam.get("condition");
        ObjectId rid = (ObjectId)serviceParam.get("rid");
        ObjectId pid = (ObjectId)serviceParam.get("pid");
        RuleJustification rj = (RuleJustification) serviceParam.get("rj");
        return handleRemoteConditions(condition,rid,pid,rj);
      } else if (function.equals(NS_GETNOTIFICATIONS)){
        UserInfo ui = (UserInfo)serviceParam.get("userinfo");
        return handleGetNotifications(ui);
      } else if (function.equals(NS_SHOWRULES)){
        return handleShowRules();
      }  else if (function.equals(NS_CLEARRULES)){   
        return handleClearRules();
      } else {
        // Unrecognized service function.
        GeneralUtils.log("function '" + function + "' not recognized.", logHeader);
        // Unknown functions are answered with a ResioXcp as the return value, not thrown. The
        // catch below does the same for handler failures, so callers must check the reply's type.
        return new ResioXcp(49, getServiceName() + ":" + function);
      }
    } catch ( ResioXcp ri ) { return ri; }
  } // handleHashtable

  private Vector query(Hashtable params) throws ResioXcp {
    
    final String logHeader = "ICS::IndexChangeService::query:";
    
    String queryStr = (String) params.get("query");
    Vector accounts = (Vector) params.get("accountlist");
    Vector servers = (Vector) params.get("serverlist");
    
    GeneralUtils.log("Performing query ....", logHeader);
    
    Vector results = new Vector();
    
    return results;
  }

  private Boolean handleClearRules() {
    return new Boolean(true);
  }

  private Boolean handleShowRules() {
    return new Boolean(true);
  }

  public Serializable handleServiceRequestEvt(ServiceRequest request, ServiceRequestEvt evtObj, boolean isCaller){
    final String logHeader =   "ICS::IndexChangeService::requestService:";

    // get the name of the function to perform, and do it
    String functionToPerform = evtObj.getServiceFunction();

    if ( evtObj instanceof IndexServiceReqEvt ) {
      IndexServiceReqEvt myEvt = (IndexServiceReqEvt)evtObj;
      String functionName = myEvt.getServiceFunction();
      IndexServiceReqRepEvt repEvt = new IndexServiceReqRepEvt(functionName);
      // Function names are matched ignoring case, so "queryLocalIndexServerReq" is also accepted.
      if(functionName.equalsIgnoreCase("QueryLocalIndexServerReq")){
        String queryStr = myEvt.getQueryStr();
        GeneralUtils.log("1 " + queryStr, logHeader);
        repEvt._hits = doQuery(queryStr, (Vector)request.get("accounts.list"));
      } else if (functionName.equalsIgnoreCase("QueryLocalIndexServerReq2")) {
    	String queryStr = myEvt.getQueryStr();
        GeneralUtils.log("2 " + queryStr, logHeader);
        repEvt._hits = doQueryXML(queryStr, (Vector)request.get("accounts.list"));
      } else if (functionName.equalsIgnoreCase("QueryLocalIndexServerReq3")) {
        String queryStr = myEvt.getQueryStr();
        CMScore cmScore = myEvt.getCms();
        GeneralUtils.log("3 " + queryStr, logHeader);
        Vector accounts = (Vector)request.get("accounts.list");
        // Without a CMScore the variant-3 request is served exactly like variant 2.
        if(cmScore == null){
          repEvt._hits = doQueryXML(queryStr, accounts);
        } else {
          repEvt._hits = doQueryXML(queryStr, accounts, cmScore);
        }
      } else {
        repEvt._exception = new GenericXcp("Function Not Found");
      }
      return repEvt;
    } else { 
      GeneralUtils.log("function '" + functionToPerform
                       + "' not recognized.", logHeader);
      IndexServiceReqRepEvt replyEvent = new IndexServiceReqRepEvt();
      // Any event that is not an IndexServiceReqEvt gets a reply carrying CMapServerXcp code 1
      // rather than a thrown error.
      replyEvent._exception = new CMapServerXcp(1, getServiceName() + ":" + functionToPerform);

      return replyEvent;
    }
  }

  public RuleSet getRuleSet(){
    return _ruleSet;
  }

  public void handleCondition(ObjectId resource, String condition, RuleJustification justification){
    // Rules are written back only when applying them reported a change.
    if (_ruleSet.applyRules(resource,condition,justification)){
      _ruleSet.writeRules();
    }
  }

  public Boolean handleRemoteConditions(String condition, ObjectId resource, ObjectId server, RuleJustification justification){
    try {
      Vector path = PrivServer.getPrivServer().getResourceInfoPathToResource(server, resource);
      // Every resource on the path from the server down to the resource gets both the given
      // condition and "modified".
      for(int i = 0; i < path.size(); i++) {
        ResourceInfo info = (ResourceInfo) path.elementAt(i);
        handleCondition(info.getResourceId(),condition,justification);
        handleCondition(info.getResourceId(),"modified",justification);
      }
    } catch(ResioXcp xcp){
      xcp.printStackTrace();
    }
    return new Boolean(true);
  }

  public Vector handleGetNotifications(UserInfo userinfo){
    // _ruleSet stays null until initService runs, and then this returns null.
    if (_ruleSet != null){
      return _ruleSet.getNotifications(userinfo);
    } else {
      return null;
    }
  }

  public Boolean handleAddRule(Rule rule){
    ObjectId servId =_privServer.getServerId();
    // Only rules addressed to this server are stored. For any other server the answer is false and
    // nothing changes.
    if (rule.getServerId().equals(servId)){
      _ruleSet.addRule(rule);
      return new Boolean(true);
    } else {
      return new Boolean(false);
    }
  }
  public Boolean handleRemoveRule(Rule rule){
    ObjectId servId =_privServer.getServerId();
    if (rule.getServerId().equals(servId)){
      _ruleSet.removeRule(rule);
      return new Boolean(true);
    } else {
      return new Boolean(false);
    }
  }

    
  private RuleSet _ruleSet = null;

  public String handleShowIS(){
    final String logHeader = "ICS::IndexChangeService::handleShowIS:";

    if (_isf != null){
      if (_isf.getISClient() != null)
        GeneralUtils.log("Index Server name is " + _isf.getISClient()._isHost, logHeader);
      else
        GeneralUtils.log("Index Server Client is null", logHeader);
    } else
      GeneralUtils.log("The ISF is null", logHeader);
    return "handleShowIS:done";
  }

  public String handleResetIS(){
    final String logHeader ="ICS::IndexChangeService::handleResetIS:";

    if(_isf != null) {
      _isf.setISClient(CMIndex.getISForServer());

      GeneralUtils.log("New Index Server name is " + _isf.getISClient()._isHost, logHeader);
    }
    return "handleResetIS:done";
  }

  public void setIndexChanged(){
    if(_isf != null)
      _isf.setIndexChanged(true);

    CMIndex.writeTime(new Date());
  }

  public String handleSendIndex(Date d){

    final String logHeader = "ICS::IndexChangeService::handleSendIndex:";

    if (_isf != null && d != null){
      // If the caller's date is older than the index's last update, the index is flagged as
      // changed so the feed sends it again. Without a feed or a date nothing happens.
      if(d.before(CMIndex._lastUpdate)){
        GeneralUtils.log("The date on the server is before the last update of the index, so send it again", logHeader);
        setIndexChanged();
      } else {
        GeneralUtils.log("The date on the server is after the last update of the index, so no problems", logHeader);
      }
    }
    return "handleSendIndex:done";
  }

  /** This service function sets up a new index, deleting the existing one
   * and running a reindex of the directories in the RO and WO roots
   * @return An Integer indicating success or failure.
   */

  public Integer handleResetIndex(){
    // The flag makes repeated reset requests no-ops until indexerFinished clears it. Every call
    // still returns 1.
    if (!_resettingIndexInProgress){
      _resettingIndexInProgress = true;
      if (_isf != null)
        _isf.stopISF();
      CMIndex.init(true);
    }
    return new Integer(1);
  }
  
  /** This service function calls the dump() function of
   * the CMIndex class. Used only for debugging.
   * @return A status string indicating success or failure
   */

  public String handleDumpIndex(){
    final String logHeader = "ICS::IndexChangeService::handleDumpIndex:";

    GeneralUtils.log("Current state of index is :", logHeader);
    CMIndex.dumpIndex();
    return "Done.";
  }


  public String handleDumpTable(){
    final String logHeader = "ICS::IndexChangeService::handleDumpTable:";
    GeneralUtils.log("Current state of index usage is :", logHeader);
    return "Done";
  }

  /** This service function walks the local resources
   * asynchronously in a separate thread.
   * @return A status message, indicating that this process was started.
   */

  public String handleVerifyIndex(){
    final String logHeader =  "ICS::IndexChangeService::handleVerifyIndex:";   
    GeneralUtils.log("Verifing Index :", logHeader);
    // The method returns "Started" even when there are no local resources and no thread is
    // started.
    final Vector localResources = CMIndex.getLocalResources(null);
    int count = 0;
    _totalResources = localResources.size();
    if(_totalResources > 0){
      Thread progressThread = new Thread("IndexChangeService-Progress"){   
        public void run(){
          int count = 0;
          for (Enumeration en = localResources.elements(); en.hasMoreElements();){
            ResourceInfo info = (ResourceInfo)en.nextElement();
          }
        }
      };
      progressThread.start();
    }
    return "Started";
  }
  
  /** This service function logs settings of the index server feed
   * and returns a report of the index statistics.
   * @return A status message.
   */

  public String handleShowStats(){  
    final String logHeader = "ICS::IndexChangeService::ShowStats:";

    GeneralUtils.log("", logHeader);

    GeneralUtils.log("Send to indexserver is " + _send, logHeader);
    GeneralUtils.log("Timeout to send is " + _timeout + " Minutes", logHeader);
    GeneralUtils.log("Indexserver is " + CMIndex.getISForServer()._isHost, logHeader);
    
    if (_isf != null )
      GeneralUtils.log("Last update was " + _isf.getLastUpdateTime(), logHeader);
    else
      GeneralUtils.log("IndexServerFeed _isf == null", logHeader);

    _pool.getStats();

    String statsText = "";

    IndexStatistics istats = new IndexStatistics(CMIndex._indexFileName);
    try {
      // This overload takes the hidden-entry setting from CMIndex. The overload below takes it
      // from the caller.
      istats.gatherStatistics( CMIndex._removeHiddenBeforeSend );
      statsText = istats.report();
    } catch (IndexCorruptEvt ice) {
      ice.printStackTrace();
      // A corrupt index is reported in the returned text, not thrown.
      statsText = new String ("Error:: The index at " + ice.getIndexPath() + " is corrupted");
    }

    GeneralUtils.log(statsText, logHeader);

    return statsText;
  }


  public String handleShowStats(boolean removeHidden){
    final String logHeader = "ICS::IndexChangeService::handleShowStats:";

    GeneralUtils.log("", logHeader);

    GeneralUtils.log("Send to indexserver is " + _send, logHeader);
    GeneralUtils.log("Timeout to send is " + _timeout + " Minutes", logHeader);
    GeneralUtils.log("Indexserver is " + CMIndex.getISForServer()._isHost, logHeader);
    
    if (_isf != null )
      GeneralUtils.log("Last update was " + _isf.getLastUpdateTime(), logHeader);
    else
      GeneralUtils.log("IndexServerFeed _isf == null", logHeader);

    _pool.getStats();

    String statsText = "";

    IndexStatistics istats = new IndexStatistics(CMIndex._indexFileName);
    try {
      istats.gatherStatistics( removeHidden );
      statsText = istats.report();
    } catch (IndexCorruptEvt ice) {
      ice.printStackTrace();
      statsText = new String ("Error:: The index at " + ice.getIndexPath() + " is corrupted");
    }

    GeneralUtils.log(statsText, logHeader);

    return statsText;
  }

  /** Returns the number of resources that were not found
   * in the index.
   */

  public int numNotInIndex(){
    return _notInIndex.size();
  }

  public Enumeration notInIndex(){
    return _notInIndex.elements();
  }
  

  private Vector doQuery(String queryStr, Vector accounts){
    final String logHeader = "ICS::IndexChangeService::doQuery:";
    Vector results = null;
    
    try
    {
      CMQuery.init();
      // The local query is capped at 200 hits. The XML variants below use 100.
      results = CMQuery.submitLocal(queryStr,null,200, accounts,null,false);
     }
     catch ( Exception exc )
     {
       GeneralUtils.log("caught a " + exc.getClass() + "\n with message: " + exc.getMessage(), logHeader);
       exc.printStackTrace();
     }
     finally
     {
       try
       {
         // close is always attempted. A RuntimeException from close is swallowed so it cannot
         // replace the result or the original error. On failure the result stays null.
         CMQuery.close();
       }
       catch ( RuntimeException re )
       {
       }
     }
    return results;
  }

  /** Submits an XML query to the local CMQuery
   * instance and returns the results.
   * @return A Vector of results, or null if the query failed.
   */

  private Vector doQueryXML(String queryStr, Vector accounts){
    final String logHeader = "ICS::IndexChangeService::doQueryXML(1):";
    Vector results = null;
    
    try
    {
      CMQuery.init();
      results = CMQuery.submitLocalXML(queryStr,null,100, accounts,null,true);
     }
     catch ( Exception exc )
     {
       GeneralUtils.log("caught a " + exc.getClass() + "\n with message: " + exc.getMessage(), logHeader);
       exc.printStackTrace();
     }
     finally
     {
       try
       {
         CMQuery.close();
       }
       catch ( RuntimeException re )
       {
       }
     }
    return results;
  }


  private Vector doQueryXML(String queryStr, Vector accounts, CMScore cms){
    final String logHeader = "ICS::IndexChangeService::doQueryXML(2):";
    Vector results = null;
    
    try
    {
      CMQuery.init();
      results = CMQuery.submitLocal(queryStr, null, 100, accounts, cms);
     }
     catch ( Exception exc )
     {
       GeneralUtils.log("caught a " + exc.getClass() + "\n with message: " + exc.getMessage(), logHeader);
       exc.printStackTrace();
     }
     finally
     {
       try
       {
         CMQuery.close();
       }
       catch ( RuntimeException re )
       {
       }
     }
    return results;
  }

  /**
   * Init the service.  Anything that needs initialization should be done here, not in the constructor.
   * 
   * @return true if initialization was successful, false otherwise.
   */
  public boolean initService()
  {
    _privServer = PrivServer.getPrivServer();
    
    try
    {
      // The listener periods are 5 * 60 * 1000 = 300000 ms and 4 * 60 * 1000 = 240000 ms, the same
      // values as SERVER_LOCATION_PERIOD and SERVER_STATUS_PERIOD. A registration failure is
      // printed and startup continues.
      ServerManager.getInstance().addServerListener("indexer",FindIndexServers.getInstance(),
                                                     5 * 60 * 1000, 4 * 60 * 1000);
    }
    catch(Exception e)
    {
      e.printStackTrace();    	
    }

    // Add the change listener, which makes the indexer handle relevant
    // resource table events. It is also used by the consistency check.
    IndexChangedListener iclWrapper = new IndexChangedListener();

    // The same listener instance is kept in _icl for reindexFolderResources and the consistency
    // checks.
    _privServer.addListener(iclWrapper);
    _icl = iclWrapper;
		
    _isRemote = _privServer.isRemote();      

    if(!_isRemote){//Local server
      // Only a local server also takes events from IndexerMod.
      IndexerMod.getIndexerMod().addListener(iclWrapper);
      _rulefile = PrivServer.getWorkingDirectory() + File.separator + "rules.ser";
      _ruleSet = new RuleSet(_rulefile);
    }
    else {//Remote
      // A remote server's rule file name starts with its server id string, so each remote server
      // keeps its own rules file.
      _rulefile = PrivServer.getWorkingDirectory() + File.separator + PrivServer.getPrivServer().getServerIdStr()+"rules.ser";
      _ruleSet = new RuleSet(_rulefile);
    }

    
    return true;
  }
  
  /**
   * Check to determine if it is ok to stop the service.
   * 
   * @return true if it is ok to stop the service, false otherwise.
   */
  public boolean okToStopService()
  {
    // This always answers false, so the service never reports itself ready to stop.
    return false;
  }
  


  public Serializable requestToService(Serializable servParam, boolean isCaller){
    final String logHeader = "ICS::IndexChangeService::requestToService:";
    boolean isLocal = isCaller;
    
    try {
      
      if (servParam instanceof AdminServiceRequest)
      {
        AdminServiceRequest adminRequest = (AdminServiceRequest) servParam;
        String requestedFunction = (String) adminRequest.getServiceFunction();
        // handle standard admin request here ...
        if (requestedFunction.endsWith("getVersion"))
        {
          return AdminUtil.getVersion(SERVICE_GUI_JAR_FILE);
        }
        else
        {
          if (requestedFunction.equals("getGui"))
          {
            return AdminUtil.getGui(SERVICE_GUI_JAR_FILE, "nlk.indexer.IndexChangeServiceGui");
          }
          else
          {
            // Fell thru , so function not handled
            GeneralUtils.log(" is an unknown adminservice function ", logHeader);
            // An unknown admin function is answered with an InvalidParameterException as the
            // value, not thrown.
            return new InvalidParameterException(logHeader);
          }
        }
      }
      else if(servParam instanceof ServiceRequest){
        ServiceRequest request = (ServiceRequest) servParam;
        Object param = request.getServiceParam();
        
        GeneralUtils.log("calling handleServiceRequest", logHeader);
        
        if (param instanceof ServiceRequestEvt)
          return handleServiceRequestEvt(request, (ServiceRequestEvt)param, isLocal);
        else if(param instanceof Hashtable)
          return (Serializable)handleHashtable((Hashtable)param, isLocal);
        else
          return null;
      }
      else if (servParam instanceof Hashtable)
      {
        GeneralUtils.log("calling handleHashtable", logHeader);
        return (Serializable) handleHashtable((Hashtable) servParam, isLocal);
      }
      else
      {
        // A null request throws here, and the catch below turns that into a null reply.
        GeneralUtils.log("returning InvalidParameterException (" + servParam.getClass().getName() + ")", logHeader);
        return new InvalidParameterException(servParam.getClass().getName());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }


  public void restartService(){
  }

  /**
   * Reindexes all the non-project resources in a folder.
   */
  
  public void reindexFolderResources(String folder){
    Vector rec = new Vector();
    try{
      Vector resources = PrivServer.getPrivServer().getFolderTOC(new ObjectId(folder));
      for (Enumeration en = resources.elements();en.hasMoreElements();){
        ResourceInfo info = (ResourceInfo)en.nextElement();
        // Entries with major type "x-nlk-project" are skipped. Only plain resources are re-added.
        if(!info.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")){
          rec.add(info);
        }
      }
      for (int i = 0; i < rec.size(); i++){
        ResourceInfo ri = (ResourceInfo)rec.elementAt(i);
        // The add operation record is needed because resourceAdded ignores events without
        // "logical.operation.info". Source and target references are identical.
        LogicalOperationInfo op_info = new LogicalOperationInfo("add", "local",
            new ResourceReference(ri.getCachedServerId(),ri.getCachedProjectId(),ri.getResourceId()),
            new ResourceReference(ri.getCachedServerId(),ri.getCachedProjectId(), ri.getResourceId()));
        Hashtable ht = new Hashtable();
        ht.put("logical.operation.info", op_info);
        _icl.resourceAdded(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(),ht);
      }
    } catch (ResioXcp xcp){
      xcp.printStackTrace();
    }
  }

  public class ResAdd implements Runnable {

    ObjectId serverId;
    ObjectId folderId;
    ObjectId resourceId;
    boolean recurse;
    Runnable _notificationHandler;
    
    public ResAdd(ObjectId serverId, ObjectId folderId, ObjectId resourceId, boolean recurse, Runnable notificationHandler){
      this.serverId = serverId;
      this.folderId = folderId;
      this.resourceId = resourceId;
      this.recurse = recurse;
      _notificationHandler = notificationHandler;
    }

    public void run(){
      final String logHeader = "ICS::IndexChangeService::ResAdd::run:";

      ObjectId pservId = _privServer.getServerId();

      //Check if we should handle this. This is the case when the indexserver and
      //client are running on the same machine.
      if(pservId.equals(serverId)){
        try{
          ResourceInfo rinfo = _privServer.getResourceInfo(folderId,resourceId);
          //The call below adds the job into the thread pool
          _pool.addJob(new DocumentBuilder(rinfo.getResourceId().toString(), _notificationHandler));
        } catch (ResioXcp xcp){         
          GeneralUtils.log("Error getting resource info " + xcp, logHeader);
          // A lookup failure returns before the change is counted or the feed is flagged.
          return;
        }
        
        _numChanges++;
        
	if (_isf != null)
	  setIndexChanged(); 
      }
    }
    
  }

  public class ResDelAndAdd implements Runnable {

    ObjectId serverId;
    ObjectId oldFolderId;
    ObjectId newFolderId;
    ObjectId resourceId;
    Runnable _notificationHandler;

    public ResDelAndAdd(ObjectId serverId, ObjectId oldFolderId, ObjectId newFolderId,  ObjectId resourceId, Runnable notificationHandler){
      this.serverId = serverId;
      this.oldFolderId = oldFolderId;
      this.newFolderId = newFolderId;
      this.resourceId = resourceId;
      _notificationHandler = notificationHandler;
    }

    public void run(){
      final String logHeader = "ICS::IndexChangeService::ResDelAndAdd::run:";
      ObjectId servId = _privServer.getServerId();
      boolean isProject = false;

      //Check if we should handle this. This is the case when the indexserver and
      //client are running on the same machine.
      if(servId.equals(serverId)){
        try{
                    
	  // The resource's MIME type is read from the old folder, which is where the resource was
	  // before a move.
	  ResourceInfo rinfo2 = _privServer.getResourceInfo(oldFolderId,resourceId);
	  String majorType = rinfo2.getResourceMIMETypeRef().getMajorType();
	  String minorType = rinfo2.getResourceMIMETypeRef().getMinorType();
	  
	  if(majorType.equals("x-nlk-project"))
	    isProject = true;
	  else
	    isProject = false;
	  
	  Vector affectedDocsGoneObsolete = null;
	  if (isProject) {

	    // Collect the documents whose "parents" term holds this project's id before the delete
	    // below. After the delete they can no longer be found, so the two steps must stay in this
	    // order.
	    affectedDocsGoneObsolete = CMQuery.findDocuments(new Term("parents", resourceId.toString()));

	    // Removes every document filed under the project so each one can be rebuilt from its
	    // current state.
	    CMIndex.delete(new Term("parents", resourceId.toString())); 
	  }
	  
          ResourceInfo rinfo = _privServer.getResourceInfo(newFolderId,resourceId);

          // Rebuilding happens in the pool, not here. Only the lookup of the new folder's resource
          // info runs on this thread.
          _pool.addJob(new DocumentBuilder(rinfo.getResourceId().toString(), _notificationHandler));

          //Documents that were in the removed project are rebuilt in the index.
          if (affectedDocsGoneObsolete != null){
            for(Enumeration e = affectedDocsGoneObsolete.elements(); e.hasMoreElements(); ) {                            
              ResourceSearchResult result = (ResourceSearchResult)e.nextElement();            
              // The project itself is already queued above, so skip it here to avoid building it
              // twice.
              if(!result.getRid().equals(resourceId))
                _pool.addJob(new DocumentBuilder(result.getRid(), _notificationHandler));
              else
                GeneralUtils.log("RID = resourceId " + result.getRid(), logHeader);
            }
          }      
        
        } catch (ResioXcp xcp){
 	  // A failed resource lookup returns before the change counter and the feed flag are updated.
 	  // Other exceptions fall through and still count as a change.
 	  GeneralUtils.log("Error getting resource info " + xcp, logHeader);
          return;
        } catch (Exception e){
	  GeneralUtils.log("Exception adding index job " + e, logHeader);
          e.printStackTrace();
        }
      
        _numChanges++;
      
        if (_isf != null)
          setIndexChanged();      
      }
    }
        
  }

  public class ResDel implements Runnable {
    
    ObjectId serverId;
    ObjectId folderId;
    ObjectId resourceId;
    boolean folder;
    Runnable _notificationHandler;

    public ResDel(ObjectId serverId, ObjectId folderId, ObjectId resourceId, boolean folder, Runnable notificationHandler){
      this.serverId = serverId;
      this.folderId = folderId;
      this.resourceId = resourceId;
      this.folder = folder;
      _notificationHandler = notificationHandler;
    }


    public void run(){
      final String logHeader = "ICS::IndexChangeService::ResDel::run:";

      // The notification handler runs before anything else, even when the event belongs to another
      // server.
      if(_notificationHandler != null)
        _notificationHandler.run();

      ObjectId pservId = _privServer.getServerId();

      //Check if we should handle this. This is the case when the indexserver and
      //client are running on the same machine.
      if(pservId.equals(serverId)){
	CMIndex.delete(serverId, folderId, resourceId); 

        // For a folder, every document whose "parents" term holds the folder id is removed as
        // well.
        if(folder) //We will do it recursively
          CMIndex.delete(new Term("parents",resourceId.toString()));
        
        _numChanges++;
        
        if (_isf != null)
          setIndexChanged();        
      }
    }
    
  }

  /**
   * Run this after the indexer manager finishes indexing the document space.  This
   * allows us to work off the list of pending OS file changes.
   */
  public void indexerFinished(){
    final String logHeader = "ICS::IndexChangeService::indexerFinished:";

    // Once the initial indexing ends, the listener's handleCondition stops applying rules.
    _notificationsEnabled = false;
    _reindexingFinished = true;
    
    // Changes that arrived while indexing was still running are handed to the pool now, in arrival
    // order.
    if(_pendingJobs != null && _pendingJobs.size() > 0 ){

      GeneralUtils.log("Working on OS file changes.", logHeader);
            
      GeneralUtils.log("Adding " + _pendingJobs.size() + " jobs to the ICS threadpool", logHeader);
      
      for(Enumeration e = _pendingJobs.elements(); e.hasMoreElements();){
        Runnable job = (Runnable)e.nextElement();
        _pool.addJob(job);
      }
           
    }

    if (_isRemote) {

      String hostName = _privServer.getServerId().toString();

      _ruleSet.setServerName(_privServer.getServerName());

      //Now, we send the index to the Index Server
      hostName = hostName.replace(':','a');

      GeneralUtils.log("Index directory is " + CMIndex.getIndexFileName(), logHeader);


      GeneralUtils.log("Setting server id to " + hostName, logHeader);

      GeneralUtils.log("Starting IndexServerFeed", logHeader);

      _send = _privServer.getSetting("sendtoindexserver");
      // The feed starts when the setting is absent or equals "true" in any letter case.
      if (_send == null || 
          (_send != null && _send.toLowerCase().equals("true"))){

        String timeout = _privServer.getSetting("sendtoindexserver.timeout");
        try {
          if(timeout != null)
            _timeout = Integer.parseInt(timeout);
          else
            _timeout = 10; //defaults to 10 minutes.        
        } catch (NumberFormatException ne){
          _timeout = 10;
        }
        
        // The timeout setting is in minutes and is stored here in milliseconds, so the default of
        // 10 becomes 600000. A non-numeric value falls back to 10 minutes.
        _timeout = _timeout * 60 * 1000;
        _isf = new IndexServerFeed(hostName, CMIndex.getIndexFileName(), hostName, CMIndex.getISForServer(), _timeout);
              
      	// The index is flagged as changed right after the feed is created, so the feed's first
      	// pass sends it.
      	setIndexChanged();
        
        CMIndex._isf = _isf;
      }
      else {
        CMIndex._isf = null;        
        GeneralUtils.log("Send to indexserver set to false, so we're not starting the index server feed",logHeader);
        GeneralUtils.log("The index will still be available as a private server",logHeader);
      }
    }
    
    // Clearing the flag lets handleResetIndex start a new reset.
    _resettingIndexInProgress = false;
  }
  
  public static boolean isIndexingFinished(){
    return _reindexingFinished;
  }

  public void checkResourceTable() throws DataAccessException{
    if(_resTable != null){
      CheckConsistency checkConsistency = new CheckConsistency(_icl, _resTable, _isRemote);
      checkConsistency.checkResourceTable();
    }
  }

  private ResourceTable _resTable = null;

  private boolean _notificationsEnabled;

  /** This is a listener class to detect
   * when resources have been added, deleted or changed.
   * When this occurs, the appropriate 
   * update/delete will be performed on the index.
   */
  public class IndexChangedListener implements CMapServerListener
  {

    public void handleCondition(ObjectId resourceId, String condition, RuleJustification justification){
      // Rules are applied only while _notificationsEnabled is set. indexerFinished clears it.
      if(_notificationsEnabled){
        if(_ruleSet.applyRules(resourceId,condition,justification)){
          _ruleSet.writeRules();
        }
      }
    }
    
    /** The project ACL has been modified.
     * This function forces a reindexing operation
     * on the whole project.
     * @param	serverID	The id of the server.
     * @param	projectID	The id of the project whose acl has been modified.
     */
    public void projectAclModified(final ObjectId serverID, final ObjectId projectID)
    {
      
      // for now we are filtering out project access
      // modifications on the local server

      if(_privServer.isRemote()){
        // loop through all the files in the project and add them as jobs to the DocumentBuilder queue
        new Thread("ACLMOD"){
          public void run(){

            // recalculate the acl on disk

            boolean wasAccessible = CMIndex.masterAcl.everyoneCanRead(projectID);
            CMIndex.masterAcl.update(projectID);
            if (CMIndex._isf != null)
              CMIndex._isf.setIndexChanged(true);
            boolean isAccessible = CMIndex.masterAcl.everyoneCanRead(projectID);
            
            // This is true exactly when wasAccessible differs from isAccessible.
            if ((wasAccessible && !isAccessible) || (!wasAccessible && isAccessible)){

              try {
                Vector resources = _privServer.getFolderTOC(projectID);

                Enumeration e = resources.elements();
                while(e.hasMoreElements()){
                  ResourceInfo info = (ResourceInfo)e.nextElement();
                  ObjectId obj_id = info.getResourceId();
                  // Every resource in the project is deleted from the index and queued for a
                  // rebuild, so stored access data matches the new ACL.
                  CMIndex.delete(serverID, projectID, obj_id, false);
                  GeneralUtils.log("Adding job " + info.getResourceName(),"ICS::IndexChangeService::IndexChangedListener::projectAclModified:");
                  _pool.addJob(new DocumentBuilder(obj_id.toString()));
                }
              } catch (ResioXcp xcp){
                xcp.printStackTrace();
              }
            } 
          }
        }.start();
      }
    }
    
    public void resourceRead(ObjectId serverID, ObjectId folderID, ObjectId resourceID, Hashtable serviceParam)
    {
      // Do nothing for now
    }
    
    public void resourceReaderRequested(ObjectId serverID, ObjectId folderID, ObjectId resourceID, Hashtable serviceParam)
    {
      // Do nothing for now
    }
    
    public void resourceTokenReleased(ObjectId serverID, ObjectId folderID, ObjectId resourceID,
                                      Hashtable serviceParam)
    {
      // Do nothing for now
    }
    
    /** An event indicating that a resource has been added.
     * @param	serverID	The id of the server.
     * @param	projectID	The id of the project.
     * @param	resourceID	The id of the resource that has been added.
     * @param	serviceParam	A Hashtable with extra parameters.
     */

    public void resourceAdded(final ObjectId serverID, ObjectId projectID, ObjectId resourceID,
                              Hashtable serviceParam)
    {
      final String logHeader = "ICS::IndexChangeService::IndexChangedListener::resourceAdded:";

      GeneralUtils.log("****", logHeader);
      
      // Future clean up to detect the feature so we don't operate from the outside
      // knowing that LogicalOperationInfo will be in our hash table
      LogicalOperationInfo info = (LogicalOperationInfo )serviceParam.get("logical.operation.info");

      //return immediately
      if (info == null) {
        System.out.println("ICS::IndexChangeService::IndexChangedListener::resourceAdded:ERROR: Sam changed this code and didn't finish his changes; this is just a hack right now.") ;

        System.out.println("ICS::IndexChangeService::IndexChangedListener::resourceAdded:serviceParam.get(\"logical.operation.info\") should not be returning null; this means that the copyResource and moveResource in ServletHelper.java are not creating it, or something like that.") ;        
        return;
      }
      
      String original = info._operation;
      
      String actionStr = null;
      
      if ( original.equals ("add") || original.equals ("save") )
        actionStr = "added";
      else if (original.equals ("copy"))
        actionStr = "copied";
      else
        GeneralUtils.log("Logical operation is " + original, logHeader);

      // The project is passed as both the old and the new folder, so the job deletes and rebuilds
      // the resource where it is.
      ResDelAndAdd rDandA = new ResDelAndAdd (serverID, projectID,
                                              projectID, resourceID, null);

      // Until reindexing has finished, jobs are held in _pendingJobs and replayed later instead of
      // reaching the pool.
      if(_reindexingFinished){
        _pool.addJob(rDandA);
      }
      else{        
        _pendingJobs.add(rDandA);
      }
      _changedOnDisk = true;
 
    } // resourceAdded
    
    /** An event indicating that a resource has been moved.
     * @param	serverID	The id of the server.
     * @param	oldFolderID	The id of the folder the resource was moved from.
     * @param	newFolderID	The id of the folder the resource was moved to.
     * @param	resourceID	The id of the resource.
     * @param	serviceParam	A Hashtable with extra parameters.
     */
    public void resourceMoved (ObjectId serverID, ObjectId oldFolderID,
                               ObjectId newFolderID,
                               ObjectId resourceID,
                               Hashtable serviceParam) {

      final String logHeader = "ICS::IndexChangeService::IndexChangedListener::resourceMoved:";

      GeneralUtils.log("****", logHeader);
      
      // Future clean up to detect the feature so we don't operate from the outside
      // knowing that LogicalOperationInfo will be in our hash table
      LogicalOperationInfo info = (LogicalOperationInfo )serviceParam.get("logical.operation.info");
 
      if (info == null) {
        System.out.println("ICS::IndexChangeService::IndexChangedListener::resourceMoved:ERROR: Sam changed this code and didn't finish his changes; this is just a hack right now.") ;

        System.out.println("ICS::IndexChangeService::IndexChangedListener::resourceMoved:serviceParam.get(\"logical.operation.info\") should not be returning null; this means that the copyResource and moveResource in ServletHelper.java are not creating it, or something like that.") ;        
        return;
      }

      String logicalInfo = info.toXML();
        
      GeneralUtils.log(logicalInfo, logHeader);
      
      // A move rebuilds the resource from its new folder. Type checks use its old folder.
      ResDelAndAdd rDandA = new ResDelAndAdd (serverID, oldFolderID,
                                              newFolderID, resourceID,
                                              null);

      if(_reindexingFinished){
        _pool.addJob(rDandA);
      }
      else {
        _pendingJobs.add(rDandA);
      }

 
      _changedOnDisk = true;
    } // resourceMoved
    
    
    public void resourceDeleted(ObjectId serverID, ObjectId parentID, ObjectId resourceID,
                                Hashtable serviceParam)
    {
      // A deletion without the folder flag is treated as a non-folder. Its child documents are not
      // removed by the "parents" term.
      resourceDeleted(serverID, parentID, resourceID, false, serviceParam);
    }
    
    
    /** An event indicating that a resource has been deleted.
     * @param	serverID	The id of the server.
     * @param	parentID	The id of the folder the resource was in when it was deleted.
     * @param	resourceID	The id of the resource that has been deleted.
     * @param	isFolder	A boolean indicating whether the resource is a folder.
     * @param	serviceParam	A Hashtable with extra parameters.
     */
    public void resourceDeleted(final ObjectId serverID, final ObjectId parentID, final ObjectId resourceID, final boolean isFolder,
                                final Hashtable serviceParam)
    {

      final String logHeader = "ICS::IndexChangeService::IndexChangedListener::resourceDeleted:";

      // this now is run in a separate thread, since otherwise
      // deleting a large project was unacceptably slow

      new Thread("RESDEL"){
        public void run(){

          GeneralUtils.log("****", logHeader);

          String resourceName = "<resource deleted>"; // Default
          String path = ""; // Default

          // querying resource info object from prior existance in index
          // which gets the url path from the original resource info properties
          // so even if it no longer exists in the database, the url path will
          // still be correct.
          CMQuery.init();
          // The resource is looked up in the index by "rid:" before it is deleted there, since the
          // index entry still holds its name and path.
          Vector results = CMQuery.submitLocal ("rid:" + resourceID.toString());
          ResourceSearchResult result = null;

          if (results != null && results.size() > 0) {
	    result = (ResourceSearchResult)results.elementAt (0);
            resourceName = result.getName();
            path = result.getIndexedData ("parents");
          }

          CMQuery.close();

          ResDel rDel = new ResDel (serverID, parentID, resourceID,
                                    isFolder, null);

          if(_reindexingFinished){
            _pool.addJob(rDel);
          }
          else{
            _pendingJobs.add(rDel);
          }
          _changedOnDisk = true;
        }
      }.start();
    } // resourceDeleted
    
    
    /** A resource was modified.
     * @param	serverID	The id of the server.
     * @param	folderID	The id of the folder the resource is in.
     * @param	resourceID	The id of the resource that has been modified.
     * @param	serviceParam	A Hashtable with extra parameters.
     */
    public void resourceModified(ObjectId serverID, 
                                 ObjectId folderID, 
                                 ObjectId resourceID,
                                 Hashtable serviceParam)
    {

      final String logHeader = "ICS::IndexChangeService::IndexChangedListener::resourceModified:";

      GeneralUtils.log("****", logHeader);
      
      // The folder is passed as both the old and the new folder, so the modified resource is
      // rebuilt in place.
      ResDelAndAdd rDandA = new ResDelAndAdd (serverID, folderID, folderID, resourceID, null);

      if(_reindexingFinished){
        _pool.addJob(rDandA);
      }
      else {
        _pendingJobs.add(rDandA);
      }
      
      _changedOnDisk = true;
    } // resourceModified

    /** A resource was replaced.
     * @param	serverID	The id of the server.
     * @param	folderID	The id of the folder the resource is in.
     * @param	resourceID	The id of the resource that has been replaced.
     * @param	serviceParam	A Hashtable with extra parameters.
     */    
    public void resourceReplaced (ObjectId serverID, ObjectId folderID,
                                  ObjectId resourceID, Hashtable serviceParam) {

      final String logHeader = "ICS::IndexChangeService::IndexChangedListener::resourceReplaced:";

      GeneralUtils.log("****", logHeader);
      
      ResDelAndAdd rDandA = new ResDelAndAdd (serverID, folderID, folderID, resourceID, null);

      if (_reindexingFinished){
        _pool.addJob(rDandA);
      } else {
        _pendingJobs.add(rDandA);
      }
    
      _changedOnDisk = true;

    }

    /** A resource's info was changed.
     * @param	serverID	The id of the server.
     * @param	parentID	The id of the folder the resource is in.
     * @param	resourceID	The id of the resource that has been changed.
     * @param	serviceParam	A Hashtable with extra parameters.
     */
    public void resourceInfoChanged(ObjectId serverID, 
                                    ObjectId parentID, 
                                    ObjectId resourceID,
                                    Hashtable serviceParam)
    {

      final String logHeader = "ICS::IndexChangeService::IndexChangedListener::resourceInfoChanged:";

      GeneralUtils.log("****", logHeader);

      ResDelAndAdd rDandA = new ResDelAndAdd (serverID, parentID, parentID, resourceID, null);

      if(_reindexingFinished){
	_pool.addJob(rDandA); 
      }
      else{
        _pendingJobs.add(rDandA);
      }
      _changedOnDisk = true;
    } // resourceInfoChanged
    
    /** The indicated resource table has been completely rebuilt from re-indexing.
     * @param	resTable	The new resource table.
     */
    
    public void reindexingComplete(final ResourceTable resTable) {

      Thread thread = new Thread("INDXCOM"){

        public void run(){

          final String logHeader = "ICS::IndexChangeService::IndexChangedListener::reindexingComplete:";

          GeneralUtils.log("++++++++++++++++++++++++++++++++++++++++++++++Reindexing is now complete++++++++++++++++++++++++++++++++++++++",logHeader);
          GeneralUtils.log("++++++++++++++++++++++++++++++++++++++++++++++" + new Date().toString() + " \n",logHeader);

          // The index is reopened without being recreated before the check and the replay below.
          CMIndex.init (false);

          _resTable = resTable;

          // The consistency check is skipped when CMIndex.reset shows the index was just created.
          if (!CMIndex.reset) {
            GeneralUtils.log("Do integrity check.",logHeader);

            // resTable is the original table from resource table factory
            CheckConsistency cc = new CheckConsistency(_icl,_resTable,_isRemote);

            try {
              cc.checkResourceTable();
            } catch (DataAccessException e) {
              GeneralUtils.log("Error checking consistency table " + e,logHeader);

              e.printStackTrace();
            }
          }
          else {
            GeneralUtils.log("Integrity check is not needed. Index was just created.",logHeader);
          }

          // Pending changes are replayed only into an existing index that saw changes on disk.
          // Otherwise the list is discarded.
          if (!CMIndex.reset && _changedOnDisk ){

            GeneralUtils.log("Working on OS file changes.",logHeader);

            for(Enumeration e = _pendingJobs.elements(); e.hasMoreElements();)
              _pool.addJob((Runnable)e.nextElement());
          }
          else { //There were no changes to work on
            GeneralUtils.log("Resetting index, so ignoring file changes.",logHeader);
            _pendingJobs.clear();
          }

          //Pick up on failures to close the indexWriter correctly.
          try {
            // Taking the writer and write lock and then finishing the write closes an index writer
            // that an earlier run left open. A DataAccessException here is only printed.
            CMIndex.getIndexWriterAndWriteLock();
            CMIndex.finishWrite();
          } catch (DataAccessException e) {
            e.printStackTrace();
          }
        }// run();
      };// Thread
      thread.start();
    } // reindexingComplete

    /** The root directory of the
     * writable space has changed. The index should be deleted
     * and a reindexing operation triggered.
     */

    public void rootDirectoryChanged () {
      final String logHeader = "ICS::IndexChangeService::IndexChangedListener::rootDirectoryChanged:";

      GeneralUtils.log("++++++++++++++++++++++++++++++++++++++++++++++Root Directory Changed ++++++++++++++++++++++++++++++++++++++",
                       logHeader);
      GeneralUtils.log("++++++++++++++++++++++++++++++++++++++++++++++" + new Date().toString() + " \n",
                       logHeader);

      // Queued indexing jobs are dropped before the index is reinitialised for the new root.
      if (CMIndex._pool != null) {
        CMIndex._pool.clearJobs();
      }

      CMIndex.init(false);

      if (_isRemote) {
        String hostName = _privServer.getServerId().toString();
        hostName = hostName.replace(':','a');

        GeneralUtils.log("Hostname is " + hostName, logHeader);            
        GeneralUtils.log("Index directory is " + CMIndex.getIndexFileName(), logHeader);
        GeneralUtils.log("Setting server id to " + hostName, logHeader);

        // The feed is rebuilt only when one already exists and sending is enabled. The old feed is
        // cleared first.
        if(_isf != null){
          String send = _privServer.getSetting("sendtoindexserver");
          if (send == null || 
              (send != null && 
               send.toLowerCase().equals("true"))){

            String timeout = _privServer.getSetting("sendtoindexserver.timeout");
            int to;
            try {
              if(timeout != null)
                to = Integer.parseInt(timeout);
              else
                to = 10; //defaults to 10 minutes.        
            } catch (NumberFormatException ne){
              to = 10;
            }

            GeneralUtils.log("The timeout is set to " + to + " minutes.",logHeader);
            _isf.clear();
            // The timeout in minutes is converted to milliseconds, so 10 becomes 600000.
            _isf = new IndexServerFeed(hostName, CMIndex.getIndexFileName(), hostName, CMIndex.getISForServer(),to * 60 * 1000);

            setIndexChanged();

            CMIndex._isf = _isf;
          }
        
        } else if (_isf != null) {
          _isf.setISFName(hostName);
          _isf.setDir(CMIndex.getIndexFileName());
          _isf.setISFId(hostName);
          setIndexChanged();
        }
      } // if remote            
    } // rootDirectoryChanged()

        
    public void clientCollaborationChanged(boolean isOn, ObjectId clientHistoryId, Hashtable params){
      // Empty for now
    }
    
    public void clientCollaborationChatSent(ObjectId clientId, Hashtable serviceParam){
      // Empty for now
    }
      

  } /** END CLASS IndexChangedListener **/

} // end class IndexChangeService
