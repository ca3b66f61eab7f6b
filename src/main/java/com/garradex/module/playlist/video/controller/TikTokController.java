package com.garradex.module.playlist.video.controller;

import android.content.Context;

import xyz.doikki.videoplayer.controller.BaseVideoController;

/**
 * Controller with no layout of its own: the page's TikTokView is added to it as a component.
 */
public class TikTokController extends BaseVideoController {
    public TikTokController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
