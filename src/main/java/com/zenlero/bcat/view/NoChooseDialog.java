/*
 * Shows a centred, cancellable dialog with a title, a hint and one button, all set from resource
 * ids passed in. The caller's listener is attached to the button as is, so the button closes the
 * dialog only if that listener dismisses it.
 */
package com.zenlero.bcat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlero.bcat.R;

public class NoChooseDialog extends Dialog {
    public NoChooseDialog(@NonNull Context context, int themeResId, int texttitle, int texthint, int text, View.OnClickListener onClickListener) {
        super(context,themeResId);

        View v = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.nochoose_dialog, null);
        TextView title =  v.findViewById(R.id.tv_title);
        TextView hint = v.findViewById(R.id.tv_hint);
        Button button = v.findViewById(R.id.bt);
        // These setText calls take the int arguments as string resource ids.
        button.setText(text);
        title.setText(texttitle);
        hint.setText(texthint);
        setContentView(v);

        button.setOnClickListener(onClickListener);

        //设置窗口显示的位置
        getWindow().setGravity(Gravity.CENTER);//居中显示
        setCancelable(true);
    }

}
