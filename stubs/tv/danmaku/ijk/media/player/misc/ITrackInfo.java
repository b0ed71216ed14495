// Stand-in for tv.danmaku.ijk.media.player.misc.ITrackInfo of ijkplayer, a native player that no
// registry serves. The project only names the type (the track list of the player screen); none of its
// members is called yet.
package tv.danmaku.ijk.media.player.misc;

/** One audio, video or subtitle track of the media being played. */
public interface ITrackInfo {
}
