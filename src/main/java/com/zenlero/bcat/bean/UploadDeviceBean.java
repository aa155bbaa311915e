package com.zenlero.bcat.bean;

/**
 * The device registry's answer to an upload; the app reads nothing from it.
 */
public class UploadDeviceBean {
}
