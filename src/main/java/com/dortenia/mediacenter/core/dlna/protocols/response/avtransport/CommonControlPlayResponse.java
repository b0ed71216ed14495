/*
 * Wraps an AVTransport action response whose values live in named state variables. Getters read
 * those values back as strings, and setters write them and pass on the base class's boolean
 * result. The returnX methods record a UPnP error code with its message. The two URI-setting
 * responses extend this class and add more state-variable setters.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.upnp.UPnPStatus;

/**
 * 控制CP播放类型服务/连接管理基类
 */
public class CommonControlPlayResponse extends BaseActionResponse {
    /**
     * Builds a response with no request attached; the base class's no-argument constructor runs
     * implicitly.
     */
    public CommonControlPlayResponse() {

    }

    public CommonControlPlayResponse(BaseActionRequest request) {
        super(request);
    }

    public String getAVTransportURI() {
        return getStateVariableValue("AVTransportURI");
    }

    public String getAVTransportURIMetaData() {
        return getStateVariableValue("AVTransportURIMetaData");
    }

    /**
     * 无法解析时返回-1
     */
    public int getNumberOfTracks() {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for text such as
            // "" or "abc", so a missing or non-numeric value gives -1 while "3" gives 3. A stored
            // "-1" also comes back as -1 and cannot be told apart from a parse failure.
            return Integer.parseInt(getStateVariableValue("NumberOfTracks"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getSeekMode() {
        return getStateVariableValue("A_ARG_TYPE_SeekMode");
    }

    public String getSeekTarget() {
        return getStateVariableValue("A_ARG_TYPE_SeekTarget");
    }

    public String getTransportState() {
        return getStateVariableValue("TransportState");
    }

    /**
     * Each returnX method records an AVTransport error code and message through setStatus and
     * always returns false. A boolean action handler can therefore report the failure and its own
     * result in one return statement.
     */
    public boolean returnContentBusy() {
        setStatus(715, "Content Busy");
        return false;
    }

    public boolean returnFormatNotSupport() {
        setStatus(704, "Format not supported for playback");
        return false;
    }

    public boolean returnIllegalMimeType() {
        setStatus(714, "Illegal MIME-type");
        return false;
    }

    public boolean returnIllegalSeekTarget() {
        setStatus(711, "Illegal seek target");
        return false;
    }

    public boolean returnInvalidArgs() {
        // Unlike the other returnX methods, this one takes its code from UPnPStatus.INVALID_ARGS
        // rather than a literal in the 701–718 range.
        setStatus(UPnPStatus.INVALID_ARGS, "Invalid args");
        return false;
    }

    public boolean returnInvalidInstanceID() {
        setStatus(718, "Invalid InstanceID");
        return false;
    }

    public boolean returnNoContents() {
        setStatus(702, "No Contents");
        return false;
    }

    public boolean returnPlayModeNotSupported() {
        setStatus(712, "Play mode not supported");
        return false;
    }

    public boolean returnReadError() {
        setStatus(703, "Read error");
        return false;
    }

    public boolean returnRecodeModeNotSupported() {
        setStatus(713, "Record quality not supported");
        return false;
    }

    public boolean returnResourceNotFound() {
        setStatus(716, "Resource not found");
        return false;
    }

    public boolean returnSeekModeNotSupported() {
        setStatus(710, "Seek mode not supported");
        return false;
    }

    public boolean returnSpeedNotSupported() {
        setStatus(717, "Play speed not supported");
        return false;
    }

    public boolean returnTransitionNotAvailable() {
        setStatus(701, "Transition not available");
        return false;
    }

    public boolean returnTransportIsLocked() {
        setStatus(705, "Transport is locked");
        return false;
    }

    /**
     * The setters forward the base class's boolean result unchanged and make no checks of their
     * own on the value.
     */
    public boolean setAVTransportURI(String value) {
        return setStateVariableValue("AVTransportURI", value);
    }

    public boolean setAVTransportURIMetaData(String value) {
        return setStateVariableValue("AVTransportURIMetaData", value);
    }

    /**
     * Passes the int unchanged, so the call resolves to a different setStateVariableValue overload
     * than the String setters use.
     */
    public boolean setNumberOfTracks(int value) {
        return setStateVariableValue("NumberOfTracks", value);
    }

    public boolean setRelativeCounterPosition(String value) {
        return setStateVariableValue("RelativeCounterPosition", value);
    }

    public boolean setRelativeTimePosition(String value) {
        return setStateVariableValue("RelativeTimePosition", value);
    }

    public boolean setSeekMode(String value) {
        return setStateVariableValue("A_ARG_TYPE_SeekMode", value);
    }

    public boolean setSeekTarget(String value) {
        return setStateVariableValue("A_ARG_TYPE_SeekTarget", value);
    }

    public boolean setTransportState(String value) {
        return setStateVariableValue("TransportState", value);
    }
}
