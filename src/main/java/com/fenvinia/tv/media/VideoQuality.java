package com.fenvinia.tv.media;

import android.content.Context;

import com.fenvinia.R;

/**
 * The resolution the picture is drawn at before it is scaled to its place on the screen: that of
 * its place (auto), or 1080 or 720 lines.
 */
public class VideoQuality {

    public static final int QUALITY_AUTO = 0;
    public static final int QUALITY_1080P = 1;
    public static final int QUALITY_720P = 2;
    static final int COUNT = 3;
    private static final int[] LINES = {0, 1080, 720};

    /**
     * The lines drawn at this quality; 0 for auto.
     */
    static int getLines(int quality) {
        return LINES[quality];
    }

    public static String getName(Context context, int quality) {
        return context.getResources().getStringArray(R.array.player_video_qualities)[quality];
    }
}
