/*
 * Models a DLNA media renderer device that holds a play controller and gives its parent device
 * class the path to the renderer's device description template.
 */
package com.dortenia.mediacenter.dlna.dmr;

import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;
import com.dortenia.mediacenter.core.dlna.service.IPlayController;

/**
 * 
 * Media Renderer.
 * 
 */
public class MediaRenderer extends DLNADevice {
    /**
     * Play controller.
     */
    private IPlayController playController;

    /**
     * construction method.
     */
    public MediaRenderer() {

    }

    /**
     * Returns null until setPlayController is called, since neither constructor sets it.
     */
    public IPlayController getPlayController() {
        return playController;
    }
    
    public void setPlayController(IPlayController playController0) {
        playController = playController0;
    }
    
    /**
     * construction method.
     * 
     * @param cfg0
     *            configuration
     */
    public MediaRenderer(LocalDeviceConfiguration cfg0) {
        // Hands the configuration to DLNADevice; the play controller stays unset here.
        super(cfg0);
    }

    @Override
    public String getDeviceDescriptionPath() {
        // The two literals join into one resource path.
        return "com/dortenia/mediacenter/core/config/"
                + "deviceDescription-MediaRenderer.ftl";
    }

}
