package nlk.wordnet.comm;

import edu.uwf.net.HostConnectionInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListener;
import nlk.serverManager.ServerManager;

import us.quadenia.wordnet.client.WNClient;
import us.quadenia.wordnet.client.WNClientCommHandler;
import us.quadenia.wordnet.client.WNCommListener;

/**
 * This class interfaces between the ServerManager class
 * that handles dynamically the list of WN servers and the agent that want to
 * connect to the wordnet server.
 *<br>
 * This class handles the creation of the communication object
 * WNClient and its communication handler (WNClientCommHandler).
 * It supplies up/down notifications to registered WNCommListeners so that the
 * agents can know if there is a connection to a server and contact it or not.
 * 
 * Because this class is a singleton, if anyone changes the place where the
 * server is supposed to be our code will respect the change.
 *
 */

public class WNCommSupplier  implements ServerListener {


   /**
    * Periods are in milliseconds: 3600000 ms is one hour and 600000 ms is ten minutes.
    */
   public static final int SERVER_LOCATION_PERIOD = 3600000; // one hour
   public static final int SERVER_STATUS_PERIOD   = 600000;  // 10 minutes


   /**
    * Private constructor. Use getInstance() to get an instance of this object.
    * There's only one WNCommSupplier per process.
    */

   private WNCommSupplier(){
   }

   /**
    * Get an instance of WNCommSupplier.
    */

   public static synchronized WNCommSupplier getInstance( ) {
      if (_commSupplierInstance==null) {
         _commSupplierInstance = new WNCommSupplier();
      }
      return _commSupplierInstance;
   }


   /**
    * Initialize the object.
    * We will get a connection to the SLM here and
    * register as serverListeners of the SLM.
    * There is also the possibility of setting the system variables
    * wordnet.server.host = <host>
    * wordnet.server.port = <port>
    * That will make us to not use the SLM to locate servers.
    * We will set by hand the given server location.
    */

   public synchronized void init() {
      // A second call does nothing once registration with the ServerManager has worked; if
      // registration threw, a later call tries again.
      if (_registeredWithSLM)
         return;

      String workAtHost = System.getProperty("wordnet.server.host");
      if (workAtHost!=null) {
         // We have been given a hard host, use this server.
         // The default port is 5000.
         int workAtPort = 5000;
         // A missing or non-numeric wordnet.server.port makes parseInt throw, and the default port
         // 5000 is kept.
         try { workAtPort = Integer.parseInt(System.getProperty("wordnet.server.port")); 
         } catch (Exception e) { }

         System.out.println("WNCommSupplier :: init() >> will use [" + workAtHost + ":" + workAtPort + "] as the server. Won't use the SLM.");
         // First we register as listener for the SLM events.
         try {
            _slm = ServerManager.getInstance();
            _slm.addServerListener(
               "wordnetService", this, -1L, SERVER_STATUS_PERIOD);
            _registeredWithSLM = true;
         } catch (Exception e) {
            e.printStackTrace();
         } // endcatch

         ServerInfo hardSInfo = new ServerInfo(workAtHost, workAtPort, "wordnetService");
         // The fixed server is added after the listener is registered, so its later status events
         // reach handleServerEvent().
         _slm.addServer(hardSInfo, true);

      } else {
         try {
            _slm = ServerManager.getInstance();
            _slm.addServerListener(
               "wordnetService", this, SERVER_LOCATION_PERIOD, SERVER_STATUS_PERIOD);
            _registeredWithSLM = true;
         } catch (Exception e) {
            e.printStackTrace();
         } // endcatch
      }
   }

   /**
    * Register a new listener to the communication object. It will receive
    * signals when a server becomes available or not. Also you can request
    * this object a new WNClient and it will have been created and attached
    * to the current available server's communication handler.
    */

   public void registerCommListener(WNCommListener commListener) {
      if (commListener==null)
         return;
      // A listener that is already registered is not added again, so it gets each announcement
      // only once.
      if (!_commListeners.contains(commListener)) {
         _commListeners.add(commListener);
      }
   }


   /**
    * Ask for a WNClient object. This is the unique entry point to the
    * communication module. The WNClient returned by this method may still
    * be not usable if the connection to the WordNet server is not stablished
    * yet.
    */

   public synchronized WNClient getClient() {
      if (_currWNClient==null) {
         // The client may be created here with no comm handler; setServerInfo() attaches one to it
         // later when a server comes up.
         _currWNClient = new WNClient();
      }
      return _currWNClient;
   }

   /**
    * Callback for the ServerListener interface.
    * We will record here the current list of available servers. Everytime
    * we find that a server is up, we store it in the servers Hashtable under
    * its key, replacing any previous entry for that key.
    */

   @Override
   public synchronized void handleServerEvent(ServerEvent se) {
      int changeType = se._type;
      ServerInfo sInfo = se._serverEntry.getServerInfoRef();
      String status = sInfo.getStatus();

      // Event types: 1 = added, 2 = changed, 3 = removed.
      if (changeType==2) {
         if (status.equals("up")) {
            debugMsg("ServerEvent.SERVER_UP");
            handleServerUp( sInfo );
         } else if (status.equals("down")) {
            debugMsg("ServerEvent.SERVER_DOWN");
            // For a server that went down, the key is read from the old entry in the event, not
            // from the new one that the other branches use.
            handleServerDown( se._oldServerEntry.getServerInfoRef() );
         }
      } else if (changeType==3) {
         debugMsg("ServerEvent.SERVER_REMOVED");
         handleServerRemoved( sInfo );
      } else if (changeType==1) {
         // An added server is not used until a change event reports it as up.
         debugMsg("ServerEvent.SERVER_ADDED");
         // We don't have to do anything here. No keys or anything like that
      } // endif
   }


   /**
    * Get a list of the active servers. This will return an Enumeration of
    * ServerInfo objects which are ordered according to the parameter
    * "serverPriority" of each server.
    * No synchronize here because is not needed. Even if a change occurs,
    * the only thing that would happen is that a new server will be added
    * to the communication.
    */

   public Enumeration getServerList() {
      Comparator priorityComp = new Comparator() {
         public int compare(Object o, Object o2) {

            if ((o instanceof ServerInfo) && (o2 instanceof ServerInfo)) {

                 ServerInfo s1 = (ServerInfo) o;
                 ServerInfo s2 = (ServerInfo) o2;
                 // if there's no entry for "serverPriority" in the ServerInfo,
                 // we will set it as the smallest priority.

                 int prio1 = Integer.MAX_VALUE;
                 int prio2 = Integer.MAX_VALUE; 

                 String prioVal = (String) s1.get("serverPriority");
                 if (prioVal!=null) {
                     try { prio1 = Integer.parseInt(prioVal);
                     } catch (Exception e) {}
                 } // endif
                 prioVal = (String) s2.get("serverPriority");

                 if (prioVal!=null) {
                    try { prio2 = Integer.parseInt(prioVal);
                    } catch (Exception e) {}
                 } // endif

                 // With an unset or unparsable priority taken as Integer.MAX_VALUE, a lower number
                 // sorts first, so a server with priority 1 comes before one with priority 5, and
                 // both come before a server with no priority.
                 return (prio1 - prio2);

            } else {
                return 0;
            }
         } // enddef
      }; // endclass

      // The table is copied into a Vector so it can be sorted; the Hashtable itself is not
      // ordered.
      Vector serverList = new Vector(_serversHT.size());

      for (Enumeration e = _serversHT.elements(); e.hasMoreElements(); )
         serverList.add(e.nextElement());

      Collections.sort(serverList, priorityComp);

      // An empty Enumeration is returned when no server is known.
      return serverList.elements();
   }


   private void handleServerUp( ServerInfo sInfo ) {
      if (sInfo==null)
         return;

      // Entries are stored under the server key, so a second up event for the same server replaces
      // its entry instead of adding a duplicate.
      _serversHT.put(sInfo.getKey(), sInfo);

      // Now we have to see if there's some server reachable. If there is,
      // then we get the best server in turn and we set it as the current
      // one.

      setServerInfo( findBestServer() );

   }
   
   private void handleServerDown( ServerInfo oldSInfo ) {
      if (oldSInfo==null)
         return;

      String key = oldSInfo.getKey();

      // Remove the entry.
      if (_serversHT.containsKey(key)) {
         _serversHT.remove(key);
      }

      // If the server that was taken down is the one we are using, then we
      // switch to the best remaining server; if there is none,
      // setServerInfo( null ) advertises that no connection is available.
      if ((_currServerInfo!=null) && 
          (_currServerInfo.getKey().equals(key))) {
         // Only losing the server in use triggers a switch; losing any other server just shrinks
         // the table used by findBestServer().
         setServerInfo( findBestServer() );
      }

   }


   private void handleServerRemoved( ServerInfo sInfo ) {
      // A removed server is handled the same way as a server that went down.
      handleServerDown( sInfo );

   }

   /**
    * Find the first member in the HT. In getServerList() we get the
    * servers ordered by priority. So we get the first element and return it.
    * If there are no servers, of course we will receive null.
    */

   private ServerInfo findBestServer() {
      
      Enumeration e = getServerList();
      ServerInfo sInfo = null;
      // The first element is the server with the lowest priority number, or null when the list is
      // empty.
      if (e.hasMoreElements()) {
         sInfo = (ServerInfo) e.nextElement();
      } // endif
      return sInfo;
   }

   private void setServerInfo( ServerInfo sInfo ) {
      if (sInfo==null) {
         debugMsg("setServerInfo :: sInfo = null");
         advertiseServerOnline( false );
         // Listeners are told that the server is offline before the current server is cleared, and
         // this happens on every call with null, even when no server was current.
         _currServerInfo = null;
         return;
      }

      debugMsg("setServerInfo :: [" + sInfo.getKey() + "]");

      // Servers are matched by key only, so an up event for the server already in use does not
      // build a new comm handler and does not notify listeners again.
      if ((_currServerInfo!=null) && (_currServerInfo.getKey().equals(sInfo.getKey()))) {
         debugMsg("setServerInfo :: new ServerInfo [" + sInfo.getKey() +
                  "] is equal to the current one [" + _currServerInfo.getKey()  + 
                  "]. Won't update.");
         return;
      }

      // The current server is recorded before the handler is built, so the key check above sees it
      // on the next event.
      _currServerInfo = sInfo;

      debugMsg("setServerInfo :: " + sInfo.getIPAddress() + ":" + sInfo.getPortNumber());

      // The HostConnectionInfo object is created out of the ServerInfo. This
      // helps to wrap the TCP/IP details handled by the HostConnectionInfo
      // class.
      HostConnectionInfo hcInfo = sInfo.toHostConnectionInfo();

      // First we create a new communication handler for the WNClient.
      _currWNClientCommHandler = new WNClientCommHandler(hcInfo);

      // If a wn client exists already, we will set its new comm handler.
      // If it doesn't we create a new one and associate it.
      if (_currWNClient==null) {
         debugMsg("setServerInfo :: creating a new WNClient object.");
         _currWNClient = new WNClient(_currWNClientCommHandler);
      } else {
         // We simply set the commHanlder. If its online or offline, we leave to
         // the caller to ask for it.
         _currWNClient.setCommHandler(_currWNClientCommHandler);
      }

      advertiseServerOnline( true );

   }

   /**
    * Advertises to all the WNCommListeners that the wn server is up or not.
    * The parameter of the callback method is always null.
    */

   private void advertiseServerOnline( boolean onOff ) {
      debugMsg("advertiseServerOnline() online = " + onOff);
      Enumeration e = _commListeners.elements();

      if (!e.hasMoreElements()) {
         debugMsg("advertiseServerOnline :: no listeners registered.");
      } else {
         while (e.hasMoreElements()) {
            WNCommListener commListener = (WNCommListener) e.nextElement();
            if (onOff) {
               // Listeners are called in the order they registered, and always with a null
               // argument.
               commListener.announceWnServerOnline( null );
            } else {
               commListener.announceWnServerOffline( null );
            }
         }
      }
   }


   private void debugMsg(String msg) {
      if (_debug) {
         System.out.println("WNCommSupplier :: " + msg);
      }
   }


   private ServerManager _slm = null;
   private boolean _registeredWithSLM = false;

   private ServerInfo _currServerInfo = null;
   private WNClient _currWNClient = null;
   private WNClientCommHandler _currWNClientCommHandler = null;

   // This is gonna be: [ server key ] -> ServerInfo
   private Hashtable _serversHT = new Hashtable(5);
   private Vector    _commListeners = new Vector(5);
   private static WNCommSupplier _commSupplierInstance = null;
   private final static boolean _debug = true;

}
