package com.dortenia.mediacenter.core.dlna.protocols.response;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * The answer of an action that needs no getters of its own.
 */
public class SimpleActionResponse extends BaseActionResponse
{
}
