/*
 * A full-width dialog anchored to the bottom offers two actions: the cancel text dismisses it, and
 * the selector text runs the caller's listener.
 */
package com.zenlero.bcat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlero.bcat.R;

public class SelectorPhotoDialog extends Dialog {

    /**
     * The listener is attached as is; tapping the selector text doesn't dismiss the dialog, so the
     * caller has to do that if needed.
     */
    public SelectorPhotoDialog(@NonNull Context context, int themeResId, View.OnClickListener onClickListener) {
        super(context, themeResId);
        View v = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.dialog_selector_photo, null);
        setContentView(v);
        Window window  = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width, with height fitted to the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses and outside taps do not close it; the cancel text does.
        setCancelable(false);
        TextView textCancle = v.findViewById(R.id.tv_cancle);
        textCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvSelector = v.findViewById(R.id.tv_selector);
        tvSelector.setOnClickListener(onClickListener);
    }
}
