package com.dortenia.mediacenter.core.dlna.service;

import java.util.List;

/**
 * Finds the control of a service by its serviceId.
 */
public interface IServiceControlResolver
{
    /**
     * The control registered for the serviceId, or null.
     */
    IServiceControl lookup(String serviceId);

    List<IServiceControl> get();
}
