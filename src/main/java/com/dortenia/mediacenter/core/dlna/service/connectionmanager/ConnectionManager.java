/*
 * Implements the UPnP ConnectionManager service. actionControlReceived dispatches each incoming
 * action by name to a handler that fills the action's output arguments, either from a list of
 * ConnectionInfo records or from fixed defaults. The record list and the connection ID counter are
 * shared state guarded by one Mutex through lock() and unlock(). Those two methods are public so
 * callers can hold the mutex across several calls. start() seeds the list with connection 0, whose
 * transport IDs are 0 when the device has an AVTransport service and -1 otherwise, and stop()
 * empties the list. The advertised protocol info is built from the default media profiles followed
 * by the MIME type map.
 */
package com.dortenia.mediacenter.core.dlna.service.connectionmanager;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.media.MimeTypeMap;
import com.dortenia.mediacenter.core.dlna.profile.MediaFormatProfile;
import com.dortenia.mediacenter.core.dlna.profile.ProfileManager;
import com.dortenia.mediacenter.core.dlna.service.AbstractService;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.UPnPStatus;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.util.Mutex;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ConnectionManager extends AbstractService
{
    public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:ConnectionManager:1";
    
    public static final String HTTP_GET = "http-get";
    
    public static final String GET_PROTOCOL_INFO = "GetProtocolInfo";
    
    public static final String SOURCE = "Source";
    
    public static final String SINK = "Sink";
    
    public static final String PREPARE_FOR_CONNECTION = "PrepareForConnection";
    
    public static final String CONNECTION_COMPLETE = "ConnectionComplete";
    
    public static final String GET_CURRENT_CONNECTION_IDS = "GetCurrentConnectionIDs";
    
    public static final String GET_CURRENT_CONNECTION_INFO = "GetCurrentConnectionInfo";
    
    public static final String PROTOCOL_INFO = "ProtocolInfo";
    
    public static final String CONNECTION_IDS = "ConnectionIDs";
    
    public static final String AV_TRNSPORT_ID = "AVTransportID";
    
    public static final String REMOTE_PROTOCOL_INFO = "RemoteProtocolInfo";
    
    public static final String PEER_CONNECTION_MANAGER = "PeerConnectionManager";
    
    public static final String PEER_CONNECTION_ID = "PeerConnectionID";
    
    public static final String DIRECTION = "Direction";
    
    public static final String STATUS = "Status";
    
    public static final String RCS_ID = "RcsID";
    
    public static final String CONNECTION_ID = "ConnectionID";
    
    /**
     * Guards conInfoList and maxConnectionID; every method here that changes either of them does
     * so between lock() and unlock().
     */
    private Mutex mutex = new Mutex();
    
    private ConnectionInfoList conInfoList = new ConnectionInfoList();
    
    /**
     * Highest ID handed out by getNextConnectionID; stop() does not reset it, so IDs keep rising
     * across restarts.
     */
    private int maxConnectionID = 0;
    
    /**
     * Returns -1 when the ConnectionID argument is empty or cannot be parsed as an int, for
     * example "abc"; callers treat any negative result as invalid input.
     */
    private int getConnectionIdFromArgument(Action action)
    {
        String cid = action.getArgumentValue(CONNECTION_ID);
        if (false == StringUtils.isEmptyObj(cid))
        {
            try
            {
                return Integer.parseInt(cid);
            }
            catch (Exception e)
            {
            }
        }
        
        return -1;
    }
    
    private boolean getCurrentConnectionIDs(Action action)
    {
        lock();
        
        // Builds a comma-separated list such as "0,3,7" with no trailing comma; an empty list
        // yields the empty string.
        int nConnectionInfo = conInfoList.size();
        String ids = "";
        for (int n = 0; n < nConnectionInfo; n++)
        {
            ids = ids + Integer.toString(conInfoList.getConnectionInfo(n).getID());
            if (n < (nConnectionInfo - 1))
            {
                ids = ids + ",";
            }
        }
        action.getArgument(CONNECTION_IDS).setValue(ids);
        
        unlock();
        
        return true;
    }
    
    /**
     * The lookup runs under the lock. A negative or unparseable ID fails with INVALID_ARGS and
     * returns false, while a well-formed ID with no record still succeeds with placeholder values.
     */
    private boolean getCurrentConnectionInfo(Action action)
    {
        int cid = getConnectionIdFromArgument(action);
        
        boolean isRunning = true;
        
        lock();
        
        ConnectionInfo cif = getConnectionInfo(cid);
        
        if (null != cif)
        {
            action.getArgument(RCS_ID).setValue(cif.getRcsID());
            action.getArgument(AV_TRNSPORT_ID).setValue(cif.getAVTransportID());
            // ProtocolInfo is taken from the state variable related to that argument, not from the
            // record.
            action.setArgumentValueFromRelatedStateVariable(PROTOCOL_INFO);
            action.getArgument(PEER_CONNECTION_MANAGER).setValue(cif.getPeerConnectionManager());
            action.getArgument(PEER_CONNECTION_ID).setValue(cif.getPeerConnectionID());
            action.getArgument(DIRECTION).setValue(cif.getDirection());
            action.getArgument(STATUS).setValue(cif.getStatus());
        }
        else
        {
            if (cid < 0)
            {
                action.setStatus(UPnPStatus.INVALID_ARGS, "Invalid args");
                
                isRunning = false;
            }
            else
            {
                // Example: ConnectionID "5" with no record reports RcsID and AVTransportID 0 if an
                // AVTransport service exists, else -1, along with empty protocol info, peer ID -1,
                // Direction "Output" and Status "Unknown".
                int avTransportID = -1;
                int rscID = -1;
                if (true == hasAVTransport())
                {
                    avTransportID = 0;
                    rscID = 0;
                }
                action.getArgument(RCS_ID).setValue(rscID);
                action.getArgument(PROTOCOL_INFO).setValue("");
                action.getArgument(AV_TRNSPORT_ID).setValue(avTransportID);
                action.getArgument(PEER_CONNECTION_MANAGER).setValue("");
                action.getArgument(PEER_CONNECTION_ID).setValue(-1);
                action.getArgument(DIRECTION).setValue("Output");
                action.getArgument(STATUS).setValue("Unknown");
            }
        }
        
        unlock();
        
        return isRunning;
    }
    
    /**
     * Each default profile adds "http-get:*:<mime>:DLNA.ORG_PN=<profile>," and each MIME map key
     * then adds "http-get:*:<mime>:*". The counter n leaves the comma off only after the last MIME
     * entry, and the MIME entries follow the HashMap's key iteration order.
     */
    private String getProtocolInfo()
    {
        List<MediaFormatProfile> profileList = ProfileManager.getDefaultProfile().getProfiles();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < profileList.size(); i++)
        {
            MediaFormatProfile mimeProfile = profileList.get(i);
            
            sb.append("http-get");
            sb.append(":");
            sb.append("*");
            sb.append(":");
            sb.append(mimeProfile.getMimeType());
            sb.append(":");
            sb.append("DLNA.ORG_PN");
            sb.append("=");
            sb.append(mimeProfile.getProfile());
            sb.append(",");
        }
        
        HashMap<String, String> map = MimeTypeMap.getAllMime();
        int size = map.size();
        int n = 0;
        Set<String> mimes = map.keySet();
        for (String mime : mimes)
        {
            sb.append("http-get");
            sb.append(":");
            sb.append("*");
            sb.append(":");
            sb.append(mime);
            sb.append(":");
            sb.append("*");
            
            if (n < (size - 1))
            {
                sb.append(",");
            }
            n++;
        }
        
        return sb.toString();
    }
    
    /**
     * True when the owning device exposes a service with the AVTransport ID; callers use this to
     * choose between 0 and -1 for the transport-related IDs.
     */
    private boolean hasAVTransport()
    {
        if (null != dlnaDevice.getServiceByServiceId(ServiceType.AVTransport.getId()))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true when the action name is handled and false for any other name. GetProtocolInfo
     * and GetFeatureList only copy values from their related state variables.
     */
    public boolean actionControlReceived(ActionRequest actionRequest, Action action)
    {
        // Get Protocol Info
        String actionName = action.getName();
        
        if (actionName.equals(GET_PROTOCOL_INFO))
        {
            action.setArgumentValueFromRelatedStateVariable(SOURCE);
            action.setArgumentValueFromRelatedStateVariable(SINK);
            return true;
        }
        
        // Get Current Connection IDs
        if (actionName.equals(GET_CURRENT_CONNECTION_IDS))
        {
            return getCurrentConnectionIDs(action);
        }
        
        // Get Current Connection Info
        if (actionName.equals(GET_CURRENT_CONNECTION_INFO))
        {
            return getCurrentConnectionInfo(action);
        }
        
        // Get Feature List
        if (actionName.equals("GetFeatureList"))
        {
            action.setArgumentValueFromRelatedStateVariable("FeatureList");
            return true;
        }
        
        // Prepare for Connection
        if (actionName.equals(PREPARE_FOR_CONNECTION))
        {
            // Reports fixed IDs, 0 with an AVTransport service or -1 without; it neither allocates
            // an ID nor records a connection.
            int connectionID = -1;
            int avTransportID = -1;
            int rscID = -1;
            if (true == hasAVTransport())
            {
                connectionID = 0;
                avTransportID = 0;
                rscID = 0;
            }
            
            action.getArgument(CONNECTION_ID).setValue(connectionID);
            action.getArgument(AV_TRNSPORT_ID).setValue(avTransportID);
            action.getArgument(RCS_ID).setValue(rscID);
            return true;
        }
        
        // Connection Complete
        if (actionName.equals(CONNECTION_COMPLETE))
        {
            // ConnectionComplete is accepted without removing any record.
            return true;
        }
        
        return false;
    }
    
    public void addConnectionInfo(ConnectionInfo cinfo)
    {
        lock();
        
        conInfoList.add(cinfo);
        
        unlock();
    }
    
    /**
     * Linear search by ID that returns the first match or null. It does not take the lock itself;
     * getCurrentConnectionInfo calls it while already holding the lock.
     */
    public ConnectionInfo getConnectionInfo(int cid)
    {
        int nConnectionInfo = conInfoList.size();
        for (int n = 0; n < nConnectionInfo; n++)
        {
            ConnectionInfo cif = conInfoList.getConnectionInfo(n);
            if (cif.getID() == cid)
            {
                return cif;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the shared list object itself, so reads that must stay consistent with other threads
     * need to be wrapped in lock() and unlock().
     */
    public ConnectionInfoList getConnectionInfoList()
    {
        return conInfoList;
    }
    
    public ContentDirectory getContentDirectory()
    {
        return (ContentDirectory) getServiceControl(ServiceType.ContentDirectory);
    }
    
    /**
     * Pre-increments under the lock, so the first call returns 1 and does not collide with
     * connection 0, which start() registers.
     */
    public int getNextConnectionID()
    {
        int id = -1;
        
        lock();
        
        maxConnectionID++;
        id = maxConnectionID;
        
        unlock();
        
        return id;
    }
    
    /**
     * A device that is null or is not a media server is treated as a sink and gets
     * SinkProtocolInfo; only a media server publishes SourceProtocolInfo.
     */
    public void initializeStateVariables()
    {
        if (null != getDevice() && true == getDevice().isMediaServer())
        {
            setStateVariable("SourceProtocolInfo", getProtocolInfo());
        }
        else
        {
            setStateVariable("SinkProtocolInfo", getProtocolInfo());
        }
        
        setStateVariable("CurrentConnectionIDs", 0);
    }
    
    public void lock()
    {
        mutex.lock();
    }
    
    /**
     * Removes only the first record with the given ID; the break also ends the loop before the
     * shortened list is indexed again.
     */
    public void removeConnectionInfo(int cid)
    {
        lock();
        
        int nConnectionInfo = conInfoList.size();
        for (int n = 0; n < nConnectionInfo; n++)
        {
            ConnectionInfo cif = conInfoList.getConnectionInfo(n);
            if (cif.getID() == cid)
            {
                conInfoList.remove(cif);
                break;
            }
        }
        
        unlock();
    }
    
    /**
     * Stores the value in the A_ARG_TYPE_ProtocolInfo state variable, and silently does nothing if
     * the service or that variable is absent.
     */
    public void setCurrentProtocolInfo(String info)
    {
        Service service = getService();
        if (null == service)
        {
            return;
        }
        
        StateVariable stateVariable = service.getStateVariable("A_ARG_TYPE_ProtocolInfo");
        if (null == stateVariable)
        {
            return;
        }
        
        stateVariable.setValue(info);
    }
    
    public boolean start()
    {
        super.start();
        
        // Registers the default connection 0 with status "OK" through addConnectionInfo, which
        // takes the lock itself.
        ConnectionInfo cinfo = new ConnectionInfo(0);
        if (true == hasAVTransport())
        {
            cinfo.setRcsID(0);
            cinfo.setAVTransportID(0);
        }
        else
        {
            cinfo.setRcsID(-1);
            cinfo.setAVTransportID(-1);
        }
        cinfo.setStatus("OK");
        addConnectionInfo(cinfo);
        
        return true;
    }
    
    public boolean stop()
    {
        lock();
        
        // Only the record list is cleared; maxConnectionID keeps its value.
        conInfoList.clear();
        
        unlock();
        
        return true;
    }
    
    public void unlock()
    {
        mutex.unlock();
    }
    
    /**
     * Removes by object identity rather than by ID, under the lock.
     */
    public void removeConnectionInfo(ConnectionInfo connectionInfo)
    {
        lock();
        
        conInfoList.remove(connectionInfo);
        
        unlock();
    }
}
