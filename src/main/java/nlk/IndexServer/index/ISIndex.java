package nlk.IndexServer.index;

import EDU.oswego.cs.dl.util.concurrent.ReentrantWriterPreferenceReadWriteLock;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.RequestSender;
import edu.uwf.net.HostConnectionInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import nlk.IndexServer.IndexServerStats;
import nlk.IndexServer.updater.Updater;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.CMapAnalyzer;
import nlk.indexer.CMapSimilarity;
import nlk.indexer.EntryManager;
import nlk.indexer.IndexChangeDocument;
import nlk.indexer.IndexCorruptEvt;
import nlk.indexer.IndexStatistics;
import nlk.indexer.MasterACL;
import nlk.indexer.cbr.MapEntries;
import nlk.serverManager.ServerManager;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.store.FSDirectory;

public class ISIndex {

  // dir that houses the indices on the IS (ie this dir contains dirs for each cmapserver)
  String _indexDirectory = "indicies"+File.separator;
  String _tmpDir = "tmp";
  int _maxDaysIdle = 3;

  Map _servers = new HashMap(); // maps id to ISInfo
  Vector _serverInfos;
  Hashtable _serverInfoTable = new Hashtable();
  MasterIndex _masterIndex;
  IndexSearcher[] _searchers = null;

  String testerHost = "10.1.54.2";
  int testerPort = 7000;
  boolean sendNotifications = false;
  boolean ignoreTime = false;

  public Updater getUpdater() {
    return _updater;
  }

  Updater _updater = null;
  ReentrantWriterPreferenceReadWriteLock _msLock = new ReentrantWriterPreferenceReadWriteLock();

  Vector _corruptIndexPaths = new Vector();
  IndexServerStats _iss = new IndexServerStats();
  public IndexServerStats getISS() {
    return _iss;
  }
  public ISIndex(String indexDir) {
    System.out.println("ISIndex::Constructor "+indexDir);
    
    _indexDirectory = indexDir;
    if(!_indexDirectory.endsWith(File.separator)) {
      _indexDirectory += File.separator;
    }
    // The tmp directory always lives inside the index directory, which now ends with a separator.
    _tmpDir = _indexDirectory + "tmp";
    
    _serverInfos = new Vector();
    try {
      // If the server list cannot be fetched, the error is only logged and construction goes on
      // with an empty list.
      Enumeration servers = ServerManager.getInstance().getCachedListOfServers("cmapV3");
      while(servers.hasMoreElements()) {
        ServerInfo si = (ServerInfo)servers.nextElement();
        _serverInfos.add(si);
        _serverInfoTable.put(si.getServerId(),si);
      }
    } catch (Exception e) {
      System.out.println("Exception getting list of servers "+e);
      e.printStackTrace();
    } 

    // Servers on disk are loaded and their statistics reported before the Updater starts, so the
    // Updater never sees a partly loaded index.
    init(indexDir);
    getStats();
    _updater = new Updater(this);
    _updater.go();
  }

  public void testerNotification(String s) {
    // Nothing is sent unless sendNotifications is set, and a connection failure is only logged.
    if (sendNotifications) {
      try {
        Socket testerSocket = new Socket(testerHost, testerPort);
        BufferedReader rv =
          new BufferedReader(
            new InputStreamReader(
              testerSocket.getInputStream()));
        OutputStream os = testerSocket.getOutputStream();
        os.write(s.getBytes());
        os.flush();
        // Output is shut down before closing so the peer sees end of stream after the message. The
        // reply stream is never read.
        testerSocket.shutdownOutput();
        testerSocket.close();
      } catch (IOException ioe) {
        System.out.println("\t\t\t\t\tCan't send notifications to IndexServer Tester");
      }
    }
  }

  public class ISInfo {
    public String path;
    public IndexStatistics stats;
    public Date time;
    public Date lastWriteTime;
    public String id;
    public String name; // The server name
    public EntryManager entryManager;
    public ServerInfo info;
    public DBTmpDir tmpDir;
    public String nextStatus;
    public String lastShortRep;
  }
  /**
   * gets a lock so that index writers cannot get the lock while the search is waiting.
   *
   */
  public void getQueryLock() throws Exception {
    try {
      _msLock.readLock().acquire();
      System.out.println("Got Query Lock");
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * frees up the lock so updates can begin
   *
   */
  public void releaseQueryLock() {
    _msLock.readLock().release();
  }

  /**
   * This method must be called before doing ANY!!! updates to the master multiserarcher.
   *
   */
  public void getUpdateLock() {
    try {
      _msLock.writeLock().acquire();
      System.out.println("Got update lock");
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  /**
   * This method must be called AFTER ANY!!! updates to the master multiserarcher.
   *
   */
  public void releaseUpdateLock() {
    _msLock.writeLock().release();
    System.out.println("Released update lock");
  }

  public MultiSearcher getMS() {
    // The current searcher comes from the Updater and is assumed to be a MultiSearcher.
    return (MultiSearcher)_updater.getCurrentSearcher();
  }

  public String serverName(String key) {
    // Unknown keys fall back to the key itself as the name.
    ServerInfo si = (ServerInfo)_serverInfoTable.get(key);
    if (si != null) {
      System.out.println("Server Name is "+si.getServerName());
      return si.getServerName();
    }
    else
      return key;
  }
  
  public int numServers() {
    return _servers.size();
  }

  public void notifyServer(String key, Date lastUpdate) {

    // finds a servers location for its key/id.
    Hashtable servicereqhash = new Hashtable(2);
    servicereqhash.put("function.name", "sendIndex");
    servicereqhash.put("isdate",lastUpdate);
    boolean found = false;
    if(_serverInfos!=null) {
      Enumeration servers = _serverInfos.elements();
      while(servers.hasMoreElements()) {
        ServerInfo si = (ServerInfo)servers.nextElement();
        // Ids are matched in the form with ':' replaced by 'a', the same form readId returns, so
        // the key must already be in that form. Every matching server is notified.
        String repKey = si.getServerId().replace(':','a');
        if(si!=null && repKey.equals(key)) {
          found = true;
          try {
            System.out.println("Sending notification to server "+serverName(key)+" : "+key);
            RequestSender.sendServiceRequest(
              new HostConnectionInfo(
                  si.getIPAddress(),
                  si.getPortNumber(),
                  si.getWebserverPortNumber()),
              "IndexChangeService",
              servicereqhash);
          } catch (GenericXcp x) {
            System.out.println("Some problem with notifying the server "+x);
          }
        }
      }
      if (!found)
        System.out.println("Could not find the server info record for "+key);
    }
    else {
      System.out.println("Server info vector is null");
    }
  }
  /**
   * Creates a list of the servers that are ready for updates.
   */
  public synchronized Vector containsList() {
   
    Vector result = new Vector();
     
    Vector keys = new Vector(_servers.keySet());
    for (int i=0; i< keys.size(); i++) {
      String key = (String)keys.elementAt(i);
      if (contains(key)) {
        result.add(key);
        // For backwards compatibility, we will also put a version of the key
        // that has the colon replaced
        if (key.indexOf(":") >= 0)
          result.add(key.replace(':','a'));
      }
    }
    return result;
  }
  
  /**
   * Checks to see if the key is known and its index is within the time limit.
   */
  public synchronized boolean contains(String key) {
    // A key counts only if it is known and its last update is less than two hours old at the time
    // of the call.
    boolean result = (_servers.get(key) != null);
    if(result) { // if is contains then need to verify it's within time.
      result = withinTimeLimit(new Date(),getLastUpdate(key));
    }

    return result;
  }

  /**
   * Return true if there is a MACL assigned to this server
   */
  public boolean hasMACL(String key) {
    // Unknown keys are created by getSInfo and then report no MACL.
    return getSInfo(key).tmpDir.getReadACL() != null;
  }
  
  public void dumpMACL() {
    System.out.println("Dumping list of macls");
    for (String key : (Set<String>)_servers.keySet()) {
      if (hasMACL(key)) {
        System.out.println("Key: " +key+" has macl");
      }
      else {
        System.out.println("Key: " +key+" has NO macl");
      }
    }
  }
  
  public MasterACL getMACL(String key) {
    return getSInfo(key).tmpDir.getReadACL();
  }

  /**
   * A server counts only if its last update is within two hours of systemStart and it has an index
   * path.
   */
  public int numUpToDateServers(Date systemStart) {
    int count = 0;
    for (String key : (Set<String>)_servers.keySet()) {
      if (withinTimeLimit(systemStart,getLastUpdate(key)) && getDir(key) != null) {
        count++;
      }
    }
    return count;
  }

  /**
   * returns true if date2 is less than two hours before date1
   *
   * @param date1
   * @param date2
   */
  private boolean withinTimeLimit(Date date1, Date date2) {
    if (ignoreTime)
      return true;
    // Unless ignoreTime is set, a null date on either side always means out of date.
    if (date1 != null && date2 != null) {
      // The difference is truncated to whole minutes. For example, date1 10:00:00 and date2
      // 08:00:30 give 7170000 ms, which is 119 minutes, so the result is true. A date2 later than
      // date1 gives a negative difference, which also counts as within the limit.
      long diffInMil = date1.getTime() - date2.getTime();
      long diffInMinutes = diffInMil/(60 * 1000);
      int MAX_MINUTES = 2 * 60;
      return (diffInMinutes < MAX_MINUTES);
    }
    System.out.println("Checking "+date1+" and "+date2);
    return false;
  }

  /**
   * Returns a list of servers that have been updated within the time parameter.
   *
   * @param systemStart
   */
  public Vector upToDateServerNames(Date systemStart) {
    Vector result = new Vector();
    for (String key : (Set<String>)_servers.keySet()) {
      Date lastUpdate = getLastUpdate(key);
      // Same criteria as numUpToDateServers, and the keys are returned in map order.
      if (lastUpdate != null && withinTimeLimit(systemStart,lastUpdate) && getDir(key) != null) {
        result.add(key);
      }
    }
    System.out.println("\n\nThere are "+result.size()+" servers current\n\n");
    return result;
  }

  /**
   * Just dumps the statistics for all of the indicies of the servers that are in the servers list.
   */
  public void getStats() {
    Vector keys = new Vector(_servers.keySet());
    int size = keys.size();

    // Per-server statistics are summed into one aggregate, and servers without statistics are only
    // logged.
    IndexStatistics istats = new IndexStatistics("aggregate");
    Enumeration ve = keys.elements();
    while(ve.hasMoreElements()) {
      String key = (String)ve.nextElement();
      ISInfo info = getSInfo(key);
      IndexStatistics stats1 = info.stats;
      if (stats1 != null) {
        istats.add(stats1);
      }
      else {
        System.out.println("stats for "+info.id+" are null");
      }
    }
    System.out.println("Report for "+size+" indicies in IndexSever");
    System.out.println(istats.report());
  }

  /**
   * Merges a group of indices into one index.
   *
   */
  public void mergeIndices() {

    Vector keys = new Vector(_servers.keySet());
    FSDirectory[] dirs = new FSDirectory[keys.size()];
    int count = 0;
    Enumeration ve = keys.elements();
    while(ve.hasMoreElements()) {
      String key = (String)ve.nextElement();

      ISInfo info = (ISInfo)_servers.get(key);
      String dirname = info.path;
      if(dirname!=null) {
        try {
          // Directories without a path, or ones that fail to open, take no slot, and count only
          // advances on success.
          dirs[count] = FSDirectory.getDirectory(dirname,false);
          count++;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // The merged index goes into a "merge" directory beside the index directory. For example,
    // "indicies/" gives "indicies/../merge", and any existing index there is replaced.
    String tmpPath = _indexDirectory+".."+File.separator+"merge";
    try {
      System.out.println("Opening Writer");
      IndexWriter mainIW = new IndexWriter(tmpPath,
                                           new CMapAnalyzer(),
                                           true);

      System.out.println("adding readers");
      mainIW.addIndexes(dirs);
      System.out.println("optimizing");
      mainIW.optimize();
      System.out.println("closing");
      mainIW.close();
      System.out.println("Done at "+new Date()+".");

    } // end try
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void dumpConceptsAndLinkingPhrases() {
    try{ 
      BufferedWriter concepts =
        new BufferedWriter(new FileWriter(_indexDirectory+File.separator+"concepts.out"));
      BufferedWriter links =
        new BufferedWriter(new FileWriter(_indexDirectory+File.separator+"links.out"));
      BufferedWriter props =
        new BufferedWriter(new FileWriter(_indexDirectory+File.separator+"props.out"));
      // Servers without an entry manager will fail here. The writers are closed only when no
      // exception occurs.
      for (String key : (Set<String>)_servers.keySet()) {
        ISInfo info = getSInfo(key);
        if(info!=null) {
          info.entryManager.dump(concepts,links,props);
        }
      }
      props.close();
      concepts.close();
      links.close();
    } catch (IOException e) {
      System.out.println("Exception dumping concepts and linking phrases "+e);
      e.printStackTrace();
    }
  }


  public MapEntries getMapEntries(String key, String conceptlabel, String conceptId) {
    System.out.println("Get map entry for "+key+", "+conceptlabel+", "+conceptId);
    ISInfo info = getSInfo(key);

    if(info!=null) {
      EntryManager em = info.entryManager;
      if(em!=null) {
        // Entries are looked up by conceptId plus ".dat". The label is only logged.
        MapEntries entries = em.get(conceptId+".dat");
        return entries;
      }
    }
    return null;
  }

  public HashSet getConceptsEntriesForCMap(String key, String conceptlabel, String conceptId) {
    HashSet metaEntries = new HashSet();
    MapEntries entries = getMapEntries(key,conceptlabel,conceptId);
    if (entries == null) {
      return metaEntries;
    }

    // Each entry is a Vector whose elements are flattened into one set, so duplicates across
    // vectors collapse. When no entries are found, the result is an empty set.
    Iterator entriesIterator = entries.getEntryIterator();
    while(entriesIterator.hasNext()) {
      Vector theEntries = (Vector)entriesIterator.next();
      Iterator it = theEntries.iterator();
      while(it.hasNext()) {
        metaEntries.add(it.next());
      }
    }
    return metaEntries;
  }

  public IndexSearcher getSearcher(String key) {
    ISInfo info = getSInfo(key);
    String dir = info.path;
    // Null is returned when the server has no index path or the searcher cannot be opened.
    if(dir==null) {
      IndexSearcher none = null;
      System.out.println("Returning none for searcher name ");
      return none;
    }
    IndexSearcher is = null;
    System.out.println("Found dir for "+info.name+" at "+dir);
    try {
      is = new IndexSearcher(dir);
      // Searchers use the same similarity as the index changes applied in processChanges.
      is.setSimilarity(new CMapSimilarity());
    }
    catch (IOException e) {
      System.out.println("IO Exception getting searcher ");
      e.printStackTrace();
    }
    return is;
  }

  /**
   * Sets the index locations based on values for each servers index in the location indiciated by dir.
   *
   *
   */
  public void init(String dir) {
    System.out.println("ISIndex::init "+dir);
    File idir = new File(dir);
    if(!idir.exists()) {
      if(idir.mkdir()) {
        System.out.println("ISIndex::init "+dir+" directory was created");
        File f1 = new File(_tmpDir);
        if(f1.mkdir()) { // create tmp dir for holding extractions of indexes.
          System.out.println("ISIndex::init "+_tmpDir+" directory was created");
        } else {
          System.out.println("Directory "+_tmpDir+" could not be created");
        }

      } else {
        System.out.println("Directory "+dir+" could not be created");
      }
    } else {
      // need to verify tmpdir exists.
      System.out.println("Checking for tmp directory "+_tmpDir);
      File tmpDirFile = new File(_tmpDir);
      if(!tmpDirFile.exists()) {
        if(tmpDirFile.mkdir()) {
          System.out.println("ISIndex::init "+_tmpDir+" directory was created");
         }
      } else {
        System.out.println("Tmp dir already exists!");
      }
        
        
      // load ISIndex from the key directories.
      File[] subdirs = idir.listFiles();
      System.out.println("There are "+subdirs.length+" indices that have been stored.");
      for(int s = 0; s < subdirs.length; s++) {
        System.out.println("\n\n\n*****************************");
        String subid = subdirs[s].getName();
        // The tmp directory and hidden entries sit beside the per-server directories and are not
        // servers.
        if(subid.equals("tmp")) {
          continue; // skip adding this as a key directory.
        }

        if (subid.startsWith(".")) { // is a hidden file?
          continue; // don't process it as a server.
          
        }
        String subdir = subdirs[s].getPath();
        ISInfo si = new ISInfo();
        try {
          si.tmpDir = new DBTmpDir(subdir);
        } catch (IOException e) {
          System.out.println("Error setting up or finding new current directory");
          e.printStackTrace();
          // A per-server directory that cannot be set up stops the whole process.
          System.exit(0);
        }           
        si.id = subid;

        // check to see if the AUTHORATATIVE dir exists
        File f = new File(si.tmpDir.getReadDir());
        File segments = findSegmentDir(f);
        if (segments != null) {
          // segment dir was found so keep the key... if its time is okay
          Date lastUpdate = readTime(f.toString());
          // A missing or unreadable lastUpdate.txt makes readTime return null, and withinTimeLimit
          // treats null as out of date, so such an index is deleted here as too old.
          if (!withinTimeLimit(new Date(), lastUpdate)) {
            System.out.println(subid+" is too old, so we're deleting it");
            // Entries named "current" are kept. Because deleteAll removes children before their
            // parent, and a non-empty directory cannot be deleted, the directories above a kept
            // entry survive too.
            deleteAll(f, new String[] {f.toString(), "current"} );            continue;
          }
          System.out.println("Server Time  ("+subid+", "+lastUpdate+")");

          si.time = lastUpdate;
          si.lastWriteTime = lastUpdate;
          // The index path is the directory that holds the segments file, which may be several
          // levels below the read directory.
          String name = segments.getParent(); // set to the dir that is the parent of segments
          System.out.println("Server Name  ("+subid+", "+name+")");
          si.path = name;
            
          // Get the server id.
          String id = readId(f.toString());
          System.out.println("Server ID ("+id+", "+f+")");
            
          MasterACL macl = readAndCreateMacl(f.toString());
          if (macl != null) {
            System.out.println("Found the MACL at startup time for "+subid);
            si.tmpDir.setReadACL(macl);
          }
          else {
            System.out.println("Could not find MACL for "+subid+" in dir "+f.toString());
          }
            
          // The entry is registered before finalizing because finalizeIndex stores statistics
          // through getSInfo(subid), which would otherwise create a fresh ISInfo and the stats
          // would not land on si.
          _servers.put(subid,si);
          try {
            if(!finalizeIndex(subid,name)) {
              System.out.println("\n\n\nCould not finalize index for " + subid);
              // A failed finalization removes the server's whole directory from disk. An exception
              // only drops it from the map and leaves the files.
              deleteAll(subdirs[s]);
              _servers.remove(subid);
            }
          }
          catch (Exception e) {
            System.out.println("error initializing index "+subid);
            e.printStackTrace();
            _servers.remove(subid);
          }
        }
        else {
          System.out.println("Could not find segment dir for "+subid);
          if (!subid.equals("tmp")) {
                 
          // segment dir not found. assume that finalize didn't happen and delete this
          deleteAll(subdirs[s]);
          }
        }
      }
    }
  }

  private void deleteAll(File subdir) {
    deleteAll(subdir,null);
  }

  /**
   * deletes recursively all of the files except for the ones in keep
   *
   * @param file The file to be deleted
   * @param keep A list of files that must be keep. If no keep needed then pass in null
   */
  private void deleteAll(File file, String[] keep) {
    // Children are deleted before the file itself, so a directory is removed only once it is
    // empty. Anything kept anywhere below it also keeps the directory.
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      for (int c=0; c<children.length; c++) {
        deleteAll(children[c], keep);
      }
    }
    boolean bkeep = false;
    if (keep != null) {
      for (int i=0; i< keep.length; i++) {
        // Keep entries are compared with the bare file name, not the path, so a kept name is kept
        // at every depth of the tree.
        if (keep[i].equals(file.getName())) {
          bkeep = true;
        }
      }
    }
    if (!bkeep)
      file.delete();
  }

  public String getTmpDir() {
    return _tmpDir+File.separator;
  }
  public String getIndexDir() {
    return _indexDirectory;
  }

  /**
   * This is main entry point for class.
   */
  public static void main(String[] args) {
    ISIndex in = new ISIndex(args[0]);
    in.mergeIndices();
  }

	/**
	 * This method prepares for the updating of the encoded index but puts the
	 * updated index into the tmp dir.
	 * @param id key of the cmap server
	 * @param encodedIndex The jar file with the new or updated index contents
	 */
	public boolean addToIndex(String id,EncodedIndex encodedIndex) {
    String source = encodedIndex.getJarName();
    String destination = _indexDirectory;
    boolean success = true;
    boolean finalized = false;
		String separator = new String(File.separator);
		if(!destination.endsWith(File.separator)) {
			destination += separator;
		}
    ISInfo sIndex = getSInfo(id);
    
    try {
      // All directory work for this id happens between useDirs and the releaseDirs in the finally
      // block, which runs even if decoding or finalization throws.
      sIndex.tmpDir.useDirs();
      DecodedIndex decodedIndex;
      destination = sIndex.tmpDir.getWriteDir();
      // The write directory's contents are cleared before the jar is decoded into it.
      deleteAll(new File(destination), new String[] {destination} );
      decodedIndex = new DecodedIndex(source,destination);
      if(decodedIndex.decode()) {
        System.out.println("\nGoing to finalize index...");
        finalized = finalizeIndex(id,destination + separator + "cmindex.luc" + separator);
        if(!finalized) {
          System.out.println("\n\n\nCould not finalize index for "+id);
          System.out.println("Deleting temporary file...");
          deleteAll(new File(destination),new String[]{destination});
        }
        System.out.println("Finalization Complete.");
      } else {
        System.out.println("\n\n\nCould not decode index for "+id);
        System.out.println("Deleting temporary file...");
        deleteAll(new File(destination),new String[]{destination});
        success = false;
      }
    } catch (InterruptedException e) {
      System.out.println("Could not get directory to write.  Index not updated");
      e.printStackTrace();
      success = false;
    } finally {
      sIndex.tmpDir.releaseDirs();
    }
    System.out.println("Deleting jar file at "+source);
    // The uploaded jar is deleted whether decoding and finalization succeeded or not.
    new File(source).delete();
    
    if (finalized && !id.equals("")) {
      // Update the data
      ISInfo info = (ISInfo)_servers.get(id);
      // The MACL is read from the freshly decoded write directory and becomes the write ACL, not
      // the read ACL.
      MasterACL macl = readAndCreateMacl(destination);
      if (macl != null) {
        info.tmpDir.setWriteACL(macl);
        System.out.println("MACL update worked!");
      }
      

      // Changes cached while this full index was pending are dropped before the full update is
      // announced.
      if (_updater.hasPendingFullUpdate(id)) {
        _updater.clearCacheChanges(id);
        
      }
      _updater.notifyFullUpdate(id);
    }
    return success;
	}

  /**
   * Finalizes the index at the given location, updating its statistics.
   */
  private boolean finalizeIndex(String id, String desination) {
    return finalizeIndex(id, desination, true);

  }


  /**
   * Removes stale locks from the index and gathers its statistics.
   *
   * @param name the name associated with the index. (ie the server name)
   * @param destinationx the attached index for the servers location.
   * @param bUpdateStats currently unused; the statistics are always updated.
   * @return true if the index could be finalized
   */
  private boolean finalizeIndex(String name, String destinationx, boolean bUpdateStats) {
    boolean success = true;
    Object obj = null;
    String destination = destinationx;


    System.out.println("Directory is "+destination);
    if (destination != null) {
      File dir = new File(destination);
      // delete the lock file just in case
      File[] files = dir.listFiles();
      // listFiles returns null when the path does not exist or is not a directory, and the index
      // then cannot be finalized. A null destination skips all checks and reports success.
      if (files ==  null)  {
        return false;
      }
      for (int x=0; x<files.length; x++) {
        // Only files directly in the index directory whose names end in "lock" are removed, and a
        // failed delete is only logged.
        if (files[x].getName().endsWith("lock")) {
          try {
            System.out.println("Deleting an extraneous lock file " + files[x].getName());
            files[x].delete();
          }
          catch (SecurityException se) {
            System.out.println("Had a security exception removing lucene index lock "+se);
          }
        }
      }

      // check for lock on directory name.
      try {
        FSDirectory p = FSDirectory.getDirectory(destination,false);
        // Any lock Lucene still sees on the directory is cleared before statistics are gathered.
        if(IndexReader.isLocked(p)) {
          System.out.println("Index directory "+destinationx+" was locked, so removing it.");
          IndexReader.unlock(p);
        } else {
          System.out.println("Index directory "+destinationx+" is not locked.");
        }
        IndexStatistics stats = updateStatistics(name, destination);
        System.out.println("Statistics report is "+stats.report());
      }
      catch (IndexCorruptEvt ice) {
        ice.printStackTrace();
        success = false;
      }
      catch (IOException z) {
        System.out.println("Error accessing "+destinationx+" "+z);
        z.printStackTrace();
        success = false;
      }
      catch (Exception e) {
        e.printStackTrace();
        success = false;
      }
    }
    System.out.println("Finalization complete!");
    return success;
  }


  /**
   * Gathers a set of statistics over the Index.
   *
   * @param name The name of the index.
   * @param destination a path to the index.
   *
   */
  private IndexStatistics updateStatistics(String name, String destination) throws IndexCorruptEvt {
    IndexStatistics stats = new IndexStatistics(destination);
    stats.gatherStatistics(false); // do a shallow examination of the index.
    // first get the info object
    ISInfo info = getSInfo(name);
    // store the new statistics
    System.out.println("Storing stats = "+( stats != null ? (stats.report()) : "none"));
    info.stats = stats;
    String currStat = stats.shortReport();
    // if the old stats exist && it has the same stsatid
    if(info.lastShortRep!=null&& info.lastShortRep.equals(currStat)) {
      info.nextStatus = "Good";
    } else {
      info.nextStatus = "SV:"+info.lastShortRep+"\n"+"IS:"+currStat;
    }
    System.out.println("Next status is "+info.nextStatus);
    putSInfo(name,info);
    return stats;
  }

  /**
   * gets an ISInfo object. If one does not exist than one will be created.
   *
   * @param key
   */
  public ISInfo getSInfo(String key) {
    // A lookup miss creates and registers an empty entry, so calling this for an unknown key adds
    // it to _servers and to every later count.
    ISInfo si = (ISInfo)_servers.get(key);
    if (si == null) {
      si = new ISInfo();
      _servers.put(key,si);
      try {
        si.tmpDir = new DBTmpDir(_indexDirectory+File.separator+key);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return si;
  }

  /**
   * Looks at the supplied ISInfo and the key and updates the values.
   *
   * @param key
   * @param si
   */
  public void putSInfo(String key, ISInfo si) {
    if (si != null) {
      _servers.put(key, si);
    }
  }

  /**
   * Writes the lastUpdate date into the directory.
   *
   * @param dir
   * @param time
   */
  public void writeTime(String dir, Date time) {

    String lupdate = dir;
    String sep = File.separator;
    if(!lupdate.endsWith(File.separator)) {
      lupdate = lupdate.concat(sep);
    }
    String tfile = lupdate+"lastUpdate.txt";
    try {
      // The date is written as a serialized Date object, not as text, and readTime expects exactly
      // that format.
      ObjectOutputStream oos =
        new ObjectOutputStream(new FileOutputStream(tfile));
      oos.writeObject(time);
      oos.close();
    } catch (IOException e) {
      System.out.println("Could not write lastUpdate to "+tfile);
      System.out.println(e);
    }
  }

  /**
   * Reads the value out of the lastupdate file.
   *
   * @param dir
   */
  public Date readTime(String dir) {
    Date lastUpdate = null;
    Calendar c = Calendar.getInstance();
    c.add(Calendar.HOUR,-2);
    lastUpdate = null;
    try {
      ObjectInputStream ois =
        new ObjectInputStream(new FileInputStream(dir+File.separator+"lastUpdate.txt"));
      // Null is returned when the file is missing, unreadable or holds no Date.
      lastUpdate = (Date) ois.readObject();
      ois.close();
    } catch (IOException e) {
      System.out.println("Could not read lastUpdate from "+dir+File.separator+"lastUpdate.txt");
      System.out.println(e);
    } catch (ClassNotFoundException e2) {
      System.out.println("Could not read lastUpdate from "+dir+File.separator+"lastUpdate.txt");
      System.out.println("Date class not found.");
      System.out.println(e2);
    }
    return lastUpdate;
  }


  /**
   * Writes the server key into the directory.
   *
   * @param dir
   * @param sId
   */
  public void writeId(String dir, String sId) {
    String lupdate = dir;
    String sep = File.separator;
    if(!lupdate.endsWith(File.separator)) {
      lupdate = lupdate.concat(sep);
    }
    String tfile = lupdate+"id.txt";
    try {
      BufferedWriter bw =
        new BufferedWriter(new FileWriter(tfile));
      bw.write(sId);
      bw.close();
    } catch (IOException e) {
      System.out.println("Could not write serverid to "+tfile);
      System.out.println(e);
    }
  }

  /**
   * Reads the value out of the id file.
   *
   * @param dir
   */
  public String readId(String dir) {
    String Id = "none";
    try {
      FileReader fr = new FileReader(dir+File.separator+"id.txt");
      if(fr!=null) {
        BufferedReader br = new BufferedReader(fr);
        if(br!=null) {
          // Only the first line of id.txt is used.
          String line = br.readLine();
          if (line != null) // an empty file keeps the default id
            Id = line;
          br.close();
        }
      }
    } catch (IOException e) {
      System.out.println("Could not read id from "+dir+File.separator+"id.txt");
      System.out.println(e);
    }
    // The stored id is returned with ':' replaced by 'a'. A missing or unreadable file yields
    // "none" in that form.
    return Id.replace(':','a');
  }

  public Iterator getServers() {
    return _servers.keySet().iterator();

  }

  public String getDir(String key) {
    return ((ISInfo)_servers.get(key)).path;
  }

  // gets the last time the key was updated.
  public Date getLastUpdate(String key) {
    return getSInfo(key).time;
  }


  /**
   * Searches the tree for the segments, segments_xx or segments.gen file. It will return the first file found
   * or null if not found.
   *
   * @param f
   */
  public File findSegmentDir(File f) {
    String name;
    if (f.isFile()) {
      name = f.getName();
      // A match returns the segments file itself, not its directory. The search is depth first and
      // stops at the first match in listing order. A nonexistent path has no listing and no match.
      if (name.equals("segments") || name.equals("segments.gen") || name.startsWith("segments_")) {
        return f;
      }
      return null;
    }
    File[] files = f.listFiles();
    for (int x=0; x<files.length; x++) {
      File x1 = findSegmentDir(files[x]);
      if (x1 != null) {
        return x1;
      }
    }
    return null;
  }


  /**
   * recursivly looks for the location of the MACL file
   *
   * @param dir
   * @return The path to the MACL file, or null of not found
   */
  public String findMacl(String dir) {
    File dirf = new File(dir);
    File[] files = dirf.listFiles();
    String retval = null;
    for (int x=0; x<files.length; x++) {
      // The first macl.obj found in listing order wins, whether it is directly in this directory
      // or deeper.
      if (files[x].getName().equals("macl.obj"))
        return files[x].getPath();
      else if (files[x].isDirectory())
        retval = findMacl(files[x].getPath());
      if (retval != null)
        return retval;
    }
    return null;
  }

  public MasterACL readMacl(String dir) {
    try {
      ObjectInputStream ois =
        new ObjectInputStream(new FileInputStream(dir));
      MasterACL acl = (MasterACL) ois.readObject();
      return acl;
    } catch (IOException e) {
      System.out.println("Exception reading MACL :"+e);
      e.printStackTrace();
    } catch (ClassNotFoundException e1) {
      e1.printStackTrace();
    }
    return null;
  }


  /**
   * Looks for the MACL file below the given directory and reads it.
   * There is not always a file to hold the MACL; in this case null is returned.
   *
   * @param dir
   * @return MasterACL
   */
  public MasterACL readAndCreateMacl(String dir) {
    String path = findMacl(dir);
    // Null means no MACL file exists below dir, which is a normal case.
    if (path == null || !new File(path).exists())
      return null;
    else
      return readMacl(path);
  }

  /**
   * Traverse the file hierarchy underneath the path specified to find
   * the "cbr" directory.
   * @param fileToCheck
   */
  public File findCBRDir(File fileToCheck) {
		if (fileToCheck.isDirectory()) {
  		// The starting directory itself is returned if it is named "cbr".
  		if (fileToCheck.getName().equals("cbr"))
  			return fileToCheck;
  		File list[] = fileToCheck.listFiles();
	  	for(int i=0; i<list.length; i++) {
        File result = findCBRDir(list[i]);
        if (result != null)
          return result;
  		}
  	}
    return null;
  }

  /**
   * reads a file of a list of add files that need to be applied to the index.
   * @param id the server id
   * @param updates the path of the add file
   */
    public boolean updateIndex(String updateFileName, String id, String updates) {
	    try {
		    FileInputStream fis = new FileInputStream(updates);
		    ObjectInputStream ois = new ObjectInputStream(fis);
		    Vector changes = new Vector();
		    while(fis.available()>0) {
			    IndexChangeDocument add = (IndexChangeDocument)ois.readObject();
			    changes.add(add);
		    }
		    ois.close();

        // While a full index for this id is pending, incremental changes are only cached and not
        // applied to the current index.
        if (_updater.hasPendingFullUpdate(id)) {
          _updater.cacheChangesUntilUpdate(id, changes);
        }
        else {
          processChanges(id, changes, true);
        }

      ISInfo info = (ISInfo)_servers.get(id);
		    // Finalizing runs on the read directory's index even when the changes were only
		    // cached.
		    finalizeIndex(id, info.tmpDir.getReadDir() + File.separator + "cmindex.luc", false);
        // The update file is deleted only when it was read successfully. After an exception it
        // stays on disk.
        new File(updates).delete();
        return true;

      } catch(FileNotFoundException fnf) {
        System.out.println("couldn't open add file for reading "+fnf);
      } catch(IOException io) {
        System.out.println("io error reading add file "+io);
      } catch (ClassNotFoundException ex) {
        System.out.println("could not find the document class stored on disk "+ex);
      }
      return false;
  }

  /**
   * Takes the changes provided and adds them to the indicies.
   * Returns true if changes were made, and false if no changes were made
   * @param id
   * @param changes
   * @param bNotify
   */
  public boolean processChanges(String id, Vector changes, boolean bNotify) {
    boolean success = false;
      ISInfo info = (ISInfo)_servers.get(id);
      String path = info.tmpDir.getReadDir() + File.separator + "cmindex.luc";
      ChangeIndex ci = new ChangeIndex(path,new CMapAnalyzer(),new CMapSimilarity());
		    try {
      for(int i=0; i<changes.size(); i++) {
        IndexChangeDocument add = (IndexChangeDocument)changes.elementAt(i);
        // A "macl" operation changes no index documents. The ACL is written next to the index,
        // read back from disk and installed as the read ACL.
        if (add.getOperation().equals("macl")) {
              ISInfo si = getSInfo(id);
              String path2 = si.path+File.separator+"macl.obj";
              writeMACL(add.getMACL(), path2);
              MasterACL macl = readMacl(path2);
          si.tmpDir.setReadACL(macl);
        }
        else { // not an MACL change
          ci.handleIndexChangeDocument(add);
          success = true;  // only closes the index if a change was made
        }
      }
		    }
		    finally {
        // A batch made only of MACL changes never closes the ChangeIndex, sends no notification
        // and returns false.
        if (success) {  // only closes the index if a change was made
          ci.closeIndex();
          if (bNotify)
            _updater.notifyIndexChanged(id);
        }
      } // finally
      return success;
  }

  final private boolean writeMACL(MasterACL macl, String path) {
    try {
      // An existing MACL file is overwritten, not appended to.
      FileOutputStream fos = new FileOutputStream(path,false);
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      oos.writeObject(macl);
      oos.close();
      fos.close();
      return true;
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    catch (IOException i) {
      i.printStackTrace();
    }
    return false;
  }




}
