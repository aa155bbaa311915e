/*
 * Shows a launch screen that waits 500 ms on the main looper and then routes the user. If the
 * stored WeChat-bound flag is set, it opens MainActivity; otherwise it opens BindWeChatActivity.
 * The activity registers itself with BaseAppManager while alive. Pressing back cancels the pending
 * jump before it fires.
 */
package com.zenlero.bcat.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.zenlero.bcat.base.BaseAppManager;
import com.zenlero.bcat.utils.PreferenceUtil;

public class SplashActivity extends Activity {
    private Handler handler;
    private PreferenceUtil preferenceUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewsAndEvents();
    }

    private void initViewsAndEvents() {
        BaseAppManager.getInstance().addActivity(this);
        handler = new Handler(Looper.getMainLooper());
        preferenceUtil = PreferenceUtil.getInstance(this);
        // The jump runs on the main thread after the delay, unless onBackPressed or onDestroy
        // clears the handler's queue first.
        handler.postDelayed(() -> jumpActivity(), 500);
    }

    private void jumpActivity() {
        if (preferenceUtil.getIsBindWechat()) {
            toActivity(MainActivity.class);
        } else {
            toActivity(BindWeChatActivity.class);
        }
    }

    private void toActivity(Class clazz) {
        // Finishing after the start keeps the splash out of the back stack.
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseAppManager.getInstance().removeActivity(this);
        // A splash destroyed during the delay does not jump; back has already dropped the handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the pending jump and nulls the handler, which is why onDestroy must check for
        // null.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        finish();
    }
}
