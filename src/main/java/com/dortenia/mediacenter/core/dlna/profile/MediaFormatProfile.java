package com.dortenia.mediacenter.core.dlna.profile;

/**
 * A DLNA media format profile (the DLNA.ORG_PN value) of a MIME type. An image profile takes
 * images up to its largest width and height.
 */
public class MediaFormatProfile
{
    private final String profile;

    private final String mimeType;

    private final int maxWidth;

    private final int maxHeight;

    /**
     * @param maxWidth the largest width taken; 0 when the profile has no bound
     */
    public MediaFormatProfile(String profile, String mimeType, int maxWidth, int maxHeight)
    {
        this.profile = profile;
        this.mimeType = mimeType;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public String getProfile()
    {
        return profile;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    /**
     * Whether an image of this size fits the profile.
     */
    public boolean accepts(int width, int height)
    {
        return maxWidth == 0 || (width <= maxWidth && height <= maxHeight);
    }
}
