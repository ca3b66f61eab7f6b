package com.garradex.module.playlist.bean;

/**
 * What JS receives under "detail" of a "sendEvent" event: {type, data}.
 */
public class ViewStatus {
    private int type;
    private Object data;

    public ViewStatus(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
