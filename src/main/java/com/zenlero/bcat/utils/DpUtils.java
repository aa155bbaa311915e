/*
 * Converts dp to pixels by screen density.
 */
package com.zenlero.bcat.utils;

import android.content.Context;

public class DpUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
