/*
 * Groups a PLVideoView with its TikTokController, an optional cover view and a position, so these
 * can be passed around together. The fields are plain references with getters and setters and no
 * checks. Either constructor sets the view and controller.
 */
package com.garradex.module.playlist.bean;

import android.view.View;

import com.garradex.module.playlist.video.controller.TikTokController;
import com.pili.pldroid.player.widget.PLVideoView;

public class VideoPLPlayer {
    private PLVideoView videoView;
    private TikTokController tikTokController;
    private View coverView;

    /**
     * Stays -1 until setPosition is called, because neither constructor sets it.
     */
    private int position = -1;

    public VideoPLPlayer(PLVideoView videoView, TikTokController tikTokController) {
        this.videoView = videoView;
        this.tikTokController = tikTokController;
    }

    /**
     * Only this constructor sets coverView; with the other one it stays null until setCoverView is
     * called.
     */
    public VideoPLPlayer(PLVideoView videoView, TikTokController tikTokController, View coverView) {
        this.videoView = videoView;
        this.tikTokController = tikTokController;
        this.coverView = coverView;
    }

    public PLVideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(PLVideoView videoView) {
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

    public View getCoverView() {
        return coverView;
    }

    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }
}
