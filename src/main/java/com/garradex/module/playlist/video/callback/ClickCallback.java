package com.garradex.module.playlist.video.callback;

import com.garradex.module.playlist.bean.Video;

/**
 * User actions on a list, passed on to JS by the component that hosts it.
 */
public interface ClickCallback {
    void avatar(long id);

    void attention(long id);

    void like(long id);

    void comment(long id);

    void more(long id);

    void nickname(long id);

    void tag(long id);

    void refreshData();

    void loadData();

    void location(long id);

    void ring(long id);

    void chooseVideo(Video video);
}
