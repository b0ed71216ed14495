package com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * Answer of the X_SetTransforms action; it has no output arguments.
 */
public class SetTransformsResponse extends BaseActionResponse {
}
