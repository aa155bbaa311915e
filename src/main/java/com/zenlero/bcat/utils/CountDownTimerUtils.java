/*
 * Drives a CountDownTimer that, on each tick, shows the whole seconds left on a TextView and stops
 * it being clickable. When the count ends, it puts back the text the view had and makes it
 * clickable again.
 */
package com.zenlero.bcat.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a TextView, which cannot be clicked meanwhile, then restores its text.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final Activity activity;
    private final TextView textView;
    private CharSequence text;

    public CountDownTimerUtils(Activity activity, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Stops the countdown once the activity is finishing, so later ticks no longer touch its
        // views.
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        // Only the first tick finds the view clickable, so the original text is saved once and is
        // not overwritten by a seconds label.
        if (textView.isClickable()) {
            text = textView.getText();
            textView.setClickable(false);
        }
        // Rounds up: 59001 ms left gives (59001 + 999) / 1000 = 60, shown as 60s, and 1 ms left
        // still shows 1s.
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        textView.setClickable(true);
    }
}
