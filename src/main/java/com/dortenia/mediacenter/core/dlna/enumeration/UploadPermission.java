package com.dortenia.mediacenter.core.dlna.enumeration;

/**
 * Whether an upload to the local server is taken, refused, or first asked of the user.
 */
public enum UploadPermission
{
    PERMISSION_ALLOW,

    PERMISSION_ASK,

    PERMISSION_REJECT
}
