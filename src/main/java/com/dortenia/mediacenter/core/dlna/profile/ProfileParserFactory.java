package com.dortenia.mediacenter.core.dlna.profile;

/**
 * Makes the profile finder of a MIME type.
 */
public class ProfileParserFactory
{
    public static ProfileParserContext createParserContext(String mimeType)
    {
        return new ProfileParserContext(mimeType);
    }
}
