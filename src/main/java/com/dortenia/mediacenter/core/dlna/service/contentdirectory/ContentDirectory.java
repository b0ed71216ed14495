/*
 * Implements the UPnP ContentDirectory service for a media server. Control actions go first to a
 * ContentDirectoryActionExecutor built in the constructor, and fall back to the base class when
 * the executor declines them. Content lookups go through whichever ContentServicePolicy is
 * current, either a custom shared-directory policy or a media-store policy. Temporary nodes serve
 * as a second source and expire 35000 ms after their time stamp. The service also holds the search
 * and sort capability lists, the file format plug-ins, and counters for the system update ID,
 * transfer IDs and fallback content IDs. initialize() must run before start(), stop() or any
 * share-directory call, because it creates both policies those methods use.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory;

import com.dortenia.mediacenter.core.dlna.dao.TempNewFileDao;
import com.dortenia.mediacenter.core.dlna.service.AbstractService;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.BMPFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.DefaultAudioFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.DefaultVideoFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.GIFFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.JPEGFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.JPGFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.MKVFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.MPEGFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.PNGFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.Format;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.FormatList;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCapList;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SortCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SortCapList;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container.TemporaryNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search.DCCreatorSearchCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search.IdSearchCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search.RefIDSearchCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search.ResProtocolInfoSearchCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search.TitleSearchCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search.UPnPAlbumSearchCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search.UPnPClassSearchCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.sort.DCDateSortCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.sort.DCTitleSortCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.sort.UPnPClassSortCap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.policy.CustomDirectoryPolicy;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.policy.MediaStoreMetaRetriever;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.policy.MediaStorePolicy;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.device.InvalidDescriptionException;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class ContentDirectory extends AbstractService
{
    public static final String BROWSE = "Browse";
    
    public static final String SEARCH = "Search";
    
    public static final String GET_SEARCH_CAPABILITIES = "GetSearchCapabilities";
    
    public static final String SEARCH_CAPS = "SearchCaps";
    
    public static final String GET_SORT_CAPABILITIES = "GetSortCapabilities";
    
    public static final String SORT_CAPS = "SortCaps";
    
    public static final String GET_SYSTEM_UPDATE_ID = "GetSystemUpdateID";
    
    public static final String SYSTEM_UPDATE_ID = "SystemUpdateID";
    
    public static final String HTTP_GET = "http-get";
    
    public static final String GET_SERVICE_TOKEN = "GetServiceResetToken";
    
    public static final String SERVICE_CAPS = "ResetToken";
    
    public static final String GET_FEATURE_LIST = "GetFeatureList";
    
    public static final String FEATURE_CAPS = "FeatureList";
    
    public static final String ID = "Id";
    
    public static final String CONTENT_ID = "id";
    
    public static final String CONTENT_IFO = "ifo";
    
    // for ContentServicePolicy
    private CustomDirectoryPolicy customDirectoryPolicy = null;
    
    /**
     * Created in initialize() together with customDirectoryPolicy; both stay null until then.
     */
    private ContentServicePolicy mediaStorePolicy = null;
    
    // Current Policy (If the current policy is null, then Remote user is
    // illegal.)
    private ContentServicePolicy currentContentPolicy = null;
    
    // Temporary content nodes
    private TemporaryNode temporaryNode = new TemporaryNode();
    
    // Format List
    private FormatList formatList = null;
    
    // Sort Capability List
    private SortCapList sortCapList = null;
    
    // Search Capability List
    private SearchCapList searchCapList = null;
    
    // The system update ID number is incremented on each change
    // to browsable content
    private int systemUpdateID = 0;
    
    // Max Content ID;
    private int maxContentID = 0;
    
    // TransferID
    private int transferID = 0;
    
    /**
     * Set by start() and cleared by stop(). The apply methods read it to decide whether to start a
     * newly selected policy at once or leave that to start().
     */
    private boolean isRunning;
    
    /**
     * Created in start() when absent, and released and nulled in stop(), so it is null outside a
     * running period.
     */
    private TempNewFileDao uploadNewFileDao;
    
    // CDA Proxy
    private ContentDirectoryActionExecutor cdaProxy;
    
    // ////////////////////////////////////////////////
    // ContentDirectory (Constructor)
    // ////////////////////////////////////////////////
    public ContentDirectory()
    {
        customDirectoryPolicy = null;
        mediaStorePolicy = null;
        currentContentPolicy = null;
        
        // The lists are built before initSortCaps and initSearchCaps fill them; format plug-ins
        // are added only later, in start().
        formatList = new FormatList();
        sortCapList = new SortCapList();
        searchCapList = new SearchCapList();
        
        // Upnp Browse API and Search API
        initSortCaps();
        initSearchCaps();
        
        // The executor receives this instance; actionControlReceived hands every action to it
        // first.
        cdaProxy = new ContentDirectoryActionExecutor(this);
    }
    
    /**
     * AutoDestroy temporaryNodes.
     */
    private void autoDestroyTempNode()
    {
        if (temporaryNode.getNNodes() == 0)
        {
            return;
        }
        
        // Nodes are copied into a separate list first, so removing them from temporaryNode does
        // not shift the indexes still being walked.
        ArrayList<ContentNode> tempNodes = new ArrayList<ContentNode>();
        for (int i = 0; i < temporaryNode.getNNodes(); ++i)
        {
            tempNodes.add(temporaryNode.getContentNode(i));
        }
        for (int i = 0; i < tempNodes.size(); ++i)
        {
            ContentNode node = tempNodes.get(i);
            // User data is read as a Long time stamp in milliseconds. Null and -1 both keep the
            // node, and a node older than 35000 ms is removed. For example, a stamp of 1,000,000
            // checked at 1,040,000 gives 40,000, so the node is dropped.
            if (node.getUserData() == null)
            {
                continue;
            }
            Long data = (Long) node.getUserData();
            if (-1 == data)
            {
                continue;
                
            }
            else if ((System.currentTimeMillis() - data) > 35000)
            {
                temporaryNode.removeContentNode(node);
            }
        }
    }
    
    // ////////////////////////////////////////////////
    // getNextContentID
    // ////////////////////////////////////////////////
    private synchronized int getNextContentID()
    {
        // Pre-increments under the object monitor, so the first ID is 1 and concurrent callers get
        // distinct values; it is used only as the fallback ID in getUUIDForPath.
        maxContentID++;
        return maxContentID;
    }
    
    // ////////////////////////////////////////////////
    // initSearchCaps
    // ////////////////////////////////////////////////
    // Upnp Browse API
    private void initSearchCaps()
    {
        // Insertion order here fixes the order of property names in getSearchCapabilities.
        addSearchCap(new IdSearchCap());
        addSearchCap(new RefIDSearchCap());
        addSearchCap(new TitleSearchCap());
        addSearchCap(new UPnPClassSearchCap());
        addSearchCap(new DCCreatorSearchCap());
        addSearchCap(new UPnPAlbumSearchCap());
        addSearchCap(new ResProtocolInfoSearchCap());
    }
    
    // ////////////////////////////////////////////////
    // initSortCaps
    // ////////////////////////////////////////////////
    // Upnp Browse API
    private void initSortCaps()
    {
        // Insertion order here fixes the order of sort types in getSortCapabilities.
        addSortCap(new UPnPClassSortCap());
        addSortCap(new DCTitleSortCap());
        addSortCap(new DCDateSortCap());
    }
    
    private void loadSupportFormat()
    {
        // All format plug-ins share one retriever built from the service context. start() calls
        // this on every start, and stop() clears formatList, so a restart does not add the
        // plug-ins twice.
        MediaStoreMetaRetriever retriever = new MediaStoreMetaRetriever(getContext());
        
        // Image Format
        addPlugIn(new JPEGFormat(retriever));
        addPlugIn(new JPGFormat(retriever));
        addPlugIn(new GIFFormat(retriever));
        addPlugIn(new PNGFormat(retriever));
        addPlugIn(new BMPFormat(retriever));
        
        // Audio Video Format
        addPlugIn(new MPEGFormat(retriever));
        addPlugIn(new MKVFormat(retriever));
        
        // Other Format
        addPlugIn(new DefaultAudioFormat(retriever));
        addPlugIn(new DefaultVideoFormat(retriever));
    }
    
    // ////////////////////////////////////////////////
    // actionControlReceived
    // ////////////////////////////////////////////////
    public boolean actionControlReceived(ActionRequest actionRequest, Action action)
    {
        // The executor gets the first chance at the action; only when it returns false is the base
        // class's handling used.
        boolean claimer = cdaProxy.actionControlReceived(actionRequest, action);
        if (claimer)
        {
            return claimer;
        }
        
        return super.actionControlReceived(actionRequest, action);
    }
    
    // ////////////////////////////////////////////////
    // addPlugIn
    // ////////////////////////////////////////////////
    public boolean addPlugIn(Format attribute)
    {
        formatList.add(attribute);
        return true;
    }
    
    // ////////////////////////////////////////////////
    // addSearchCap
    // ////////////////////////////////////////////////
    public boolean addSearchCap(SearchCap attribute)
    {
        searchCapList.add(attribute);
        return true;
    }
    
    public boolean addShareDirectory(String dir)
    {
        // Depends on initialize() having created customDirectoryPolicy; called before that, it
        // throws NullPointerException.
        return customDirectoryPolicy.addShareDirectory(dir);
    }
    
    // ////////////////////////////////////////////////
    // addSortCap
    // ////////////////////////////////////////////////
    public boolean addSortCap(SortCap attribute)
    {
        sortCapList.add(attribute);
        return true;
    }
    
    /**
     * Synchronized with start() and stop(). While the service is stopped, the policy is only
     * selected, and the next start() starts it.
     */
    public synchronized void applyCustomDirectoryPolicy()
    {
        if (isRunning)
        {
            customDirectoryPolicy.start();
        }
        currentContentPolicy = customDirectoryPolicy;
    }
    
    public synchronized void applyMediaStorePolicy()
    {
        if (isRunning)
        {
            mediaStorePolicy.start();
        }
        currentContentPolicy = mediaStorePolicy;
    }
    
    /**
     * Not synchronized. Afterwards, findContentNodeByID returns null for every ID except "-99",
     * which is still looked up among the temporary nodes.
     */
    public void clearContentSharePolicy()
    {
        currentContentPolicy = null;
    }
    
    public boolean deleteShareDirectory(String dir)
    {
        return customDirectoryPolicy.deleteShareDirectory(dir);
    }
    
    // ////////////////////////////////////////////////
    // find content by the content id
    // ////////////////////////////////////////////////
    public ContentNode findContentNodeByID(String id)
    {
        // The field is read once into a local, so a concurrent clearContentSharePolicy cannot null
        // it between the check and the call.
        ContentServicePolicy policy = currentContentPolicy;
        if (null != policy)
        {
            ContentNode node = policy.findContentNodeByID(id);
            if (null == node)
            {
                // Temporary nodes are consulted under this object's monitor, because
                // autoDestroyTempNode first removes expired nodes from that same store.
                synchronized (this)
                {
                    autoDestroyTempNode();
                    return temporaryNode.findContentNodeByID(id);
                }
            }
            return node;
        }
        
        // With no policy selected, only this literal ID is served, and only from the temporary
        // store.
        if ("-99".equals(id))
        {
            synchronized (this)
            {
                autoDestroyTempNode();
                return temporaryNode.findContentNodeByID(id);
            }
        }
        
        return null;
    }
    
    // ////////////////////////////////////////////////
    // Format getAllFormats
    // ////////////////////////////////////////////////
    public Collection<Format> getAllFormats()
    {
        return formatList.getAllFormats();
    }
    
    /** ************** Content Directory API ************** */
    
    public String getContentExportURL(String id)
    {
        String serverAddress = getInterfaceAddress();
        int webPort = getHTTPPort();
        return getContentExportURL(serverAddress, webPort, id);
    }
    
    public String getContentImportURL(String serverAddress, int webPort, String id)
    {
        StringBuilder retURL = new StringBuilder();
        retURL.append("http://");
        retURL.append(serverAddress);
        retURL.append(":");
        retURL.append(webPort);
        retURL.append("/importContent");
        retURL.append("?");
        retURL.append("id=");
        retURL.append(id);
        return retURL.toString();
    }
    
    // ////////////////////////////////////////////////
    // getFormat
    // ////////////////////////////////////////////////
    public Format getFormat(File file)
    {
        return formatList.getFormat(file);
    }
    
    // ////////////////////////////////////////////////
    // getHTTPServerPort
    // ////////////////////////////////////////////////
    public int getHTTPPort()
    {
        // Both the port and the interface address come from the owning device, so these calls need
        // a device to be attached.
        return getDevice().getHTTPPort();
    }
    
    // ////////////////////////////////////////////////
    // getInterfaceAddress
    // ////////////////////////////////////////////////
    public String getInterfaceAddress()
    {
        return getDevice().getInterfaceAddress();
    }
    
    // ////////////////////////////////////////////////
    // nSearchCaps
    // ////////////////////////////////////////////////
    public int getNSearchCaps()
    {
        return searchCapList.size();
    }
    
    // ////////////////////////////////////////////////
    // nSortCaps
    // ////////////////////////////////////////////////
    public int getNSortCaps()
    {
        return sortCapList.size();
    }
    
    // ////////////////////////////////////////////////
    // getNextContainerID
    // ////////////////////////////////////////////////
    public String getNextContainerID(String path)
    {
        // Container and item IDs are both derived from the path alone, so the same path always
        // yields the same ID; a null path instead yields a fresh counter value.
        return getUUIDForPath(path);
    }
    
    // ////////////////////////////////////////////////
    // getNextItemID
    // ////////////////////////////////////////////////
    public String getNextItemID(String path)
    {
        return getUUIDForPath(path);
    }
    
    // ////////////////////////////////////////////////
    // SearchCap getSearchCap
    // ////////////////////////////////////////////////
    public SearchCap getSearchCap(int index)
    {
        return searchCapList.getSearchCap(index);
    }
    
    public SearchCap getSearchCap(String type)
    {
        return searchCapList.getSearchCap(type);
    }
    
    public SearchCapList getSearchCapList()
    {
        return searchCapList;
    }
    
    // ////////////////////////////////////////////////
    // getSearchCapabilities (GetSearchCapabilities)
    // ////////////////////////////////////////////////
    public String getSearchCapabilities()
    {
        // Joins the property names with commas and no trailing comma, so three caps give "a,b,c";
        // with no caps the result is the empty string.
        int searchCapNum = getNSearchCaps();
        
        String searchCapabilities = "";
        
        for (int i = 0; i < searchCapNum; ++i)
        {
            SearchCap searchCap = getSearchCap(i);
            
            String property = searchCap.getPropertyName();
            if (i > 0)
            {
                searchCapabilities += ",";
            }
            searchCapabilities += property;
        }
        return searchCapabilities;
    }
    
    // ////////////////////////////////////////////////
    // SortCap getSortCap
    // ////////////////////////////////////////////////
    public SortCap getSortCap(int index)
    {
        return sortCapList.getSortCap(index);
    }
    
    public SortCap getSortCap(String type)
    {
        return sortCapList.getSortCap(type);
    }
    
    // ////////////////////////////////////////////////
    // getSortCapabilities (GetSortCapabilities)
    // ////////////////////////////////////////////////
    public String getSortCapabilities()
    {
        // Works like getSearchCapabilities but joins each sort cap's type instead of a property
        // name.
        int sortCapNum = getNSortCaps();
        
        String sortCapabilities = "";
        
        for (int i = 0; i < sortCapNum; ++i)
        {
            SortCap sortCap = getSortCap(i);
            
            String type = sortCap.getType();
            if (i > 0)
            {
                sortCapabilities += ",";
            }
            sortCapabilities += type;
        }
        return sortCapabilities;
    }
    
    // ////////////////////////////////////////////////
    // getSystemUpdateID
    // ////////////////////////////////////////////////
    public synchronized int getSystemUpdateID()
    {
        return systemUpdateID;
    }
    
    public synchronized int getTransferID()
    {
        // Pre-increments under the monitor, so the first transfer ID is 1.
        transferID++;
        return transferID;
    }
    
    /**
     * A non-null path is hashed to a UUID string. The MD5 digest of the path's bytes, in the
     * platform default charset, is passed to UUID.nameUUIDFromBytes, which hashes it again into a
     * version 3 UUID. A null path, or a missing MD5 provider, falls back to getNextContentID
     * instead, giving "1", "2" and so on, which are not stable between runs.
     */
    public String getUUIDForPath(String path)
    {
        if (path == null)
        {
            logger.warn("Warn for path is null. getUUIDForPath");
            
            int id = getNextContentID();
            return (id + "");
        }
        else
        {
            try
            {
                MessageDigest digester = MessageDigest.getInstance("md5");
                digester.update(path.getBytes());
                byte[] md5Byte = digester.digest();
                UUID uuid = UUID.nameUUIDFromBytes(md5Byte);
                return uuid.toString();
            }
            catch (NoSuchAlgorithmException e)
            {
                int id = getNextContentID();
                return (id + "");
            }
        }
    }
    
    public TempNewFileDao getUploadNewFileDao()
    {
        return uploadNewFileDao;
    }
    
    // ////////////////////////////////////////////////
    // initialize
    // ////////////////////////////////////////////////
    public void initialize(Service service) throws InvalidDescriptionException
    {
        // The policies are created only after the base initialization succeeds; if that throws,
        // both remain null.
        super.initialize(service);
        
        customDirectoryPolicy = new CustomDirectoryPolicy(this);
        mediaStorePolicy = new MediaStorePolicy(this);
    }
    
    // ////////////////////////////////////////////////
    // initializeStateVariables
    // ////////////////////////////////////////////////
    public void initializeStateVariables()
    {
        // Publishes the comma-joined capability strings and the current update ID as the initial
        // state values.
        setStateVariable("SearchCapabilities", getSearchCapabilities());
        setStateVariable("SortCapabilities", getSortCapabilities());
        setStateVariable(SYSTEM_UPDATE_ID, getSystemUpdateID());
    }
    
    public boolean isCurrentMediaStorePolicy()
    {
        // Reads the field once; the result is false when no policy is selected or the custom
        // directory policy is current.
        ContentServicePolicy policy = currentContentPolicy;
        if (null != policy && policy instanceof MediaStorePolicy)
        {
            return true;
        }
        
        return false;
    }
    
    public DirectoryList queryShareDirectory()
    {
        return customDirectoryPolicy.queryShareDirectory();
    }
    
    // ////////////////////////////////////////////////
    // start
    // ////////////////////////////////////////////////
    public synchronized boolean start()
    {
        super.start();
        // Formats are reloaded on each start, and the selected policy is started here, including
        // one chosen by an apply method while the service was stopped.
        loadSupportFormat();
        
        if (null != currentContentPolicy)
        {
            currentContentPolicy.start();
        }
        
        if (uploadNewFileDao == null)
        {
            // mContext is the inherited context; the DAO is kept across calls to start() until
            // stop() releases it.
            uploadNewFileDao = new TempNewFileDao(mContext);
        }
        isRunning = true;
        
        return true;
    }
    
    // ////////////////////////////////////////////////
    // stop
    // ////////////////////////////////////////////////
    public synchronized boolean stop()
    {
        // Format List
        formatList.clear();
        
        // Each policy that reports itself running is stopped, not only the current one.
        // currentContentPolicy stays selected, so the next start() starts it again.
        if (customDirectoryPolicy.isRunning())
        {
            customDirectoryPolicy.stop();
        }
        if (mediaStorePolicy.isRunning())
        {
            mediaStorePolicy.stop();
        }
        
        if (uploadNewFileDao != null)
        {
            // Released and nulled so that the next start() builds a fresh DAO.
            uploadNewFileDao.release();
            uploadNewFileDao = null;
        }
        isRunning = false;
        
        return true;
    }
    
    public synchronized void updateSystemUpdateID()
    {
        // Example: an ID of 4 becomes 5, and SystemUpdateID and A_ARG_TYPE_UpdateID are both set
        // to 5 while the monitor is held.
        systemUpdateID++;
        setStateVariable(SYSTEM_UPDATE_ID, systemUpdateID);
        setStateVariable("A_ARG_TYPE_UpdateID", systemUpdateID);
    }
    
    public boolean addShareDirectory(File dir)
    {
        // File overload of addShareDirectory, with the same dependency on initialize().
        return customDirectoryPolicy.addShareDirectory(dir);
    }
    
    /** ************* Content Directory API End***************** */
    public String getContentExportURL(String serverAddress, int port, String id)
    {
        StringBuilder retURL = new StringBuilder();
        retURL.append("http://");
        retURL.append(serverAddress);
        retURL.append(":");
        retURL.append(port);
        retURL.append("/resource");
        retURL.append("?");
        retURL.append("id=");
        retURL.append(id);
        return retURL.toString();
    }
}
