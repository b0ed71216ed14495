package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import com.dortenia.mediacenter.core.xml.AttributeList;

/**
 * The metadata of one file of a format. The getters give "" for what the file does not tell.
 */
public interface FormatObject
{
    String getTitle();

    String getCreator();

    String getAlbum();

    String getArtist();

    String getGenre();

    String getMimeType();

    /**
     * The res attributes of the file: size and, as known, duration and resolution.
     */
    AttributeList getAttributeList();
}
