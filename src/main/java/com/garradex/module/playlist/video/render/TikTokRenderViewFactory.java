/*
 * Subclass of the library's texture render view factory with nothing added; create() returns a new
 * instance on every call.
 */
package com.garradex.module.playlist.video.render;

import xyz.doikki.videoplayer.render.TextureRenderViewFactory;

/**
 * Renders the video on a TextureView.
 */
public class TikTokRenderViewFactory extends TextureRenderViewFactory {
    public static TikTokRenderViewFactory create() {
        return new TikTokRenderViewFactory();
    }
}
