package com.dortenia.mediacenter.core.dlna.protocols.response.remotecontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * Answer of a reading of the phone's gravity sensor.
 * The request gets no answer, so this carries nothing back.
 */
public class GSensorResponse extends BaseActionResponse {
}
