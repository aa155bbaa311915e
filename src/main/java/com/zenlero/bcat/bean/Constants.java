/*
 * Holds the firmware folder path on external storage, computed once when the class loads.
 */
package com.zenlero.bcat.bean;

import android.os.Environment;

public class Constants {
    /*本地固件下载目录*/
    public static final String LOCAL_FIRMWARE_PATH = Environment.getExternalStorageDirectory() + "/bcat/firmware";
}
