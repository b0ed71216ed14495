package com.dortenia.mediacenter.core.dlna.protocols.response.remotecontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * Answer of a key press of the remote control.
 * The request gets no answer, so this carries nothing back.
 */
public class PressResponse extends BaseActionResponse {
}
