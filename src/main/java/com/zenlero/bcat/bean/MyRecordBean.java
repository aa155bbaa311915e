/*
 * A LitePal model: extending LitePalSupport lets each instance be saved as a database row whose
 * columns are these private fields, read and written through the plain getters and setters below.
 */
package com.zenlero.bcat.bean;

import org.litepal.crud.LitePalSupport;

/**
 * A voice recording kept in the database: send is 1 for an ordinary one and 2 for the one last
 * sent to the speaker.
 */
public class MyRecordBean extends LitePalSupport {
    /**
     * Kept as text rather than a date or number, so any ordering or arithmetic on it must parse it
     * first.
     */
    private String time;
    private String wechatid;
    private String path;
    /**
     * Also stored as text, so nothing here checks its format or unit.
     */
    private String duration;
    private String nickname;
    private boolean play;
    /**
     * Only 1 and 2 carry a meaning, per the class comment; a new row holds 0 until it is set.
     */
    private int send;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWechatid() {
        return wechatid;
    }

    public void setWechatid(String wechatid) {
        this.wechatid = wechatid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }
}
