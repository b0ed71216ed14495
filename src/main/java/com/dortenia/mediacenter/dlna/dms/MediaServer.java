package com.dortenia.mediacenter.dlna.dms;

import com.dortenia.mediacenter.core.constants.TemplateConst;
import com.dortenia.mediacenter.core.dlna.DLNADevice;

/**
 * 
 * Media Server.
 * 
 */
public class MediaServer extends DLNADevice {

    public MediaServer() {

    }

    @Override
    public String getDeviceDescriptionPath() {
        return TemplateConst.MEDIA_SERVER_DESCRIPTION;
    }
}
