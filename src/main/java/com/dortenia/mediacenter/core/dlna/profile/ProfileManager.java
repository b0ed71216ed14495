package com.dortenia.mediacenter.core.dlna.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The DLNA profiles the server names in its protocolInfo: JPEG by size, PNG, GIF and MP3.
 */
public class ProfileManager
{
    private static final ProfileManager defaultProfile = new ProfileManager();

    private final List<MediaFormatProfile> profiles;

    private ProfileManager()
    {
        List<MediaFormatProfile> list = new ArrayList<MediaFormatProfile>();
        list.add(new MediaFormatProfile("JPEG_SM", "image/jpeg", 640, 480));
        list.add(new MediaFormatProfile("JPEG_MED", "image/jpeg", 1024, 768));
        list.add(new MediaFormatProfile("JPEG_LRG", "image/jpeg", 4096, 4096));
        list.add(new MediaFormatProfile("PNG_LRG", "image/png", 4096, 4096));
        list.add(new MediaFormatProfile("GIF_LRG", "image/gif", 1600, 1200));
        list.add(new MediaFormatProfile("MP3", "audio/mpeg", 0, 0));
        profiles = Collections.unmodifiableList(list);
    }

    public static ProfileManager getDefaultProfile()
    {
        return defaultProfile;
    }

    /**
     * The profiles, for each MIME type from the smallest to the largest.
     */
    public List<MediaFormatProfile> getProfiles()
    {
        return profiles;
    }

    /**
     * The MIME type of the profile, or null when it is unknown.
     */
    public static String getProfilesMimeTypeByPn(String pn)
    {
        for (MediaFormatProfile profile : defaultProfile.profiles)
        {
            if (profile.getProfile().equals(pn))
            {
                return profile.getMimeType();
            }
        }
        return null;
    }
}
