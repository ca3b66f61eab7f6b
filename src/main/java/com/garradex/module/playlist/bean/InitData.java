/*
 * Holds a list of videos, five string fields named after like, unlike, play, comment and more, and
 * flags for cache, location, ring, looping, autoplay and slide direction. Every field is a plain
 * value with a getter and setter and no checks. Unset flags are false, except useCache, which
 * starts true; slideDirection starts at 1.
 */
package com.garradex.module.playlist.bean;

import java.util.List;

public class InitData {
    private boolean useCache = true;
    private List<Video> data;
    /**
     * likePic and unlikePic are public, so they can be read or written directly as well as through
     * their getters and setters.
     */
    public String likePic;

    public String unlikePic;
    private String playPic;

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public List<Video> getData() {
        return data;
    }

    public void setData(List<Video> data) {
        this.data = data;
    }

    public String getLikePic() {
        return likePic;
    }

    public void setLikePic(String likePic) {
        this.likePic = likePic;
    }

    public String getUnlikePic() {
        return unlikePic;
    }

    public void setUnlikePic(String unlikePic) {
        this.unlikePic = unlikePic;
    }

    public String getPlayPic() {
        return playPic;
    }

    public void setPlayPic(String playPic) {
        this.playPic = playPic;
    }

    public String getCommentPic() {
        return commentPic;
    }

    public void setCommentPic(String commentPic) {
        this.commentPic = commentPic;
    }

    public String getMorePic() {
        return morePic;
    }

    public void setMorePic(String morePic) {
        this.morePic = morePic;
    }

    private String commentPic;
    private String morePic;

    public boolean isShowLocation() {
        return showLocation;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    private boolean showLocation;
    private boolean showRing;

    public boolean isShowRing() {
        return showRing;
    }

    public void setShowRing(boolean showRing) {
        this.showRing = showRing;
    }

    public boolean isLoopPlay() {
        return loopPlay;
    }

    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    private boolean loopPlay;

    private boolean autoPlay = false;

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    //滑动方向
    private int slideDirection = 1;

    /**
     * Returns 1 if setSlideDirection was never called; no value is checked or limited here.
     */
    public int getSlideDirection() {
        return slideDirection;
    }

    public void setSlideDirection(int slideDirection) {
        this.slideDirection = slideDirection;
    }
}
