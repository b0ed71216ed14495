package com.dortenia.mediacenter.core.dlna.service.contentdirectory;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container.ContainerNode;

import java.io.File;

/**
 * A container of the tree that stands for a folder, titled with its name. update() brings its
 * content in line with the folder; an update stops early once setNeedStopUpdate(true) is called.
 */
public abstract class Directory extends ContainerNode
{
    protected String path;

    private volatile boolean needStopUpdate;

    public Directory(String name)
    {
        setTitle(name);
        setUPnPClass("object.container.storageFolder");
    }

    public Directory(ContentDirectory contentDirectory, String name)
    {
        this(name);
        setContentDirectory(contentDirectory);
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public boolean isFileExisted()
    {
        return path != null && new File(path).exists();
    }

    public boolean isNeedStopUpdate()
    {
        return needStopUpdate;
    }

    public void setNeedStopUpdate(boolean needStopUpdate)
    {
        this.needStopUpdate = needStopUpdate;
    }

    /**
     * Brings the content in line with the folder.
     *
     * @return whether it ran
     */
    public abstract boolean update();

    /**
     * Updates the content at once and tells the ContentDirectory's clients of the change.
     */
    public void updateContentList()
    {
        setNeedStopUpdate(false);
        update();
        ContentDirectory contentDirectory = getContentDirectory();
        if (contentDirectory != null)
        {
            contentDirectory.updateSystemUpdateID();
        }
    }
}
