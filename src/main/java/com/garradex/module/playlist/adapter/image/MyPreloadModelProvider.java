package com.garradex.module.playlist.adapter.image;

import android.content.Context;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.util.ImageUtil;

import java.util.Collections;
import java.util.List;

//图片预加载类
public class MyPreloadModelProvider implements
        ListPreloader.PreloadModelProvider<Video> {
    private Context context;
    private List<Video> videos;

    /**
     * The list is kept by reference, so later changes to it are seen by the preloader.
     */
    public MyPreloadModelProvider(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * Preloads exactly one item per adapter position. position must be inside videos.
     */
    @Override
    public List<Video> getPreloadItems(int position) {
        return Collections.singletonList(videos.get(position));
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(Video video) {
        return ImageUtil.getRequestBuild(context, video);
    }

}
