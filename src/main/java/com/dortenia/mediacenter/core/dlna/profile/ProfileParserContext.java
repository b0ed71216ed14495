package com.dortenia.mediacenter.core.dlna.profile;

import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.AttributeList;

/**
 * Finds the DLNA profile of a media object of one MIME type.
 */
public class ProfileParserContext
{
    private final String mimeType;

    public ProfileParserContext(String mimeType)
    {
        this.mimeType = mimeType;
    }

    /**
     * The smallest profile of the MIME type that fits the object's "resolution" ("WxH"); without
     * a readable resolution, the largest. Null when the type has no profile or the image is
     * larger than all.
     */
    public String parseProfileID(AttributeList attributeList)
    {
        Attribute resolution = (attributeList == null) ? null
                : attributeList.getAttribute("resolution");
        int width = -1;
        int height = -1;
        if (resolution != null && resolution.getValue() != null)
        {
            String[] size = resolution.getValue().toLowerCase().split("x");
            try
            {
                width = Integer.parseInt(size[0].trim());
                height = Integer.parseInt(size[1].trim());
            }
            catch (RuntimeException e)
            {
                width = -1;
            }
        }
        if (width < 0)
        {
            return parseDefProfileIDByMimeType();
        }
        for (MediaFormatProfile profile : ProfileManager.getDefaultProfile().getProfiles())
        {
            if (profile.getMimeType().equals(mimeType) && profile.accepts(width, height))
            {
                return profile.getProfile();
            }
        }
        return null;
    }

    /**
     * The largest profile of the MIME type, or null when it has none.
     */
    public String parseDefProfileIDByMimeType()
    {
        String profileID = null;
        for (MediaFormatProfile profile : ProfileManager.getDefaultProfile().getProfiles())
        {
            if (profile.getMimeType().equals(mimeType))
            {
                profileID = profile.getProfile();
            }
        }
        return profileID;
    }
}
