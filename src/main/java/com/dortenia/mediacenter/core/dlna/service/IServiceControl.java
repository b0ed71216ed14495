package com.dortenia.mediacenter.core.dlna.service;

import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.control.ActionListener;
import com.dortenia.mediacenter.core.upnp.control.QueryListener;
import com.dortenia.mediacenter.core.upnp.device.InvalidDescriptionException;

/**
 * The control of one service of a local device: it loads the service's description, answers its
 * actions and queries, and runs while the device runs.
 */
public interface IServiceControl extends ActionListener, QueryListener
{
    void initialize(Service service) throws InvalidDescriptionException;

    boolean start();

    boolean stop();
}
