package com.zenlero.bcat.bean;

/**
 * The server's answer to a change: whether it worked and, for an upload, what it gives back.
 */
public class DeviceBean<T> {
    private boolean success;
    private T obj;

    public boolean isSuccess() {
        return success;
    }

    public T getObj() {
        return obj;
    }
}
