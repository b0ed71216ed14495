package com.dortenia.mediacenter.core.dlna;

import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;

/**
 * Builds a resolver that maps request paths to their HTTP handlers.
 */
public interface IHandlerRegister
{
    HttpRequestHandlerResolver register();
}
