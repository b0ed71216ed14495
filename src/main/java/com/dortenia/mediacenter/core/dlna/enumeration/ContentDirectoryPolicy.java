package com.dortenia.mediacenter.core.dlna.enumeration;

/**
 * Where the media server's ContentDirectory takes its content from: the shared folders, or the
 * device's media store.
 */
public enum ContentDirectoryPolicy
{
    CustomDirectory,

    MediaStore
}
