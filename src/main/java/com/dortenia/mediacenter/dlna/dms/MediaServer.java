package com.dortenia.mediacenter.dlna.dms;

import com.dortenia.mediacenter.core.constants.TemplateConst;
import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;

/**
 * 
 * Media Server.
 * 
 */
public class MediaServer extends DLNADevice {

    public MediaServer() {

    }

    public MediaServer(LocalDeviceConfiguration cfg0) {
        super(cfg0);
    }

    @Override
    public String getDeviceDescriptionPath() {
        return TemplateConst.MEDIA_SERVER_DESCRIPTION;
    }
}
