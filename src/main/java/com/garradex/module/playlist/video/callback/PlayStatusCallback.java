package com.garradex.module.playlist.video.callback;

/**
 * Receives the player's play state (the VideoView.STATE_ values).
 */
public interface PlayStatusCallback {
    void onPlayStateChanged(int playState);
}
