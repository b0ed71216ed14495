package com.dortenia.mediacenter.core.dlna.model;

import android.database.Cursor;
import android.provider.MediaStore;

import com.dortenia.mediacenter.core.util.TimeUtils;
import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.AttributeList;

/**
 * A media file as the media store lists it. convert() reads the current row of a cursor on the
 * projection of the entity's kind; the columns a projection lacks (an image has no duration,
 * artist, album or composer) stay null, or 0.
 */
public abstract class MediaEntity
{
    private String id;

    private String data;

    private String title;

    private String mimeType;

    private long size;

    private long dateModified;

    private long duration;

    private String artist;

    private String album;

    private String composer;

    /**
     * The UPnP class of the entity's items.
     */
    public abstract String getMediaClass();

    /**
     * A new empty entity of the same kind.
     */
    public abstract MediaEntity createEntity();

    /**
     * Fills this entity from the cursor's current row.
     *
     * @return this entity
     */
    public MediaEntity convert(Cursor cursor)
    {
        id = getString(cursor, MediaStore.MediaColumns._ID);
        data = getString(cursor, MediaStore.MediaColumns.DATA);
        title = getString(cursor, MediaStore.MediaColumns.TITLE);
        mimeType = getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
        size = getLong(cursor, MediaStore.MediaColumns.SIZE);
        // the store keeps seconds
        dateModified = getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED) * 1000;
        duration = getLong(cursor, MediaStore.Audio.Media.DURATION);
        artist = getString(cursor, MediaStore.Audio.Media.ARTIST);
        album = getString(cursor, MediaStore.Audio.Media.ALBUM);
        composer = getString(cursor, MediaStore.Audio.Media.COMPOSER);
        return this;
    }

    /**
     * The column's text, null when the cursor has no such column.
     */
    private static String getString(Cursor cursor, String column)
    {
        int index = cursor.getColumnIndex(column);
        return (index < 0) ? null : cursor.getString(index);
    }

    /**
     * The column's number, 0 when the cursor has no such column.
     */
    private static long getLong(Cursor cursor, String column)
    {
        int index = cursor.getColumnIndex(column);
        return (index < 0) ? 0 : cursor.getLong(index);
    }

    /**
     * The res attributes of the file: its size, and its duration ("H:MM:SS") when the store
     * knows it.
     */
    public AttributeList getAttributeList()
    {
        AttributeList attributeList = new AttributeList();
        attributeList.add(new Attribute("size", Long.toString(size)));
        if (duration > 0)
        {
            attributeList.add(new Attribute("duration", TimeUtils.convertToRealTime((int) duration)));
        }
        return attributeList;
    }

    public String getId()
    {
        return id;
    }

    /**
     * The file's path.
     */
    public String getData()
    {
        return data;
    }

    /**
     * The title, "" when the store has none.
     */
    public String getTitle()
    {
        return (title == null) ? "" : title;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public long getSize()
    {
        return size;
    }

    /**
     * The file's last change in ms.
     */
    public long getDateModified()
    {
        return dateModified;
    }

    public String getArtist()
    {
        return artist;
    }

    public String getAlbum()
    {
        return album;
    }

    public String getComposer()
    {
        return composer;
    }
}
