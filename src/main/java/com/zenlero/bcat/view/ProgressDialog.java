/*
 * A centred, non-cancelable dialog shows a fixed hint text with a rotating image. onShow shows the
 * window and starts the rotation, and disimiss stops it and dismisses. When disimiss gets true it
 * also discards the view, so later onShow calls still show the window but no longer animate.
 */
package com.zenlero.bcat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlero.bcat.R;

public class ProgressDialog extends Dialog {

    private Animation rotateAnimation;
    private View view;

    public ProgressDialog(@NonNull Context context, int themeResId,String text) {
        super(context, themeResId);
        view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.prgress_dialog, null);
        setContentView(view);
        TextView textView = view.findViewById(R.id.tv_hint);
        textView.setText(text);
        // The animation is loaded once and reused by every onShow; the linear interpolator
        // overrides the resource's own, keeping the rotation speed constant.
        rotateAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.rotate_anim);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
    }

    /**
     * show() runs before the null check, so after a destroying disimiss the window still appears,
     * just without the spinner.
     */
    public void onShow() {
        show();
        if(view == null)
            return;
        ImageView imageView = view.findViewById(R.id.iv_progress);
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * The animation is cleared whenever the view still exists, whether or not the dialog was
     * showing.
     */
    public void disimiss(boolean isDistory) {
        if(view != null) {
            ImageView imageView = view.findViewById(R.id.iv_progress);
            imageView.clearAnimation();
        }
        dismiss();
        if(isDistory){
            view = null;
        }
    }

}
