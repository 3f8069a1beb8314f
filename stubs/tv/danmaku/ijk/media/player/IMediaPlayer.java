/* Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player; ijkplayer is not served):
 * the player type that a render view's holder attaches. */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
}
