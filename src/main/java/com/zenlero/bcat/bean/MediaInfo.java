package com.zenlero.bcat.bean;

/**
 * One bar of MediaPlayerView: its x and the height it moves from and to.
 */
public class MediaInfo {
    private int startX;
    private int currentY;
    private int targetY;

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getCurrentY() {
        return currentY;
    }

    public void setCurrentY(int currentY) {
        this.currentY = currentY;
    }

    public int getTargetY() {
        return targetY;
    }

    public void setTargetY(int targetY) {
        this.targetY = targetY;
    }
}
