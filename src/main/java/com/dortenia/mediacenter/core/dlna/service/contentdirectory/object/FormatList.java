package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 * The formats a ContentDirectory shares, in the order they are asked.
 */
public class FormatList extends Vector<Format>
{
    private static final long serialVersionUID = 1L;

    /**
     * The first format that takes the file, or null.
     */
    public Format getFormat(File file)
    {
        for (int n = 0; n < size(); n++)
        {
            Format format = get(n);
            if (format.isSupported(file))
            {
                return format;
            }
        }
        return null;
    }

    public Collection<Format> getAllFormats()
    {
        return new ArrayList<Format>(this);
    }
}
