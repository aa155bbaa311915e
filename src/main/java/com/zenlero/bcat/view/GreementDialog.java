/*
 * Builds a non-cancellable agreement dialog whose text holds two tappable titles opening web pages
 * through MyURLSpan. Its cancel and agree buttons both close the dialog and then call the matching
 * method of an optional onClickInterface. The click handlers read that field at click time, so
 * setOnClickInterface may be called after construction but must come before the user taps for the
 * callback to run.
 */
package com.zenlero.bcat.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlero.bcat.R;
import com.zenlero.bcat.utils.MyURLSpan;

public class GreementDialog extends Dialog {
    public interface onClickInterface{
        void onCancle();
        void onAgreen();
    }

    private onClickInterface onClickInterface;

    public GreementDialog(@NonNull Context context) {
        super(context);

        // The layout is inflated with the application context, while the dialog window itself uses
        // the context passed in.
        View v = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.dialog_agreement, null);
        TextView tv = v.findViewById(R.id.tv_content2);
        TextView tvCancle = v.findViewById(R.id.tv_cancle);
        TextView tvAgreen = v.findViewById(R.id.tv_agreen);


        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the callback runs with the dialog already
                // closed, and a null listener still closes it.
                dismiss();
                if(onClickInterface != null){
                    onClickInterface.onCancle();
                }
            }
        });

        tvAgreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onClickInterface != null){
                    onClickInterface.onAgreen();
                }
            }
        });

       // The span offsets below are character indices into this exact string, so any change to the
       // wording must move them too.
       SpannableString spannableString =  new SpannableString("您可阅读《服务协议》和《隐私政策》了解详细信息.如您同意,请点击“同意”并开始接受我们的服务.");

        // Indices 4 to 10 (end exclusive) cover the first bracketed title, brackets included;
        // indices 11 to 17 cover the second.
        spannableString.setSpan(new MyURLSpan(context,"http://api.company.example:8088/User_agreement_bcat","服务协议"),4, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xff1679ff),4, 10,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MyURLSpan(context, "http://api.company.example:8088/privacy_bcat", "隐私政策"),11, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xff1679ff),11, 17,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
        // Without LinkMovementMethod, taps on the URL spans would not reach them and the links
        // would only be coloured text.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        setContentView(v);

        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        // Back presses and outside taps cannot close it, so the user has to choose one of the two
        // buttons.
        setCancelable(false);
    }

    public GreementDialog.onClickInterface getOnClickInterface() {
        return onClickInterface;
    }

    public void setOnClickInterface(GreementDialog.onClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }
}
