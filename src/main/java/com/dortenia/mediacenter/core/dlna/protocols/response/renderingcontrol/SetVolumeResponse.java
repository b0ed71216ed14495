package com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * Answer of the SetVolume action; it has no output arguments.
 */
public class SetVolumeResponse extends BaseActionResponse {
}
