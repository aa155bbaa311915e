/*
 * Reports whether the app-wide context sees an active, connected network.
 */
package com.zenlero.bcat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenlero.bcat.CustomApplication;

public class NetUtils {

    /*网络是否可用*/
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) CustomApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
