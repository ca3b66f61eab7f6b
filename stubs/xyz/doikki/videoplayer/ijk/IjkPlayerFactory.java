/*
 * Stand-in for dkplayer's player-ijk module (IjkPlayer is not served by any registry here): the
 * factory hands on to dkplayer-java's own AndroidMediaPlayer, so playback goes through
 * android.media.MediaPlayer.
 */
package xyz.doikki.videoplayer.ijk;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;

public class IjkPlayerFactory extends AndroidMediaPlayerFactory {
    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }
}
