package com.zenlero.bcat.utils;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {

    /*蓝牙是否打开*/
    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The first three octets of a MAC without separators, e.g. "C9:A0:33:12:34:56" gives "C9A033".
     */
    public static String getMacAddressHeader(String mac) {
        String header = mac.replace(":", "");
        return header.length() > 6 ? header.substring(0, 6) : header;
    }
}
