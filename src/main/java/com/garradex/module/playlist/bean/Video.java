/*
 * Mutable holder for one feed item, with a getter and a setter per field and nothing derived. copy
 * overwrites an existing instance in place, so every list or view that holds that object sees the
 * new values without being handed a new one.
 */
package com.garradex.module.playlist.bean;

import java.util.List;

/**
 * One feed item as JS sends it; field names follow the JSON keys.
 */
public class Video {
    /**
     * The id is a long, the same type as the ids the ClickCallback methods pass on.
     */
    private long video_id;
    private String cover;
    private String video;
    private int width;
    private int height;
    private String avatar;
    private String nickname;
    private String title;
    private int zans;
    private int talks;
    private int shares;
    private String address;
    /**
     * Stays null unless set.
     */
    private List<Tag> topics;
    private boolean is_fans_it;
    private int operation;

    /**
     * Takes every value of the updated item, so the stored item shows what JS sent last.
     */
    public void copy(Video video) {
        // Every field is overwritten, including with the zero or null of any field the update
        // never set. For example, copying a Video that has only video_id 1 and zans 11 set leaves
        // this one with zans 11 and a null title.
        this.video_id = video.video_id;
        this.cover = video.cover;
        this.video = video.video;
        this.width = video.width;
        this.height = video.height;
        this.avatar = video.avatar;
        this.nickname = video.nickname;
        this.title = video.title;
        this.zans = video.zans;
        this.talks = video.talks;
        this.shares = video.shares;
        this.address = video.address;
        // The list itself is shared, not copied, so a later change to either object's topics list
        // shows in both.
        this.topics = video.topics;
        this.is_fans_it = video.is_fans_it;
        this.operation = video.operation;
    }

    public long getVideo_id() {
        return video_id;
    }

    public void setVideo_id(long video_id) {
        this.video_id = video_id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getZans() {
        return zans;
    }

    public void setZans(int zans) {
        this.zans = zans;
    }

    public int getTalks() {
        return talks;
    }

    public void setTalks(int talks) {
        this.talks = talks;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Tag> getTopics() {
        return topics;
    }

    public void setTopics(List<Tag> topics) {
        this.topics = topics;
    }

    public boolean isIs_fans_it() {
        return is_fans_it;
    }

    public void setIs_fans_it(boolean is_fans_it) {
        this.is_fans_it = is_fans_it;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
