/*
 * Loads images into ImageViews with Glide from resource ids, URLs, absolute file paths and Video
 * records, and warms Glide's cache ahead of display. For a Video, getRequestBuild picks the cover
 * URL, or the video URL with a frame taken from it when the cover is empty, and sets centerInside
 * from the width and height. load(Context, Video, ImageView) then picks the view's scale type from
 * the same sizes and sends that request into the view. preload has no target view and uses the
 * context from VideoAPP.
 */
package com.garradex.module.playlist.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garradex.module.playlist.R;
import com.garradex.module.playlist.VideoAPP;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.widget.GlideCircleWithBorder;

import java.io.File;

/**
 * 图片加载工具类
 */
public class ImageUtil {

    /**
     * @param context 上下文
     * @param res 资源
     * @param img 需要加载的Imageview
     */
    public static void loadRes(Context context, int res, ImageView img){
        Glide.with(context).load(res).into(img);
    }

    /**
     * @param context 上下文
     * @param url 路径
     * @param img 需要加载的Imageview
     */
    public static void load(Context context, String url, ImageView img){
        Glide.with(context).load(url).into(img);
    }

    public static void loadAvatar(Context context, String url, ImageView img){
        // The bitmap transform is built with a 1dp border, converted to pixels through
        // DisplayUtil, in white. Only the source data is cached on disk, and icon_avatar is shown
        // both while loading and on failure.
        RequestOptions circle = RequestOptions.bitmapTransform(new GlideCircleWithBorder(DisplayUtil.dip2px(context,1), Color.WHITE)).diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(context).load(url).placeholder(R.drawable.icon_avatar).error(R.drawable.icon_avatar).apply(circle).into(img);
    }

    /**
     * 加载本地图片，绝对路径
     * @param context
     * @param fileName
     * @param img
     */
    public static void loadStaticImage(Context context, String fileName, ImageView img) {
        // A null or empty path, a null view or a missing file all return without loading, so the
        // view keeps whatever it showed before.
        if(fileName!=null&&!"".equals(fileName)&&img!=null){
            try {
                File file = new File(fileName);
                if(!file.exists()){
                    return;
                }
                Glide.with(context).load(file).into(img);
            }catch (Exception e){
                // Failures while building the request are logged with the path, not rethrown.
                LogUtil.e("加载图片"+fileName+":"+e.getMessage());
            }
        }
    }

    public static void preload(String videoUrl) {
        // Caches the decoded resource on disk without any view; setInitData calls this for each
        // item's cover, or its video URL when the cover is empty.
        Glide.with(VideoAPP.getContext()).load(videoUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).preload();
    }

    /**
     * 获取请求类
     * @param context
     * @param video
     * @return
     */
    public static RequestBuilder<?> getRequestBuild(Context context, Video video) {
        RequestOptions options = new RequestOptions();
        // When width exceeds height the ratio is above 1, so the 0.6 test passes: 1920x1080 gives
        // 1.78, and centerInside is applied. Equal sizes take the else branch.
        if(video.getWidth()>video.getHeight()){
            //横向视频，宽高比大于0.6时完整显示在中心
            if(!(video.getWidth()*1.f/video.getHeight()<=0.6)){
                options.centerInside();
            }
        }else{
            //纵向视频，完整显示在中心
            options.centerInside();
        }
        String url = video.getCover();
        // frame takes microseconds, so 1000*1000 picks the frame one second into the video.
        if (TextUtils.isEmpty(video.getCover())) {
            //没有封面时使用视频的帧作为封面
            url = video.getVideo();
            options.frame(1000*1000L);
        }

        // Returned unfinished so that callers choose the target.
        return Glide.with(context).load(url).apply(options);
    }

    public static void load(Context context, Video data, ImageView img) {
        // FIT_CENTER is set first so that a view left on FIT_XY by an earlier video is reset.
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 720x1280 gives 0.5625, so it is stretched with FIT_XY; 900x1200 gives 0.75 and stays
        // FIT_CENTER.
        if(data.getHeight()>data.getWidth() && data.getWidth()*1.f/data.getHeight()<=0.6){
            //纵向且宽高比不超过0.6的视频铺满显示
            img.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        getRequestBuild(context, data).into(img);
    }
}
