/*
 * A Swing panel that pairs a query-controls strip with a results component and runs searches on a
 * background thread. Each action from the controls either cancels a search still in progress or
 * clears the results and starts a new DoSearch worker. The worker builds a SearchSpec whose local,
 * server and web query strings depend on the chosen scope and resource type, starts a Search, and
 * polls its growing hit list every half second. Each hit is converted to a ResourceInfo and
 * filtered by name, MIME type, missing ids and a resource/server id pair already seen in this run
 * before it reaches the results component. The controls' search status is set on while the worker
 * runs and off once it has drained the final hits.
 */
package nlk.searchView;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.InvalidParameterXcp;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.SearchSpec;
import nlk.indexer.WebSearchResult;
import nlk.indexer.search.Search;
import nlk.util.ServerList;

public class SearchPanel extends JPanel implements ActionListener
{
    /**
     * Source of the query text, search scope and resource type, and of the action events handled
     * by actionPerformed.
     */
    protected SearchControlsPanel _scp = null;

    /**
     * Receives each accepted ResourceInfo through addResource and is cleared at the start of every
     * new search.
     */
    protected SearchResultsComp _src = null;

    protected I18N _i18N = null;

    /**
     * Passed to both child components; it also picks the range of scopes handed to the controls:
     * modes 1 and 3 allow ST_MY_PLACES to ST_WEB, mode 2 allows ST_MY_PLACES to ST_ALL_PLACES, and
     * any other mode leaves both bounds at 0.
     */
    protected int _iMode = 0;

    public SearchPanel(I18N i18n, CoreWnd headWnd, Core core, Module mod)
    {
        // Mode 0 falls to the default branch, so both scope bounds stay 0, the value of
        // ST_MY_CMAPS.
        this(i18n, headWnd, core, mod, 0);
    }

    public SearchPanel(I18N i18n, CoreWnd headWnd, Core core, Module mod,
            int iMode)
    {
        _i18N = i18n;
        _iMode = iMode;

        int iMaxSearch = 0;
        int iMinSearch = 0;

        switch (_iMode)
        {
        case 1:
        case 3:
            iMinSearch = ST_MY_PLACES;
            iMaxSearch = ST_WEB;
            break;

        case 2:
            iMinSearch = ST_MY_PLACES;
            iMaxSearch = ST_ALL_PLACES;
            break;

        default:
            break;
        }

        setBackground(SearchViewMod.TAB_BACKGROUND_COLOR);

        // The min and max scope bounds are computed before this point because the controls panel
        // takes them in its constructor.
        _scp = new SearchControlsPanel(_i18N, iMinSearch, iMaxSearch, _iMode);

        // Registering this panel routes every action from the controls to actionPerformed, which
        // acts as both start and stop.
        _scp.addActionListener(this);

        _src = new SearchResultsComp(_i18N, headWnd, core, mod, _iMode);

        setLayout(new BorderLayout());

        add(_scp, BorderLayout.NORTH);
        // With BorderLayout and no constraint the results component fills the center below the
        // controls.
        add(_src);
    }

    // Used to cancel a search in progress. Call stop() and set
    // this to null.
    protected DoSearch _currentRunningSearch = null;

    // Search Types
    protected final static int RT_ANY = 0; // *.*

    /**
     * The RT_ values are compared against the value returned by the controls' getSearchType in
     * DoSearch.run.
     */
    protected final static int RT_CMAP = 1; // Cmaps

    protected final static int RT_CLIP_ART = 2;

    protected final static int RT_IMAGE = 3;

    protected final static int RT_TEXT = 4;

    protected final static int RT_MOVIE = 5;

    protected final static int RT_AUDIO = 6;

    /**
     * The ST_ values are compared against getSearchBounds, and the constructor passes two of them
     * to the controls as a min/max range.
     */
    protected final static int ST_MY_CMAPS = 0;

    protected final static int ST_MY_PLACES = 1;

    protected final static int ST_ALL_PLACES = 2;

    protected final static int ST_WEB = 3;

    /**
     * The same action both starts and cancels: if the previous worker is still running it is
     * stopped and no new search begins; otherwise results are cleared and a new worker is
     * launched.
     */
    public void actionPerformed(ActionEvent ae)
    {
        if (_currentRunningSearch != null)
        {
            // isFinished also returns true before the worker has created its Search, so an action
            // in that short window starts a second search instead of cancelling the first.
            if (!_currentRunningSearch.isFinished())
            {
                // search is already running, so stop it
                _currentRunningSearch.stop();
                // Dropping the reference means the next action starts a fresh search rather than
                // trying to stop this one again.
                _currentRunningSearch = null;
                return;
            }
            _currentRunningSearch = null;
        }

        _src.clearAll();

        String query = _scp.getQuery();
        query = query.trim();
        // A blank query is turned into a match-all: "   " trims to "", becomes "*", and is then
        // quoted to "\"*\"".
        if (query.length() == 0)
        {
            query = "*";
        }
        // The whole query becomes one quoted phrase, so red apple becomes "red apple"; the
        // escaping in run then sees the quote as its first character.
        query = "\"" + query + "\"";
        System.out.println("Search for: " + query);

        int iSearchBounds = _scp.getSearchBounds();

        _currentRunningSearch = new DoSearch();
        _currentRunningSearch._query = query;
        _currentRunningSearch._iResType = RT_ANY;
        _currentRunningSearch._iWhereToSearch = iSearchBounds;
        // This overwrites the RT_ANY set two lines above with the type chosen in the controls.
        _currentRunningSearch._iResType = _scp.getSearchType();

        Thread search = new Thread(_currentRunningSearch);
        // A daemon thread does not keep the JVM alive if the application exits mid-search.
        search.setDaemon(true);
        search.start();
    }

    /**
     * Worker for one search run; actionPerformed fills its public fields before the thread starts,
     * and _currentSearch is assigned only inside run.
     */
    public class DoSearch implements Runnable
    {
        public String _query = "";

        protected int _iWhereToSearch = ST_MY_CMAPS;

        public int _iResType = RT_ANY;

        protected Search _currentSearch = null;

        /**
         * actionPerformed calls this only after isFinished returned false, which requires
         * _currentSearch to have been assigned.
         */
        public synchronized void stop()
        {
            _currentSearch.stop();
        }

        public boolean isFinished()
        {
            return _currentSearch == null || _currentSearch.isFinished();
        }

        public void run()
        {
            _query = escapeSpecialCharacters(_query.trim());

            _scp.setSearchStatus(true);

            // All three queries start empty and all three flags false; the scope switch below
            // turns on only the parts it needs.
            SearchSpec ss = new SearchSpec();
            ss.localQuery = "";
            ss.serverQuery = "";
            ss.webQuery = "";

            ss.searchLocal = false;
            ss.searchServer = false;
            ss.searchWeb = false;

            switch (_iWhereToSearch)
            {
            // Example with query "cat" and preferred servers with ids a:b and c:d: localQuery is
            // +("cat") and serverQuery is +("cat") +(sid:(aab) sid:(cad)), since each colon in an
            // id is replaced with 'a'.
            case ST_MY_PLACES:
                ss.searchServer = true;
                ss.searchLocal = true;

                StringBuffer localQuery = new StringBuffer();
                localQuery.append("+(");
                localQuery.append(_query);
                localQuery.append(")");
                ss.localQuery = localQuery.toString();

                StringBuffer serverQuery = new StringBuffer(localQuery
                        .toString());
                serverQuery.append(" +(");

                // Search servers by guid:
                boolean bFirst = true;
                Object oServer = null;

                Enumeration serversList = ServerList.getServerList()
                        .getEntirePlacesList().elements();
                // If no server in the list is preferred, the server query ends with an empty "
                // +()" clause.
                while (serversList.hasMoreElements())
                {
                    oServer = serversList.nextElement();
                    ServerInfo server = (ServerInfo) oServer;

                    // only preferred servers are searched
                    if (server.isPreferred())
                    {
                        if (bFirst)
                        {
                            bFirst = false;
                            serverQuery.append("sid:(");
                        } else
                        {
                            serverQuery.append(" sid:(");
                        }

                        String sSvrId = server.getServerId();
                        sSvrId = sSvrId.replace(':', 'a');
                        serverQuery.append(sSvrId);
                        serverQuery.append(")");
                    }
                }
                serverQuery.append(")");
                ss.serverQuery = serverQuery.toString();

                break;

            // Both local and server queries get the same clause with no restriction by server id.
            case ST_ALL_PLACES:
                ss.searchLocal = true;
                ss.searchServer = true;
                ss.localQuery = "+(" + _query + ")";
                ss.serverQuery = "+(" + _query + ")";
                break;

            // The web query is the escaped text without the +( ) wrapper, and type restriction is
            // turned off for it.
            case ST_WEB:
                ss.searchWeb = true;
                ss.typeRestrictSelected = false;
                ss.webQuery = _query;
                ss.wsSearchType = "Selection Search";
                break;

            case ST_MY_CMAPS:
            default:
                ss.searchLocal = true;
                ss.localQuery = "+(" + _query + ")";
                break;
            }

            // resource type constraints; none for web searches
            if (_iWhereToSearch != ST_WEB)
            {
                String entypeConstraints = "";
                // The type becomes one more required clause; for RT_IMAGE with ST_MY_CMAPS the
                // local query +("cat") becomes +("cat") +(image:x). A type value with no case
                // leaves the string empty, so nothing is added.
                if (_iResType != RT_ANY)
                {
                    switch (_iResType)
                    {
                    case RT_IMAGE:
                        entypeConstraints = " +(image:x)";
                        break;

                    case RT_CLIP_ART:
                        entypeConstraints = " +(otherinfo:CLIP_ART)";
                        break;

                    case RT_TEXT:
                        entypeConstraints = " +(text:x)";
                        break;

                    case RT_MOVIE:
                        entypeConstraints = " +(movie:x)";
                        break;

                    case RT_AUDIO:
                        entypeConstraints = " +(audio:x)";
                        break;

                    case RT_CMAP:
                        entypeConstraints = " +(cmap:x)";
                        break;
                    }

                    if (entypeConstraints.length() > 0)
                    {
                        ss.typeRestrictSelected = true;

                        // Only queries that a scope filled in get the clause, so an unused server
                        // or local query stays empty.
                        if (ss.serverQuery.length() > 0)
                            ss.serverQuery += entypeConstraints;
                        if (ss.localQuery.length() > 0)
                            ss.localQuery += entypeConstraints;
                    }
                }
            }

            // From here on isFinished reflects this Search, so a later action in the panel stops
            // it instead of starting a new one.
            _currentSearch = new Search(ss);
            _currentSearch.start();

            // index of the next hit to add; hits already added are skipped
            int j = 0;
            // Each poll takes a fresh snapshot of the hits, and j carries over so a position
            // already passed is not added a second time.
            Object hits[] = null;

            while (!_currentSearch.isFinished())
            {
                hits = _currentSearch.getHits().toArray();
                for (; j < hits.length; j++)
                {
                    try // to add it to the results canvas
                    {
                        // A failure on one hit, including a failed cast to SearchResult, is
                        // printed and the loop moves on to the next hit.
                        addResult((SearchResult) hits[j]);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                try
                {
                    // Polls roughly every 500 ms; an interrupt only ends the current sleep early.
                    Thread.sleep(500);
                } catch (InterruptedException iex)
                { /* ignore, keep going */
                }
            }

            // pick up the hits that arrived after the last poll
            hits = _currentSearch.getHits().toArray();
            for (; j < hits.length; j++)
            {
                try // to add it to the results canvas
                {
                    addResult((SearchResult) hits[j]);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The duplicate table belongs to the outer panel, so clearing it here makes duplicate
            // detection cover a single search run only.
            _htResults.clear();
            _scp.setSearchStatus(false);
        }
    }

    /**
     * Puts a backslash before every + or - that is neither the first character nor preceded by a
     * space. Example: "a-b +c" becomes "a\-b +c", since the - follows a and the + follows a space.
     * The continue only skips the backslash for that special character; the character itself is
     * still appended.
     */
    public static String escapeSpecialCharacters(String query)
    {

        StringBuffer escapedQueryBuffer = new StringBuffer();
        char specialChars[] =
        { '+', '-' };

        // For now, just escape characters if they aren't proceeded by a space.
        // Otherwise most of the time the characters will be escaped
        // unnecessarily. Depending how users search, this may have to
        // modified.
        // This approach assumes that the user knows what they are doing, for
        // instance, they typed correctly "-something"
        for (int i = 0; i < query.length(); i++)
        {
            for (int j = 0; j < specialChars.length; j++)
            {
                if (query.charAt(i) == specialChars[j])
                {
                    if (i > 0)
                    {
                        // look backwards was it proceeded by a space
                        if (query.charAt(i - 1) == ' ')
                        {
                            continue;
                        }
                    } else
                    {
                        continue;
                    }
                    escapedQueryBuffer.append("\\");
                }
            }
            escapedQueryBuffer.append(query.charAt(i));
        }
        return escapedQueryBuffer.toString();
    }

    /**
     * Keys have the form resourceId:serverId; the value is the same string and only its presence
     * is checked.
     */
    protected Hashtable<String, String> _htResults = new Hashtable<String, String>(11);

    /**
     * Runs on the worker thread for each hit; a hit reaches the results component only if it
     * passes the name, MIME type, conversion and duplicate checks in that order.
     */
    public void addResult(SearchResult sr)
    {
        // Do NOT add the special case where no files are found
        if (sr.getName() != null
                && sr.getName().equals("No resources found in my Cmaps"))
        {
            return;
        }

        // don't show resources that have no mimetype, or the real mimetype
        // is not slated to be displayed.
        if (sr.getMIMEType() == null
                || sr.getMIMEType().toString().equals("x-unknown/x-unknown")
                || sr.getMIMEType().toString().startsWith("x-nlk-project")
                || sr.getMIMEType().toString().startsWith("x-nlk-alias"))
        {
            return;
        }

        ResourceInfo ri = null;
        // Any other SearchResult subtype leaves ri null and is dropped by the check below.
        if (sr instanceof ResourceSearchResult)
            ri = getResInfoFromResSrcResult((ResourceSearchResult) sr);
        else if (sr instanceof WebSearchResult)
            ri = getResInfoFromWebSrcResult((WebSearchResult) sr);

        if (ri == null)
            return;

        // Filter out duplicates //
        try
        {
            // Web results carry no cached server id, so this throws a NullPointerException for
            // them. They are still shown, but they never enter the table.
            String splitID = ri.getResourceId().toString() + ":"
                    + ri.getCachedServerId().toString();
            // For example resource id R1 with server id S:1 gives the key R1:S:1; a second hit
            // with the same pair is skipped.
            if (_htResults.get(splitID) != null)
            {
                System.out.println("===>>> "
                        + "Ignoring a Duplicate Search Result!!! " + splitID);
                return;
            }
            _htResults.put(splitID, splitID);
        } catch (NullPointerException npe)
        {
            // A non-web result that fails to build a key is dropped without being shown.
            if (!(sr instanceof WebSearchResult))
                return;
        }
        // Duplicates filtered //

        _src.addResource(ri);
    }

    /**
     * Returns null when the hit has no URL; otherwise it builds a ResourceInfo under a new
     * ObjectId, flags it with WEB_RESOURCE, copies any name, description and MIME type, and stores
     * the URL as the filename.
     */
    public static ResourceInfo getResInfoFromWebSrcResult(WebSearchResult sr)
    {
        String url = sr.getUrl();
        if (url == null)
        {
            return null;
        }

        ResourceInfo ri = new ResourceInfo(new ObjectId());

        ri.put("WEB_RESOURCE", new Boolean(true));

        String name = sr.getName();
        String desc = sr.getDesc();
        MIMEType mimeType = sr.getMIMEType();

        if (name != null)
        {
            ri.setResourceName(name);
        }

        if (desc != null)
        {
            ri.setResourceDescription(desc);
        }

        if (mimeType != null)
        {
            ri.setResourceMIMETypeRef(mimeType);
        }

        ri.setFilename(url);

        return ri;
    }

    /**
     * Any exception from the index lookup yields null, so callers treat a failed lookup the same
     * as a missing field.
     */
    public static String getIndexedDataSafe(ResourceSearchResult rsr,
            String key)
    {
        String retVal = null;
        try
        {
            // Save a try/catch in main code section and place here instead
            retVal = rsr.getIndexedData(key);
        } catch (Exception e)
        {
            retVal = null;
        }
        return retVal;
    }

    /**
     * Copies the index fields of a resource hit into a new ResourceInfo; a null resource or server
     * id, or any exception thrown on the way, makes it return null so addResult drops the hit.
     */
    public static ResourceInfo getResInfoFromResSrcResult(
            ResourceSearchResult rsr)
    {
        ResourceInfo ri = null;
        try
        {
            String sid = rsr.getSid();
            String pid = rsr.getPid();
            String rid = rsr.getRid();

            // this is a null return - it will have to be filtered from the
            // list
            if (rid == null || sid == null)
            {
                return null;
            }

            sid = sid.trim();
            // A server id beginning with s or S keeps everything after its first two characters
            // behind an S: prefix, so s:12 becomes S:12; a one-character id such as s throws here
            // and the hit is dropped by the outer catch.
            if (sid.toLowerCase().startsWith("s"))
            {
                sid = "S:" + sid.substring(2); // correct the case of server
            }

            String name = rsr.getName();
            String desc = rsr.getDesc();
            MIMEType mimeType = rsr.getMIMEType();
            String owner = getIndexedDataSafe(rsr, "owner");
            String creator = getIndexedDataSafe(rsr, "creator");
            String otherInfo = getIndexedDataSafe(rsr, "otherinfo");
            String keywords = getIndexedDataSafe(rsr, "keywords");
            String created = getIndexedDataSafe(rsr, "created");
            String modified = getIndexedDataSafe(rsr, "modified");
            byte[] thumbNail = rsr.getThumbnailBytes();
            String locale = getIndexedDataSafe(rsr, "locale");
            String server = getIndexedDataSafe(rsr, "server");
            String folderPath = getIndexedDataSafe(rsr, "folderPath");
            String realMimeType = getIndexedDataSafe(rsr, "realMimeType");
            String realOtherinfo = getIndexedDataSafe(rsr, "realOtherinfo");
            String filename = rsr.getLocation();

            // The trimmed resource id is used both as the object id and as the new resource id.
            ri = new ResourceInfo(new ObjectId(rid.trim()));
            ri.setNewResourceId(ri.getId());
            ri.cacheServerId(new ObjectId(sid));
            if (pid != null)
            {
                ri.cacheProjectId(new ObjectId(pid.trim()));
            }

            if (name != null)
            {
                ri.setResourceName(name.trim());
            }

            if (desc != null)
            {
                ri.setResourceDescription(desc.trim());
            }

            if (mimeType != null)
            {
                ri.setResourceMIMETypeRef(mimeType);
            }
            if (creator != null)
            {
                ri.setResourceCreator(creator.trim());
            }
            if (owner != null)
            {
                ri.setResourceOwner(owner.trim());
            }
            if (otherInfo != null)
            {

                otherInfo = otherInfo.trim();
                // strip any leading "null" prefixes
                while (otherInfo.startsWith("null"))
                {
                    otherInfo = otherInfo.substring(4);
                }

                // The first lowercase clip_art is replaced with CLIP_ART, the form the RT_CLIP_ART
                // filter searches for; for example xclip_arty becomes xCLIP_ARTy.
                int i = otherInfo.indexOf("clip_art");
                if (i != -1)
                    otherInfo = otherInfo.substring(0, i)
                            + "CLIP_ART"
                            + ((i + 8 >= otherInfo.length()) ? "" : otherInfo
                                    .substring(i + 8));

                ri.setResourceOtherTypeInfo(otherInfo);
            }
            if (keywords != null)
            {
                // Splitting on a single space keeps empty entries for runs of spaces, so "a  b"
                // gives a, an empty string and b.
                String[] words = keywords.trim().split(" ");
                Vector keywordsVect = new Vector(words.length);
                for (int i = 0; i < words.length; i++)
                {
                    keywordsVect.add(words[i]);
                }
                ri.setKeywords(keywordsVect);
            }

            // A created date that ExtDate rejects is skipped without any output, while a bad
            // modified date below prints its stack trace.
            if (created != null && created.trim().length() > 0)
            {
                try
                {
                    ExtDate createdDate = new ExtDate(created.trim());
                    ri.setTimeResourceAddedRef(createdDate);
                } catch (Exception e)
                { // the date was not formatted correctly - ignore it and move
                    // on
                }
            }

            if (modified != null && modified.trim().length() > 0)
            {
                try
                {
                    ExtDate modifiedDate = new ExtDate(modified.trim());
                    ri.setTimeResourceModifiedRef(modifiedDate);
                } catch (Exception e)
                {
                    e.printStackTrace();

                }
            }

            if (locale != null && locale.trim().length() > 0)
            {
                try
                {
                    // The whole trimmed string is used as the language argument of the Locale.
                    ri.setLocale(new Locale(locale.trim()));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (thumbNail != null)
            {
                ri.setThumbnail(thumbNail);
            }

            if (server != null && folderPath != null)
            {

                // Server and folder path are joined with no separator and stored through putTrans
                // under ResSvrFldrPath.
                String fullPath = server.trim() + folderPath.trim();
                ri.putTrans("ResSvrFldrPath", fullPath);
            }

            // Alias target data is read only when a real MIME type is present; an unparseable one
            // is logged, but the real other-type info is still stored.
            if (realMimeType != null && realMimeType.trim().length() > 0)
            {
                realMimeType = realMimeType.trim();
                try
                {
                    MIMEType realMT = new MIMEType(realMimeType);
                    ri.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, realMT);
                } catch (InvalidParameterXcp ipx)
                {
                    System.out.println("RealMIMEType = " + realMimeType);
                    ipx.printStackTrace();
                }
                if (realOtherinfo != null && realOtherinfo.trim().length() > 0)
                {
                    ri.put(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY,
                            realOtherinfo);
                }

            }

            if (filename != null)
            {
                ri.setFilename(filename);
            }

        } catch (Exception e)
        {
            // drop the search result, something is wrong with the stub
            e.printStackTrace();
            // Any failure while copying fields discards the partly built object, and the hit is
            // then dropped by addResult.
            ri = null;
        }

        return ri;
    }

}
