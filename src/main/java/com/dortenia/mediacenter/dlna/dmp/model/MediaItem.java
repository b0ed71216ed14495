package com.dortenia.mediacenter.dlna.dmp.model;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.model.ProtocolInfo;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;

/**
 * A media item of a remote ContentDirectory, or one to play or send: its resource and the
 * resource's protocolInfo, size, duration and resolution, and its metadata. It travels as an
 * intent extra.
 */
public class MediaItem extends ContentItem {

    private static final long serialVersionUID = 1L;

    private String resourceURL;

    private String protocolInfo;

    /**
     * "H:MM:SS", as the res duration.
     */
    private String duration;

    private String date;

    private String artist;

    private String album;

    /**
     * "WxH".
     */
    private String resolution;

    private String ifoFileUri;

    /**
     * The DIDL-Lite the item came with, e.g. an AVTransport URI's metadata.
     */
    private String metaData;

    public String getResourceURL() {
        return resourceURL;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public String getProtocolInfo() {
        return protocolInfo;
    }

    public void setProtocolInfo(String protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    /**
     * The protocolInfo parsed, or null when the item has none.
     */
    public ProtocolInfo getParsedProtocolInfo() {
        return (protocolInfo == null) ? null : new ProtocolInfo(protocolInfo);
    }

    /**
     * The MIME type of the protocolInfo, or null when it names none.
     */
    public String getMimeType() {
        ProtocolInfo info = getParsedProtocolInfo();
        String mimeType = (info == null) ? null : info.getContentFormat();
        return (mimeType == null || "*".equals(mimeType)) ? null : mimeType;
    }

    /**
     * The kind of the item by its class, else by its MIME type; null when neither tells.
     */
    public MediaClassType getDefaultMediaClassType() {
        MediaClassType type = MediaClassType.getMediaClassTypeByClass(getObjectClass());
        return (type != null) ? type : MediaClassType.getMediaClassTypeByMime(getMimeType());
    }

    /**
     * The MIME type, else the default one of the item's kind; null when neither is known.
     */
    public String getDefaultMimeType() {
        String mimeType = getMimeType();
        if (mimeType != null) {
            return mimeType;
        }
        MediaClassType type = getDefaultMediaClassType();
        return (type == null) ? null : type.getDefaultMime();
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Whether the item has an IFO file (a DVD's navigation data) beside its resource.
     */
    public boolean hasIfoFileUri() {
        return ifoFileUri != null && ifoFileUri.length() > 0;
    }

    public void setIfoFileUri(String ifoFileUri) {
        this.ifoFileUri = ifoFileUri;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    /**
     * The item as a DIDL-Lite item: ids, restriction, title, creator, class, date, artist,
     * album, and the resource with its protocolInfo and known size, duration, resolution and IFO
     * file. It has no file.
     */
    public FileItemNode covertToItemNode() {
        FileItemNode node = new FileItemNode();
        if (getId() != null) {
            node.setID(getId().getId());
        }
        if (getParentId() != null) {
            node.setParentID(getParentId().getId());
        }
        node.setRestricted(isRestricted() ? 1 : 0);
        node.setTitle(getTitle());
        node.setCreator(getCreator());
        node.setUPnPClass(getObjectClass());
        node.setDate(date);
        node.setUPnPArtist(artist);
        node.setUPnPAlbum(album);
        node.setResource((resourceURL == null) ? "" : resourceURL, protocolInfo);
        if (getSize() > 0) {
            node.setPropertyAttribure("res", "size", Long.toString(getSize()));
        }
        if (duration != null) {
            node.setPropertyAttribure("res", "duration", duration);
        }
        if (resolution != null) {
            node.setPropertyAttribure("res", "resolution", resolution);
        }
        if (ifoFileUri != null) {
            node.setPropertyAttribure("res", "dlna:ifoFileURI", ifoFileUri);
        }
        return node;
    }
}
