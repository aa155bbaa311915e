/*
 * Shows toasts through one shared Toast object, so a new message replaces the text and duration of
 * the current one instead of queuing behind it. The first call creates the toast from that
 * caller's application context, and later calls only update it and show it again. cancelToast
 * hides it but keeps the object for reuse.
 */
package com.zenlero.bcat.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Once set, this is never put back to null, so every later call goes through the update
     * branch.
     */
    public static Toast mToast = null;

    public static void showLongToast(Context context, int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), context.getString(resId)
                    , Toast.LENGTH_LONG);
        } else {
            mToast.setText(context.getString(resId));
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    public static void showToast(Context context, int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), context.getString(resId)
                    , Toast.LENGTH_SHORT);
        } else {
            mToast.setText(context.getString(resId));
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showToast(Context context, String content) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), content
                    , Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showToast(Context context, String content, int duration, int gravity) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), content, duration);
        } else {
            mToast.setText(content);
            mToast.setDuration(duration);
        }
        // The gravity stays on the shared toast, so later calls that pass no gravity keep showing
        // at this position.
        mToast.setGravity(gravity, 0, 0);
        mToast.show();
    }

    public static void showToast(Context context, int resId, int duration, int gravity) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), context.getString(resId), duration);
        } else {
            mToast.setText(context.getString(resId));
            mToast.setDuration(duration);
        }
        mToast.setGravity(gravity, 0, 0);
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null)
            mToast.cancel();
    }
}
