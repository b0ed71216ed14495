package com.dortenia.mediacenter.core.dlna.service.connectionmanager;

import java.util.Vector;

/**
 * The connections of a ConnectionManager.
 */
public class ConnectionInfoList extends Vector<ConnectionInfo>
{
    private static final long serialVersionUID = 1L;

    public ConnectionInfo getConnectionInfo(int n)
    {
        return get(n);
    }
}
