package com.dortenia.mediacenter.core.dlna.enumeration;

/**
 * The three kinds of media: images, audio and video, with the UPnP class all their items derive
 * from, the class and MIME type an item of the kind gets when nothing finer is known, and the
 * MIME type family (image/, audio/, video/) of the kind.
 */
public enum MediaClassType
{
    IMAGE("object.item.imageItem", "object.item.imageItem.photo", "image/jpeg", "image/"),

    AUDIO("object.item.audioItem", "object.item.audioItem.musicTrack", "audio/mpeg", "audio/"),

    VIDEO("object.item.videoItem", "object.item.videoItem.movie", "video/mp4", "video/");

    private final String baseClass;

    private final String defaultObjectClass;

    private final String defaultMime;

    private final String mimePrefix;

    private MediaClassType(String baseClass, String defaultObjectClass, String defaultMime,
            String mimePrefix)
    {
        this.baseClass = baseClass;
        this.defaultObjectClass = defaultObjectClass;
        this.defaultMime = defaultMime;
        this.mimePrefix = mimePrefix;
    }

    public String getDefaultMime()
    {
        return defaultMime;
    }

    public String getDefaultObjectClass()
    {
        return defaultObjectClass;
    }

    /**
     * The kind of a UPnP class, e.g. AUDIO for "object.item.audioItem.musicTrack"; null for a
     * container or any other class.
     */
    public static MediaClassType getMediaClassTypeByClass(String upnpClass)
    {
        if (upnpClass == null)
        {
            return null;
        }
        for (MediaClassType type : values())
        {
            if (upnpClass.equals(type.baseClass) || upnpClass.startsWith(type.baseClass + "."))
            {
                return type;
            }
        }
        return null;
    }

    /**
     * The kind of a MIME type, e.g. VIDEO for "video/mp4; codecs=avc1"; null for any other type.
     */
    public static MediaClassType getMediaClassTypeByMime(String mimeType)
    {
        if (mimeType == null)
        {
            return null;
        }
        String mime = mimeType.trim().toLowerCase();
        for (MediaClassType type : values())
        {
            if (mime.startsWith(type.mimePrefix))
            {
                return type;
            }
        }
        return null;
    }

    /**
     * The default MIME type of the class's kind, or null.
     */
    public static String getDefaultMime(String upnpClass)
    {
        MediaClassType type = getMediaClassTypeByClass(upnpClass);
        return (type == null) ? null : type.defaultMime;
    }

    /**
     * The default UPnP class of the MIME type's kind, or null.
     */
    public static String getDefaultObjectClass(String mimeType)
    {
        MediaClassType type = getMediaClassTypeByMime(mimeType);
        return (type == null) ? null : type.defaultObjectClass;
    }

    public static boolean isImageType(String mimeType)
    {
        return getMediaClassTypeByMime(mimeType) == IMAGE;
    }

    /**
     * Whether the UPnP class is an image, audio or video item class.
     */
    public static boolean isMediaClass(String upnpClass)
    {
        return getMediaClassTypeByClass(upnpClass) != null;
    }
}
