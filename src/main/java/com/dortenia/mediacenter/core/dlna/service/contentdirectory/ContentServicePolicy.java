package com.dortenia.mediacenter.core.dlna.service.contentdirectory;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;

/**
 * Where a ContentDirectory's tree comes from. The base keeps whether it runs; a policy that
 * keeps that itself overrides start, stop and isRunning.
 */
public abstract class ContentServicePolicy
{
    private volatile boolean running;

    /**
     * The object with this id in the policy's tree, or null.
     */
    public abstract ContentNode findContentNodeByID(String id);

    public abstract ContentNode getRootNode();

    /**
     * A short name that tells the policies apart.
     */
    public abstract String getContentServicePolicyID();

    public boolean start()
    {
        running = true;
        return true;
    }

    public boolean stop()
    {
        running = false;
        return true;
    }

    public boolean isRunning()
    {
        return running;
    }
}
