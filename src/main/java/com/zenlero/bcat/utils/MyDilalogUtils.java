/*
 * Two-button confirmation dialog that shows a given title and message and reports the choice to an
 * OnDialogClickListener, dismissing itself after either button. The listener is called before
 * dismiss, so its handler runs while the dialog is still showing.
 */
package com.zenlero.bcat.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlero.bcat.R;

public class MyDilalogUtils  extends Dialog {
    private OnDialogClickListener listener;

    public MyDilalogUtils(@NonNull Context context, int themeResId, String title, String content) {
        super(context, themeResId);
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mydialog, null);

        TextView my_title = view.findViewById(R.id.tv_title);
        TextView my_content = view.findViewById(R.id.tv_content);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        TextView tv_queding = view.findViewById(R.id.tv_confirm);

        my_title.setText(title);
        my_content.setText(content);

        setContentView(view);
        // Both handlers call the listener without a null check, so setOnDialogClickListener has to
        // be called before the dialog is shown.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSure();
                dismiss();
            }
        });

        getWindow().setGravity(Gravity.CENTER);

    }
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }


    public interface OnDialogClickListener {
        void onCancel();

        void onSure();
    }

}
