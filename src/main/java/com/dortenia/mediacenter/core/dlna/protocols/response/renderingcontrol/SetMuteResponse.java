package com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * Answer of the SetMute action; it has no output arguments.
 */
public class SetMuteResponse extends BaseActionResponse {
}
