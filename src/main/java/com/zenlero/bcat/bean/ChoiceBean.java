package com.zenlero.bcat.bean;

/**
 * A device type offered by the device picker: its picture and its name.
 */
public class ChoiceBean {
    private int src;
    private String name;

    public ChoiceBean(int src, String name) {
        this.src = src;
        this.name = name;
    }

    public int getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }
}
