/*
 * Builds the path bact/newVoice/ under the app's internal files directory, ending with a slash.
 */
package com.zenlero.bcat.utils;

import android.content.Context;

public class FirmwareDownloadPath {
    public static String getPath(Context context) {
        return context.getFilesDir().getAbsolutePath().concat("/bact/newVoice/");
    }
}
