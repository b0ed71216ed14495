// Stand-in for tv.danmaku.ijk.media.player.Platform, a class of the native player build (not part of
// upstream ijkplayer) that no registry serves. Only the members that the project calls.
package tv.danmaku.ijk.media.player;

public class Platform {

    /**
     * Prepares the player platform once per process. The stand-in player is plain Java, so there is
     * no native library to load.
     */
    public static void init() {
    }

    /**
     * The Android system property key, or null when it is not set.
     */
    public static String getSystemProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null || ((String) value).isEmpty() ? null : (String) value;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
