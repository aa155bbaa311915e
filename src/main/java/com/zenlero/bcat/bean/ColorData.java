package com.zenlero.bcat.bean;

/**
 * A colour swatch of the light screen and whether it is the chosen one.
 */
public class ColorData {
    private int color;
    private boolean check;

    public ColorData(int color, boolean check) {
        this.color = color;
        this.check = check;
    }

    public int getColor() {
        return color;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
