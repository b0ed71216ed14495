package com.dortenia.mediacenter.core.dlna.service;

import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransport;
import com.dortenia.mediacenter.core.dlna.service.connectionmanager.ConnectionManager;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.mediareceiver.MediaReceiverRegistrar;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.RenderingControl;

/**
 * Registers a new control for each of the five services under its serviceId. Each call gives new
 * controls, so every device gets its own.
 */
public class SimpleServiceControlRegister
{
    public IServiceControlResolver register()
    {
        ServiceControlRegistry registry = new ServiceControlRegistry();

        registry.register(ServiceType.AVTransport.getId(), new AVTransport());
        registry.register(ServiceType.ConnectionManager.getId(), new ConnectionManager());
        registry.register(ServiceType.ContentDirectory.getId(), new ContentDirectory());
        registry.register(ServiceType.RenderingControl.getId(), new RenderingControl());
        registry.register(ServiceType.MediaReceiverRegistrar.getId(),
                new MediaReceiverRegistrar());

        return registry;
    }
}
