package com.dortenia.mediacenter.core.dlna.service.contentdirectory;

import java.util.Vector;

/**
 * The shared folders of a ContentDirectory.
 */
public class DirectoryList extends Vector<Directory>
{
    private static final long serialVersionUID = 1L;

    public Directory getDirectory(int n)
    {
        return get(n);
    }

    /**
     * The directory of this path, or null.
     */
    public Directory getDirectoryByPath(String path)
    {
        if (path == null)
        {
            return null;
        }
        for (int n = 0; n < size(); n++)
        {
            Directory dir = get(n);
            if (path.equals(dir.getPath()))
            {
                return dir;
            }
        }
        return null;
    }

    /**
     * Updates every directory, each until it is told to stop.
     */
    public void update()
    {
        for (int n = 0; n < size(); n++)
        {
            Directory dir = get(n);
            dir.setNeedStopUpdate(false);
            dir.update();
        }
    }

    /**
     * Tells every directory's running update to stop.
     */
    public void stopUpdate()
    {
        for (int n = 0; n < size(); n++)
        {
            get(n).setNeedStopUpdate(true);
        }
    }
}
