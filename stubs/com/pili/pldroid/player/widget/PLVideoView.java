/*
 * Stand-in for PLDroidPlayer's video view (a video renderer no registry here serves): a plain
 * android.widget.VideoView that can loop. Its prepared, info, completion and error listeners are
 * the VideoView's own.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class PLVideoView extends VideoView {
    private boolean mLooping;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(mp -> {
            mp.setLooping(mLooping);
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
        });
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }
}
