package com.dortenia.mediacenter.dlna.dmr;

import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;
import com.dortenia.mediacenter.core.dlna.service.IServiceControlResolver;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.dlna.IDigitalMediaService;

/**
 * The renderer role: a MediaRenderer device that plays what a controller sends it. After start()
 * it is found by announce() and by searches; byebye() tells the network it leaves.
 */
public interface DigitalMediaRenderer extends IDigitalMediaService {

    void announce();

    void byebye();

    void setDeviceConfiguration(LocalDeviceConfiguration deviceConfiguration);

    void setHandlerResolver(HttpRequestHandlerResolver resolver);

    void setServiceControlResolver(IServiceControlResolver controlResolver);
}
