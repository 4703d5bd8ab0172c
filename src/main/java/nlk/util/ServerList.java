package nlk.util;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerManager;

/**
 * <P>This class can be instantiated only once.</P>
 * <P>You can get the ServerList object using  the
 * public method static ServerList getServerList()
 *
 */
public class ServerList {

    /**
     *
     * Note: this class can be instantiated only once
     * You can get the object using the static method
     * getServerList()
     */
    private ServerList()
    {
        _localServerInfo = null;
        _localServerId = null;

        // If the manager cannot be obtained the error is only printed, and later lookups throw
        // NullPointerException.
        try {
            _serverManager = ServerManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Single shared instance, created on first use by the synchronized getServerList.
     */
    static private ServerList _this = null;

    // Get serverList
    public static synchronized ServerList getServerList() {
        if (_this == null) {
            _this = new ServerList();
        }
        return _this;
    }

    /**
     *
     * @param serverID ObjectId
     * @return ServerInfo
     */
    public ServerInfo getServerInfo(ObjectId serverID) {
      String fp = "nlk.util.ServerList::getServerInfo: ";
      if( serverID == null)
        throw new NullPointerException("serverId");

      // The local server is answered from the fields set by setLocalServerInfo, without asking the
      // manager.
      try{
        if( _localServerId != null && serverID.equals(getLocalServerId()))
            return _localServerInfo;
      }
      catch (Exception e) {
        // Checking for local server should always succeed
      }

      ServerInfo info;
      // Otherwise get from serverManager
      info = _serverManager.getServerInfoById(serverID.toString());

      if (info == null) {
        System.out.println(fp + "Info: serverId  " + serverID
            + " is not in the ServerInfo cache.");
      }
      return info;
    }

    /**
     *
     * @param url URL
     * @return ServerInfo
     */
    public ServerInfo getServerInfo(URL url) {
      return _serverManager.getServerInfoByURL(url);
    }

    public ServerInfo getServerInfo(String serverId, int instanceId, String protocol) {
      String key = ServerInfo.createKey(serverId, instanceId, protocol);
      return _serverManager.getServerInfoByKey(protocol, key);
    }

    /** returns a copy of the main places list that has been filtered to include
     * only servers whose status is "up" */
    public java.util.Vector getPlacesList() {
        java.util.Vector filteredList = new java.util.Vector();
        java.util.Vector rawList = getEntirePlacesList();

        java.util.Enumeration e = rawList.elements();
        while (e.hasMoreElements()) {
            ServerInfo servInfo = (ServerInfo) e.nextElement();
            // Only a status of "up", in any letter case, is kept; a null status would throw here.
            if (servInfo.getStatus().equalsIgnoreCase("up"))
                filteredList.add (servInfo);
        }

        return filteredList;
    }

    /** returns a reference to the entire places list (potentially including machines
     *  that are explicitly marked as "down")
     */
    public java.util.Vector getEntirePlacesList() {
        return getServersList("cmapV3");
    }

    public java.util.Vector getServersList(String protocol){
        java.util.Vector servers = new java.util.Vector();

        // "*" becomes null, which is passed to the manager to mean any protocol.
        if( protocol.equalsIgnoreCase("*") )
          protocol = null;

        Enumeration en = _serverManager.getCachedListOfServers(protocol);
        while (en.hasMoreElements()) {
          servers.add( (ServerInfo)en.nextElement() );
        }
        return servers;
    }


    /**
     *
     * @param serverId ObjectId
     * @param info ServerInfo
     */
    public void setLocalServerInfo(ObjectId serverId, ServerInfo info) {
        _localServerId = serverId;
        _localServerInfo = info;
    }

    /**
     *
     * @return ObjectId
     */
    public ObjectId getLocalServerId() throws Exception{
        if (_localServerId == null)
          throw new java.lang.NullPointerException("_localServerId");
        return _localServerId;
    }

    public boolean containsKey(java.lang.String serverId) {
        return _serverManager.containsServerById(serverId);
    }

    /**
     * This code is used to wait 'n' seconds for the server list
     * to get to a stable size.
     *
     * @param maxSeconds Maximum seconds to wait
     */
    public void waitTilStable(int maxSeconds) {
        // Polls the list once per second. It stops when the list reaches the minimum expected
        // size, when two polls in a row give the same nonzero size, or when more than maxSeconds
        // have passed.
        String fp = "ServerList::waitTilStable(" + maxSeconds + " seconds): ";
        int prevSize, size;
        int howManyTries = 0;
        long et = 0; // elapsed time in milliseconds
        long startTime = 0;
        String reason = null;
        Vector upPlaces = null;

        upPlaces = getEntirePlacesList();

        // First check to see if the current size already indicates
        // that the server list is stable.
        if (upPlaces.size() >= _minExpectedListSize) {
            System.out.println(fp + "No need to stabilize server list. Size " + upPlaces.size()
                               + " already satisfies min expectation of " + _minExpectedListSize);
            return;
        } else {
            reason = " ... not sure! No reason given!";
        }

        // Else loop until a stable (and presumably complete list)
        // size is reached (indicated by the fact that the size hasn't
        // changed for 1 second.
        do  {
            // The size check runs before the timeout check, so a list that never reaches the
            // minimum can still stop early once its size stays the same.
            ++howManyTries;
            prevSize = upPlaces.size();
            startTime = System.currentTimeMillis();

            try {
                Thread.sleep(1000);  //wait for a server list update
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            upPlaces = getEntirePlacesList();
            et += (System.currentTimeMillis() - startTime);

            // check for an unstable server list
            size = upPlaces.size();

            // See if the min expected size has been matched or exceeded
            if (size >= _minExpectedListSize) { // then our wait has paid off.
                reason = "upPlaces.size " + upPlaces.size() + " has already"
                                      + " reached minimum size expectation of "
                                      + _minExpectedListSize;
                break;
            }

            if (upPlaces.size() > 0 && prevSize > 0 && upPlaces.size() == prevSize) {
                // If two successive reads of the list produce the same number of entries,
                // assume the list has stablized and return.
                reason = "the size of the Places list seems to have stabilized at " + prevSize;
                break;
            }

            // Time is counted in whole seconds, so with maxSeconds 3 the loop stops only after 4
            // or more seconds.
            if ((et / 1000) > maxSeconds) {
                reason = "we tried for " + (et/1000) + " seconds (" + howManyTries
                    + " tries), and that exceeds the max allowed time of " + maxSeconds
                    + " seconds";
                break;
            }
            if (prevSize < upPlaces.size()) {
              System.out.println(fp + "server list size is changing.  upPlaces.size() changed from "
                        + prevSize + " to " + upPlaces.size());
            }
        } while (true);
        
        System.out.println(fp + "Returning after " + (et/1000) + " seconds (" + howManyTries
            + " tries) because " + reason + ".  Total time == " + et + " ms.");
        
        // See if this takes an unreasonable amount of time.
        long maxReasonableWaitSeconds = 5;
        int numFound = upPlaces.size();

        // When a wait of more than 5 s still comes up short, the threshold is lowered. For example
        // 1000 becomes 900, and 8 becomes 7. It is never set below 1 or below the number of
        // servers found.
        if ((et/1000) > maxReasonableWaitSeconds && numFound < _minExpectedListSize) {
          // Then notify the troops that our expectations might
          // need to be changed.
          String longWaitMsg = "Took more than " + maxReasonableWaitSeconds + " seconds"
              + " (" + (et/1000) + " seconds) to stabilize the server list; the size is"
              + " only " + numFound + " and we expected it to reach at least " + _minExpectedListSize
              + ".";
        
          // We can probably lower this number...
          if (_minExpectedListSize <= 10) {
            --_minExpectedListSize;
          }
          else {
            _minExpectedListSize -= (int) (0.10 * _minExpectedListSize);// subtract 10% from this
          } 

          if (_minExpectedListSize < 1)
            _minExpectedListSize = 1;
          // Can't expect less than what we we're able to find.
          if (_minExpectedListSize < numFound)
            _minExpectedListSize = numFound;

          String lowerThresholdMsg = " So, we have lowered our minimum expected list size to "
              + _minExpectedListSize;
          System.out.println(fp + longWaitMsg + lowerThresholdMsg);
        }
    }

    private ServerManager _serverManager;
    private ObjectId _localServerId;
    private ServerInfo _localServerInfo;

    // Server list size at which the list is considered stable; lowered when it is not reached in time.
    private int _minExpectedListSize = 1000; 

}
