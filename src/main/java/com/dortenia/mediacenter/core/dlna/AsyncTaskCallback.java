package com.dortenia.mediacenter.core.dlna;

/**
 * Receives the result of work run on the DLNA context's pool, such as a posted action request.
 */
public interface AsyncTaskCallback<T>
{
    /**
     * @param result the result, or null when there is none
     * @param code the request code the work was scheduled with
     */
    void onCompleted(T result, int code);
}
