package com.dortenia.mediacenter.dlna.dmc;

import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.CommonControlPlayResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetPositionInfoResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetTransportInfoResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.SetAVTransportURIResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetAllAvailableTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetAllowedTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetMuteResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetVolumeResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetMuteResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetVolumeResponse;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.dlna.IDigitalMediaService;
import com.dortenia.mediacenter.dlna.dmp.impl.DMPContextWrapper;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

import java.io.File;
import java.net.URL;

/**
 * The controller role: it drives the AVTransport and RenderingControl of a target renderer the
 * player found. Each action returns the renderer's response; with a callback set it runs on the
 * pool instead, returns null and hands the response to the callback.
 */
public abstract class DigitalMediaController extends DMPContextWrapper implements
        IDigitalMediaService {

    /**
     * The target renderer; null until setTargetDevice.
     */
    protected Device device;

    /**
     * Null for synchronous actions.
     */
    protected AsyncTaskCallback<BaseActionResponse> callback;

    public void setCallback(AsyncTaskCallback<BaseActionResponse> callback) {
        this.callback = callback;
    }

    public void setTargetDevice(Device device) {
        this.device = device;
    }

    /**
     * The device of the item the player found; null when it is not known.
     */
    public void setTargetDevice(DeviceItem deviceItem) {
        this.device = getDevice(deviceItem);
    }

    public void setTargetDevice(String udn) {
        this.device = getDevice(udn);
    }

    public abstract CommonControlPlayResponse play();

    public abstract CommonControlPlayResponse pause();

    public abstract CommonControlPlayResponse stopPlay();

    public abstract CommonControlPlayResponse next();

    public abstract CommonControlPlayResponse previous();

    /**
     * Ends the renderer's player.
     */
    public abstract CommonControlPlayResponse exitPlayer();

    public abstract CommonControlPlayResponse seek(SeekMode seekMode, String target);

    public abstract GetVolumeResponse getVolume();

    public abstract SetVolumeResponse setVolume(int volume);

    /**
     * The largest volume the renderer takes, -1 when it does not tell.
     */
    public abstract int getMaxVolume();

    public abstract GetMuteResponse getMute();

    public abstract SetMuteResponse setMute(boolean mute);

    public abstract GetAllAvailableTransformsResponse getAllAvailableTransforms();

    public abstract GetAllowedTransformsResponse getAllowedTransforms();

    public abstract GetTransformsResponse getTransforms();

    public abstract SetTransformsResponse setTransforms(String channel, String value);

    public abstract GetPositionInfoResponse getPositionInfo();

    public abstract GetTransportInfoResponse getTransportInfo();

    /**
     * The item's resource, with its metadata.
     */
    public abstract SetAVTransportURIResponse setAVTransportURI(MediaItem mediaItem);

    /**
     * An http URL.
     */
    public abstract SetAVTransportURIResponse setAVTransportURI(URL url);

    /**
     * An http URL with its title, MIME type, size in bytes and duration.
     */
    public abstract SetAVTransportURIResponse setAVTransportURI(URL url, String title,
            String mimeType, long size, int duration);

    /**
     * A local file, served by the control point.
     */
    public abstract SetAVTransportURIResponse setAVTransportURI(File file);

    /**
     * @param duration the res duration, -1 when unknown
     */
    public abstract SetAVTransportURIResponse setAVTransportURI(File file, int duration);
}
