// Stand-in for the toolkit library's LogUtils: writes to android.util.Log.
package com.toolkit.android.util.log;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
