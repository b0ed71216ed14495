package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.media.MimeTypeMap;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.Format;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.FormatObject;
import com.dortenia.mediacenter.core.util.TimeUtils;
import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.AttributeList;

import java.io.File;

/**
 * A format of one kind of media. A file is taken by its extension: the format's own extensions,
 * or, for a format without any, every extension whose MIME type is of the format's kind. Its
 * metadata come from the retriever: an image's resolution; a sound's or video's duration, and a
 * sound's title, artist, album, composer and genre.
 */
public abstract class MediaFormat implements Format
{
    private final MediaMetaRetriever retriever;

    private final MediaClassType classType;

    private final String mimeType;

    private final String[] suffixes;

    /**
     * @param mimeType the files' MIME type; null to take it from each file's extension
     * @param suffixes the extensions taken; none for every extension of the kind
     */
    protected MediaFormat(MediaMetaRetriever retriever, MediaClassType classType, String mimeType,
            String... suffixes)
    {
        this.retriever = retriever;
        this.classType = classType;
        this.mimeType = mimeType;
        this.suffixes = suffixes;
    }

    /**
     * Whether a media store object id (e.g. "image_12") is of an image.
     */
    public static boolean isImage(String id)
    {
        return id != null && id.startsWith("image");
    }

    public static boolean isAudio(String id)
    {
        return id != null && id.startsWith("audio");
    }

    public static boolean isVideo(String id)
    {
        return id != null && id.startsWith("video");
    }

    private String getMimeType(File file)
    {
        if (mimeType != null)
        {
            return mimeType;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(Header.getSuffix(file.getName()));
    }

    @Override
    public boolean isSupported(File file)
    {
        String suffix = Header.getSuffix(file.getName());
        if (suffixes.length == 0)
        {
            return MediaClassType.getMediaClassTypeByMime(getMimeType(file)) == classType;
        }
        for (String s : suffixes)
        {
            if (s.equals(suffix))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getMediaClass()
    {
        return classType.getDefaultObjectClass();
    }

    @Override
    public FormatObject createObject(File file)
    {
        AttributeList res = new AttributeList();
        res.add(new Attribute("size", Long.toString(file.length())));
        AttributeList meta = new AttributeList();
        if (classType == MediaClassType.IMAGE)
        {
            addAttribute(res, "resolution",
                    retriever.extractMetadata(file, MediaMetaRetriever.KEY_RESOLUTION));
        }
        else
        {
            int key = (classType == MediaClassType.AUDIO) ? MediaMetaRetriever.KEY_AUDIO_DURATION
                    : MediaMetaRetriever.KEY_VIDEO_DURATION;
            String duration = retriever.extractMetadata(file, key);
            try
            {
                addAttribute(res, "duration",
                        TimeUtils.convertToRealTime(Integer.parseInt(duration.trim())));
            }
            catch (RuntimeException e)
            {
                // duration unknown
            }
            if (classType == MediaClassType.AUDIO)
            {
                meta = retriever.extractAudioMetadata(file);
            }
        }
        return new FileObject(file, getMimeType(file), res, meta);
    }

    private static void addAttribute(AttributeList list, String name, String value)
    {
        if (value != null && value.length() > 0)
        {
            list.add(new Attribute(name, value));
        }
    }

    /**
     * The metadata of one file.
     */
    private static class FileObject implements FormatObject
    {
        private final File file;

        private final String mimeType;

        private final AttributeList res;

        private final AttributeList meta;

        FileObject(File file, String mimeType, AttributeList res, AttributeList meta)
        {
            this.file = file;
            this.mimeType = mimeType;
            this.res = res;
            this.meta = meta;
        }

        private String getMeta(String name)
        {
            Attribute attr = meta.getAttribute(name);
            return (attr == null || attr.getValue() == null) ? "" : attr.getValue();
        }

        /**
         * The title the file's metadata give, else its name without the extension.
         */
        @Override
        public String getTitle()
        {
            String title = getMeta("title");
            if (title.length() > 0)
            {
                return title;
            }
            String name = file.getName();
            int index = name.lastIndexOf('.');
            return (index > 0) ? name.substring(0, index) : name;
        }

        @Override
        public String getCreator()
        {
            return getMeta("composer");
        }

        @Override
        public String getAlbum()
        {
            return getMeta("album");
        }

        @Override
        public String getArtist()
        {
            return getMeta("artist");
        }

        @Override
        public String getGenre()
        {
            return getMeta("genre");
        }

        @Override
        public String getMimeType()
        {
            return mimeType;
        }

        @Override
        public AttributeList getAttributeList()
        {
            return res;
        }
    }
}
