package com.dortenia.mediacenter.dlna.dms;

import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;
import com.dortenia.mediacenter.core.dlna.enumeration.ContentDirectoryPolicy;
import com.dortenia.mediacenter.core.dlna.service.IServiceControlResolver;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.DirectoryList;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.dlna.IDigitalMediaService;

import java.io.File;

/**
 * The server role: a MediaServer device that shares the local media, from shared folders or from
 * the media store as its ContentDirectory policy says.
 */
public interface DigitalMediaServer extends IDigitalMediaService {

    void announce();

    void byebye();

    void setDeviceConfiguration(LocalDeviceConfiguration deviceConfiguration);

    void setHandlerResolver(HttpRequestHandlerResolver resolver);

    void setServiceControlResolver(IServiceControlResolver controlResolver);

    boolean addShareDirectory(String path);

    boolean addShareDirectory(File path);

    boolean deleteShareDirectory(String path);

    DirectoryList queryShareDirectory();

    void setContentDirectoryPolicy(ContentDirectoryPolicy contentDirectoryPolicy);
}
