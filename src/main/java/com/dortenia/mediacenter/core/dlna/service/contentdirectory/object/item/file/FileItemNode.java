package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.ItemNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An item whose content is a local file.
 */
public class FileItemNode extends ItemNode
{
    private File itemFile;

    public File getFile()
    {
        return itemFile;
    }

    public void setFile(File file)
    {
        this.itemFile = file;
    }

    /**
     * Whether the item's file is this one; false while no file is set.
     */
    public boolean equals(File file)
    {
        return itemFile != null && itemFile.equals(file);
    }

    /**
     * The file's last change in ms, 0 when no file is set.
     */
    public long getFileTimeStamp()
    {
        return (itemFile == null) ? 0 : itemFile.lastModified();
    }

    /**
     * The file's length, 0 when no file is set or it is missing.
     */
    @Override
    public long getContentLength()
    {
        return (itemFile == null) ? 0 : itemFile.length();
    }

    /**
     * A stream of the file, or null when it cannot be opened.
     */
    @Override
    public InputStream getContentInputStream()
    {
        if (itemFile == null)
        {
            return null;
        }
        try
        {
            return new FileInputStream(itemFile);
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
