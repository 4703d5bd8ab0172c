package nlk.web.viewer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A collection of utility methods to support the NLK WebApp integration with the Java Cmap Viewer Service.
 *
 */
public class CmapViewerHelper
 {
   public static final String VIEWER_CONTEXT_PATH = "/viewer";
   public static final String AVAILABLE_PATH = "/available";
   public static final String CMAP_PATH = "/cmap";

   /**
    * Caches per lowercased server URL whether the viewer answered; the result is never refreshed,
    * and access is serialized through this map's lock.
    */
   private static Map<String,Boolean> s_available = new HashMap<String,Boolean>();

   /**
    * Returns true if and only if the Java Cmap Viewer Service appears to be installed and functional.
    * 
    * @param serverUrl Base url of the target server
    */
   public static boolean isAvailable(String serverUrl)
    {
      String url = serverUrl.toLowerCase();
      // The lock is held for the whole network check, so concurrent callers for any server wait on
      // one another rather than probing twice.
      synchronized(s_available)
       {
         // Check cache to determine availability of the Java Cmap Viewer on the target server 
         Boolean avail = s_available.get(url);
         if (avail != null)
          return avail;
    
         // Use a new HTTP connection to invoke the service path that performs the availability check
         HttpURLConnection connection = null;
         try
          {
            // Create a URL, open a connection to it, set the request method to GET and defer user interaction
            StringBuilder reqUrl = new StringBuilder(url);
            reqUrl.append(VIEWER_CONTEXT_PATH).append(AVAILABLE_PATH);
            URL availableUrl = new URL(reqUrl.toString());
            connection = (HttpURLConnection)availableUrl.openConnection();
            connection.setRequestMethod("GET"); 
            connection.setAllowUserInteraction(false);
            
            // Connect to the availability servlet
            int resp = connection.getResponseCode();
            System.out.println("CmapViewerHelper::isAvailable - Response Code: " + resp);
            // Only HTTP 200 counts as available; any other code, or an exception, caches false.
            if (resp == 200)
             s_available.put(url, true);
            else
             s_available.put(url, false);
            
            // Read the response and output it
            BufferedReader in = null;
            // The body is read only for logging, so read errors do not change the result that has
            // already been cached.
            try
             {
               String respLine;
               in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
               while ((respLine = in.readLine()) != null)
                System.out.println("CmapViewerHelper::isAvailable - Response: " + respLine);
             }
            catch(Throwable t)
             { /* Ignored */ }
            finally
             { if(in != null) in.close(); }
          }
         catch (Throwable t)
          {
            System.out.println("Failed to determine availability of the Cmap Viewer; " + t.getMessage());
            t.printStackTrace();
            s_available.put(url, false);
          }
         finally
          {
            // If something was opened, close it now
            if (connection != null)
             connection.disconnect();
          }
         // Never null here, since each path above has stored a value for url.
         return s_available.get(url).booleanValue();
       }

    }
   
   /**
    * Returns the server portion (protocol://host[:port]) of the input url or null if the input url is malformed.
    * 
    * @param urlStr String form of a URL
    */
   public static String getServerUrl(String urlStr)
    {
      URL url;
      try
       {
         url = new URL(urlStr);
         StringBuilder sb = new StringBuilder();
         
         sb.append(url.getProtocol()).append("://").append(url.getHost());
         // getPort returns -1 when the URL gives no port; an explicit default port such as 80 for
         // http or 443 for https is dropped, while any port on other protocols is kept.
         if (url.getPort() > 0)
          {
            if ((url.getProtocol().equalsIgnoreCase("http") && url.getPort() != 80) || 
                (url.getProtocol().equalsIgnoreCase("https") && url.getPort() != 443))
             sb.append(':').append(url.getPort());
          }
         return sb.toString();
       }
      catch (MalformedURLException e)
       {
         System.out.println("CmapViewerHelper::getServerUrl - Invalid input url: '" + urlStr + "'; " + e.getMessage());
         e.printStackTrace();
       }
      return null;
    }
   
   /**
    * serverUrl is expected without a trailing slash, since the path is appended directly.
    */
   public static String getViewerUrl(String serverUrl, String resourceId)
    {
      StringBuffer sb = new StringBuffer(serverUrl);
      sb.append(VIEWER_CONTEXT_PATH).append(CMAP_PATH).append('/').append(resourceId);
      return sb.toString();
    }

   public static String getViewerUrl(String cmapUrl)
    {
      String resourceId = null;
      
      // Extract the resource id from the cmapUrl
      final String cmapRidTag = "rid=";
      final int ridIdx = cmapUrl.indexOf(cmapRidTag);
      // Requiring an index above 0 skips a string that starts with "rid="; the ID runs up to the
      // first '/' or, if there is none, the first '&'. For ".../x?rid=AB12/cmap" the ID is "AB12".
      if (ridIdx > 0)
       {
         resourceId = cmapUrl.substring(ridIdx+cmapRidTag.length());
         int slash;
         // When a '/' is found, a '&' before it is not checked, so for "rid=A&b=1/c" the ID
         // becomes "A&b=1".
         if ((slash = resourceId.indexOf('/')) > 0)
          resourceId = resourceId.substring(0, slash);
         else
          {
            int amp;
            if ((amp = resourceId.indexOf('&')) > 0)
             resourceId = resourceId.substring(0, amp);
          }
         
         // Get the server portion of the cmapUrl
         URL url;
         String serverUrl;
         try
          {
            url = new URL(cmapUrl);
            StringBuilder sb = new StringBuilder();
            
            sb.append(url.getProtocol()).append("://").append(url.getHost());
            if (url.getPort() > 0)
             {
               if ((url.getProtocol().equalsIgnoreCase("http") && url.getPort() != 80) || 
                   (url.getProtocol().equalsIgnoreCase("https") && url.getPort() != 443))
                sb.append(':').append(url.getPort());
             }
            serverUrl = sb.toString();
          }
         catch (MalformedURLException e)
          {
            System.out.println("CmapViewerHelper::getViewerUrl - Invalid cmapUrl: '" + cmapUrl + "'; " + e.getMessage());
            e.printStackTrace();
            return null;
          }
         
         
         StringBuffer sb = new StringBuffer(serverUrl);
         sb.append(VIEWER_CONTEXT_PATH).append(CMAP_PATH).append('/').append(resourceId);
         return sb.toString();
       }
      else
       System.out.println("CmapViewerHelper::getViewerUrl - No resource id found in cmapUrl: '" + cmapUrl + "'");
      return null;
    }
 }
