/*
 * A non-cancelable 300×160 dp dialog, placed 200 dp below the top of the screen, shows a
 * percentage label and a progress bar. setProgress writes both views, and relese dismisses the
 * dialog and clears the root view so later setProgress calls return early.
 */
package com.zenlero.bcat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlero.bcat.R;
import com.zenlero.bcat.utils.DpUtils;

public class RecordDialog extends Dialog {

    private View v;
    private TextView tv_progress;
    private ProgressBar progressBar;

    public RecordDialog(@NonNull Context context, int themeResId) {
        super(context);
        v = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.record_dialog, null);
        setContentView(v);
        setCancelable(false);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.y = DpUtils.dpToPx(context,200);
        attributes.width = DpUtils.dpToPx(context, 300);
        attributes.height = DpUtils.dpToPx(context, 160);
        // Both child views are looked up once and cached, so setProgress does no lookups.
        tv_progress = v.findViewById(R.id.tv_progress);
        progressBar = v.findViewById(R.id.pb);

        getWindow().setAttributes(attributes);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.TOP);
    }

    /**
     * The label shows the raw number (57 gives "57%"), while ProgressBar clamps the bar to its own
     * range.
     */
    public void setProgress(int progress){
        if(v == null){
            return;
        }
        tv_progress.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    /**
     * The cached child fields still hold their views, but the null check on v blocks any further
     * updates.
     */
    public void relese(){
        if(isShowing()){
            dismiss();
        }
        v = null;
    }

}
