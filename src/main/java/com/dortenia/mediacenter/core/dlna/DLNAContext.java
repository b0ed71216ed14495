package com.dortenia.mediacenter.core.dlna;

import android.content.Context;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * What the DLNA roles share: the Android context, the local resource folders and the pools their
 * work runs on.
 */
public abstract class DLNAContext
{
    /**
     * The request code an action request scheduled without one reports to its callback.
     */
    public static final int DEFAULT_REQUEST_CODE = 0;

    public abstract Context getContext();

    public abstract ThreadPoolExecutor getExecutor();

    public abstract LocalResourceConfiguration getLocalResourceConfiguration();

    /**
     * Posts the request on a pool thread; the callback then gets its response and the code.
     */
    public abstract void scheduleActionRequest(BaseActionRequest request, int code,
            AsyncTaskCallback callback);

    /**
     * As the three-argument form, with DEFAULT_REQUEST_CODE.
     */
    public void scheduleActionRequest(BaseActionRequest request, AsyncTaskCallback callback)
    {
        scheduleActionRequest(request, DEFAULT_REQUEST_CODE, callback);
    }

    /**
     * Runs the task after every serial task scheduled before it.
     */
    public abstract void scheduleSerialTask(Runnable runnable);

    public abstract void scheduleTask(Runnable runnable);
}
