package com.dortenia.mediacenter.core.dlna.protocols.response.remotecontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * Answer of a left click of the remote pointer.
 * The request gets no answer, so this carries nothing back.
 */
public class LeftClickResponse extends BaseActionResponse {
}
