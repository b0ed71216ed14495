/*
 * Passes every DLNAContext call straight on to a wrapped base context. That context is either
 * given to the constructor or attached once later.
 */
package com.dortenia.mediacenter.core.dlna;

import android.content.Context;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

import java.util.concurrent.ThreadPoolExecutor;

public class DLNAContextWrapper extends DLNAContext
{

    private DLNAContext baseContext;

    public DLNAContextWrapper(DLNAContext baseContext)
    {
        this.baseContext = baseContext;
    }

    /**
     * Attaching works only while no base context is set, that is, when the constructor was given
     * null. A second attach throws IllegalStateException.
     */
    public void attchContext(DLNAContext context)
    {
        if (this.baseContext != null)
        {
            throw new IllegalStateException("Context already set");
        }
        this.baseContext = context;
    }

    /**
     * Every forwarding method throws NullPointerException if it is called before a base context is
     * set.
     */
    @Override
    public Context getContext()
    {
        return baseContext.getContext();
    }

    @Override
    public ThreadPoolExecutor getExecutor()
    {
        return baseContext.getExecutor();
    }

    @Override
    public LocalResourceConfiguration getLocalResourceConfiguration()
    {
        return baseContext.getLocalResourceConfiguration();
    }

    @Override
    public void scheduleActionRequest(BaseActionRequest request, int priority, AsyncTaskCallback callback)
    {
        baseContext.scheduleActionRequest(request, priority, callback);
    }

    @Override
    public void scheduleSerialTask(Runnable runnable)
    {
        baseContext.scheduleSerialTask(runnable);
    }

    @Override
    public void scheduleTask(Runnable runnable)
    {
        baseContext.scheduleTask(runnable);
    }
}
