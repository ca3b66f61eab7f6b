/*
 * Pairs a VideoView with its TikTokController and a position. It is like VideoPLPlayer but uses a
 * different player view and has no cover view.
 */
package com.garradex.module.playlist.bean;

import xyz.doikki.videoplayer.player.VideoView;
import com.garradex.module.playlist.video.controller.TikTokController;

public class VideoPlayer {
    private VideoView videoView;
    private TikTokController tikTokController;
    /**
     * Starts at -1, and only setPosition changes it.
     */
    private int position = -1;

    public VideoPlayer(VideoView videoView, TikTokController tikTokController) {
        this.videoView = videoView;
        this.tikTokController = tikTokController;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public TikTokController getTikTokController() {
        return tikTokController;
    }

    public void setTikTokController(TikTokController tikTokController) {
        this.tikTokController = tikTokController;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
