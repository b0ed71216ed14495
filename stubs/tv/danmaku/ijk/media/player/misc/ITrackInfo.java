// Stand-in for tv.danmaku.ijk.media.player.misc.ITrackInfo of ijkplayer, a native player that no
// registry serves. Only the members that the project calls (the track list of the player screen).
package tv.danmaku.ijk.media.player.misc;

/** One audio, video or subtitle track of the media being played. */
public interface ITrackInfo {
    /** The kind of track, numbered as android.media.MediaPlayer.TrackInfo numbers them (1 video, 2 audio, 3 timed text, 4 subtitle, 5 metadata, 0 unknown). */
    int getTrackType();

    /** The track's language as an ISO 639-2 code, "und" when unknown. */
    String getLanguage();
}
