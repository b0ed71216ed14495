package com.dortenia.mediacenter.core.dlna.service.connectionmanager;

/**
 * A connection of the ConnectionManager: its id, the RenderingControl and AVTransport instances
 * it uses, its peer and its status. A new connection has no peer (peer id -1), direction Output
 * and status Unknown.
 */
public class ConnectionInfo
{
    private final int id;

    private int rcsID = -1;

    private int avTransportID = -1;

    private String peerConnectionManager = "";

    private int peerConnectionID = -1;

    private String direction = "Output";

    private String status = "Unknown";

    public ConnectionInfo(int id)
    {
        this.id = id;
    }

    public int getID()
    {
        return id;
    }

    public int getRcsID()
    {
        return rcsID;
    }

    public void setRcsID(int rcsID)
    {
        this.rcsID = rcsID;
    }

    public int getAVTransportID()
    {
        return avTransportID;
    }

    public void setAVTransportID(int avTransportID)
    {
        this.avTransportID = avTransportID;
    }

    public String getPeerConnectionManager()
    {
        return peerConnectionManager;
    }

    public int getPeerConnectionID()
    {
        return peerConnectionID;
    }

    public String getDirection()
    {
        return direction;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * @param status OK, ContentFormatMismatch, InsufficientBandwidth, UnreliableChannel or Unknown
     */
    public void setStatus(String status)
    {
        this.status = status;
    }
}
