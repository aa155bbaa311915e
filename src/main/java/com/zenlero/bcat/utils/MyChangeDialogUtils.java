/*
 * Dialog for entering a device name, with a title, a text field and two buttons that report to an
 * optional OnDialogClickListener. Confirm trims the input; when it is empty, it shows a toast and
 * leaves the dialog open. Otherwise confirm clears the field, passes the trimmed name to
 * onChangeSure and dismisses. Cancel clears the field, calls onChangeCancel and dismisses.
 */
package com.zenlero.bcat.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.R;

public class MyChangeDialogUtils extends Dialog {
    private OnDialogClickListener listener;

    public MyChangeDialogUtils(@NonNull Context context, int themeResId, String title) {
        super(context, themeResId);
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params of the layout's root view are ignored.
        View view = inflater.inflate(R.layout.change_dialog, null);
        TextView my_title = view.findViewById(R.id.tv_title);
        EditText my_content = view.findViewById(R.id.et_nickName);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        TextView tv_queding = view.findViewById(R.id.tv_confirm);
        my_title.setText(title);

        setContentView(view);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before dismiss means a reused instance opens with an empty field next
                // time.
                my_content.setText("");
                if (listener != null) {
                    listener.onChangeCancel();
                }
                dismiss();
            }
        });
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String name = my_content.getText().toString().trim();
                // Whitespace-only input counts as empty because of the trim above. Returning here
                // skips both the listener and dismiss, so the user can correct the name.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(CustomApplication.getInstance(), "请输入设备名称");
                    return;
                }
                my_content.setText("");
                if (listener != null) {
                    listener.onChangeSure(name);
                }
                dismiss();
            }
        });

        getWindow().setGravity(Gravity.CENTER);

    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnDialogClickListener {
        void onChangeCancel();

        void onChangeSure(String text);
    }

}
