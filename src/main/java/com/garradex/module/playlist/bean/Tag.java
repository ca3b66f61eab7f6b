/*
 * Plain holder for a tag's name, topicsId and play_number, each with a getter and setter, with no
 * checks and Java's null and 0 as defaults.
 */
package com.garradex.module.playlist.bean;

public class Tag {
    private String name;
    private int topicsId;
    private int play_number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTopicsId() {
        return topicsId;
    }

    public void setTopicsId(int topicsId) {
        this.topicsId = topicsId;
    }

    public int getPlay_number() {
        return play_number;
    }

    public void setPlay_number(int play_number) {
        this.play_number = play_number;
    }
}
