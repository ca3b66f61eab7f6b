package com.garradex.module.playlist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading bar at the bottom of a page; TikTokView shows it while the video loads.
 */
public class LoadingBottomView extends View {
    public LoadingBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
