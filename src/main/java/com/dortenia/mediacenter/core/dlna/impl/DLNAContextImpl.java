/*
 * Provides the DLNA context: the Android context, the local resource configuration and two thread
 * pools. Action requests and ordinary tasks go to the default pool, while tasks submitted as
 * serial go to a second pool built apart from it. The Android context stays null until init is
 * called, and init also replaces any resource configuration given to the constructor. shutdown
 * stops both pools, after which new tasks are no longer accepted.
 */
package com.dortenia.mediacenter.core.dlna.impl;

import android.content.Context;

import com.dortenia.mediacenter.common.util.ThreadPoolTaskExecutor;
import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.dlna.LocalResourceConfiguration;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

import java.util.concurrent.ThreadPoolExecutor;

public class DLNAContextImpl extends DLNAContext
{
    private Context context;

    private LocalResourceConfiguration resourceConfiguration;

    private ThreadPoolExecutor singleExecutor;

    private ThreadPoolExecutor defaultExecutor;

    public DLNAContextImpl()
    {
        // Leaves the resource configuration null until init supplies one.
        this(null);
    }

    /**
     * @param resourceConf local resource configuration, may be null
     */
    public DLNAContextImpl(LocalResourceConfiguration resourceConf)
    {
        super();
        // A null configuration is kept as is; getLocalResourceConfiguration then returns null
        // until init replaces it.
        this.resourceConfiguration = resourceConf;
        this.defaultExecutor = ThreadPoolTaskExecutor.newCachedThreadPool();
        this.singleExecutor = new ThreadPoolTaskExecutor(0, 1, 50);
    }

    /*
     * (non-Javadoc)
     * @see com.dortenia.mediacenter.core.dlna.DLNAContext#getContext()
     */
    @Override
    public Context getContext()
    {
        // Null until init has been called.
        return context;
    }

    /*
     * (non-Javadoc)
     * @see com.dortenia.mediacenter.core.dlna.DLNAContext#getExecutor()
     */
    @Override
    public ThreadPoolExecutor getExecutor()
    {
        return defaultExecutor;
    }

    /*
     * (non-Javadoc)
     * @see com.dortenia.mediacenter.core.dlna.DLNAContext#getLocalResourceConfiguration()
     */
    @Override
    public LocalResourceConfiguration getLocalResourceConfiguration()
    {
        return resourceConfiguration;
    }

    /**
     * Overwrites both fields unconditionally, so passing a null configuration here clears one
     * given to the constructor.
     */
    public void init(Context cxt, LocalResourceConfiguration resConf)
    {
        this.context = cxt;
        this.resourceConfiguration = resConf;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.dortenia.mediacenter.core.dlna.DLNAContext#scheduleActionRequest(com.dortenia.mediacenter.core.dlna.protocols
     * .BaseActionRequest, int, com.dortenia.mediacenter.core.dlna.AsyncTaskCallback)
     */
    @Override
    public void scheduleActionRequest(BaseActionRequest actionRequest, int callbackId, AsyncTaskCallback callback)
    {
        // Callback and code are set before the request is queued, so they are in place when it
        // runs on a pool thread.
        actionRequest.setRequestCallback(callback);
        actionRequest.setRequestCode(callbackId);

        defaultExecutor.execute(actionRequest);
    }

    /*
     * (non-Javadoc)
     * @see com.dortenia.mediacenter.core.dlna.DLNAContext#scheduleSerialTask(java.lang.Runnable)
     */
    @Override
    public void scheduleSerialTask(Runnable task)
    {
        // Uses the second pool rather than the default one, so serial tasks do not compete with
        // action requests and ordinary tasks.
        this.singleExecutor.execute(task);
    }

    /*
     * (non-Javadoc)
     * @see com.dortenia.mediacenter.core.dlna.DLNAContext#scheduleTask(java.lang.Runnable)
     */
    @Override
    public void scheduleTask(Runnable task)
    {
        defaultExecutor.execute(task);
    }

    /**
     * close the executors
     */
    public void shutdown()
    {
        // ThreadPoolExecutor.shutdown lets already-queued tasks finish but does not wait for them,
        // and no new tasks are accepted afterwards.
        defaultExecutor.shutdown();
        singleExecutor.shutdown();
    }

}
