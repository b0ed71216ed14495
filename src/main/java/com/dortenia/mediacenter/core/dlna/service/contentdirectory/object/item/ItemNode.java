package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item;

import com.dortenia.mediacenter.core.dlna.model.ProtocolInfo;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentProperty;
import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.AttributeList;
import com.dortenia.mediacenter.core.xml.Node;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An item object: media with a resource (res) that names where to fetch it and in which
 * protocol and format.
 */
public abstract class ItemNode extends ContentNode
{
    public static final String ELEM_NAME = "item";

    public static final String RES = "res";

    public static final String PROTOCOL_INFO = "protocolInfo";

    public ItemNode()
    {
        super(ELEM_NAME);
    }

    @Override
    public boolean isItemNode()
    {
        return true;
    }

    /**
     * The length of the content in bytes.
     */
    public abstract long getContentLength();

    /**
     * A new stream of the content, or null when it cannot be read.
     */
    public abstract InputStream getContentInputStream();

    /**
     * The res protocolInfo, or null.
     */
    public String getProtocolInfo()
    {
        return getPropertyAttribureValue(RES, PROTOCOL_INFO);
    }

    /**
     * The MIME type of the res protocolInfo, "" when it names none.
     */
    public String getMimeType()
    {
        String mimeType = new ProtocolInfo(getProtocolInfo()).getContentFormat();
        return (mimeType == null || "*".equals(mimeType)) ? "" : mimeType;
    }

    /**
     * Sets the resource: its URL, its protocolInfo and further res attributes (size, duration,
     * resolution, ...). Earlier res attributes are dropped.
     */
    public void setResource(String url, String protocolInfo, AttributeList attributeList)
    {
        removeProperty(RES);
        ContentProperty res = new ContentProperty(RES, url);
        res.setAttribute(PROTOCOL_INFO, (protocolInfo == null) ? "" : protocolInfo);
        if (attributeList != null)
        {
            for (int n = 0; n < attributeList.size(); n++)
            {
                Attribute attr = attributeList.getAttribute(n);
                if (attr.getValue() != null)
                {
                    res.setAttribute(attr.getName(), attr.getValue());
                }
            }
        }
        addProperty(res);
    }

    public void setResource(String url, String protocolInfo)
    {
        setResource(url, protocolInfo, null);
    }

    public void setCreator(String creator)
    {
        setProperty("dc:creator", creator);
    }

    public String getDate()
    {
        return getPropertyValue("dc:date");
    }

    /**
     * @param date e.g. "2010-04-02" or "2010-04-02T10:00:00"
     */
    public void setDate(String date)
    {
        setProperty("dc:date", date);
    }

    /**
     * @param time ms since 1970, written in local time as "2010-04-02T10:00:00"
     */
    public void setDate(long time)
    {
        setDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time)));
    }

    /**
     * The size in bytes kept in upnp:storageUsed, 0 when none is set.
     */
    public long getStorageUsed()
    {
        try
        {
            return Long.parseLong(getPropertyValue("upnp:storageUsed").trim());
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }

    public void setStorageUsed(long size)
    {
        setProperty("upnp:storageUsed", Long.toString(size));
    }

    public void setUPnPAlbum(String album)
    {
        setProperty("upnp:album", album);
    }

    public void setUPnPArtist(String artist)
    {
        setProperty("upnp:artist", artist);
    }

    public void setUPnPGenre(String genre)
    {
        setProperty("upnp:genre", genre);
    }

    /**
     * @param writeStatus a WriteStatus value, e.g. "NOT_WRITABLE"
     */
    public void setWriteStatus(String writeStatus)
    {
        setProperty("upnp:writeStatus", writeStatus);
    }

    /**
     * The first property whose name ends with the text, e.g. "extension" finds a
     * "dlna:extension" element, or null.
     */
    @Override
    public Node getNodeEndsWith(String name)
    {
        for (int n = 0; n < getNProperties(); n++)
        {
            ContentProperty prop = getProperty(n);
            if (prop.getName().endsWith(name))
            {
                return prop;
            }
        }
        return null;
    }
}
