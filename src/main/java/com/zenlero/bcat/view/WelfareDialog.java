/*
 * Shows a fixed-size, non-cancelable popup near the top of the screen that reports one of three
 * activation states, picked by the integer passed to show(int). The constructor inflates the
 * layout and sizes the window once. Each show(int) call then fills the views and sets the button
 * listeners for that state. The main button calls back to the registered listener and then
 * dismisses. The close icon only dismisses.
 */
package com.zenlero.bcat.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlero.bcat.R;
import com.zenlero.bcat.utils.DpUtils;

public class WelfareDialog extends Dialog {

    private Context context;
     private  View contentView;

    public WelfareDialog(@NonNull Context context) {
        super(context);

        this.context=context;
        // The layout is inflated with the application context and no parent, so the root's XML
        // layout params are not applied; the window size is set through the attributes below.
        contentView= LayoutInflater.from(context.getApplicationContext()).
                inflate(R.layout.welfare_dialog, null);
        setContentView(contentView);
        // The back key and outside touches do not close it; only the button or the close icon
        // dismiss it.
        setCancelable(false);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // With TOP gravity, y is measured down from the top edge; on a density of 2.0, 160dp is
        // 320px and the 270dp sides are 540px.
        layoutParams.y = DpUtils.dpToPx(context,160.0F);
        layoutParams.width= DpUtils.dpToPx(context,270.0F);
        layoutParams.height=DpUtils.dpToPx(context,270.0F);
        getWindow().setAttributes(layoutParams);
        // A transparent background removes the default dialog frame, so only the layout's own
        // drawing shows.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.TOP);
    }


    /**
     * This is read at click time, so it may be set before or after show; when it is null, the
     * buttons only dismiss.
     */
    private onClickInterface onClickInterface;

    /**
     * Context.getDrawable(int) needs API 21; the annotation silences lint for it.
     */
    @SuppressLint("NewApi")
    public void show( int type) {

        ImageView iv_bg=  contentView.findViewById(R.id.iv_suceeessbg);
        ImageView iv_state=  contentView.findViewById(R.id.iv_state);
       TextView tv_state=  contentView.findViewById(R.id.tv_state);
       Button bt=contentView.findViewById(R.id.bt_dialog);
        ImageView iv_close=  contentView.findViewById(R.id.iv_close);


        // Any value other than 1, 2 or 3 leaves the views as the layout defines them and sets no
        // button listener, but the dialog still shows.
        switch (type){
            case 1:
                //激活成功
                iv_bg.setVisibility(View.VISIBLE);
                iv_state.setImageDrawable(context.getDrawable(R.drawable.icon_activation_ok));
                tv_state.setText("恭喜您，激活成功");
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickInterface!=null){
                            onClickInterface.onsuccess();
                        }
                        dismiss();
                    }
                });
                break;
            case 2:
                //激活失败
                iv_bg.setVisibility(View.GONE);
                iv_state.setImageDrawable(context.getDrawable(R.drawable.img_active_not));
                tv_state.setText("哎呀，激活失败了");
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickInterface!=null){
                            onClickInterface.onfaild();
                        }
                        dismiss();
                    }
                });
                break;
            case 3:
                //未激活
                iv_bg.setVisibility(View.GONE);
                iv_state.setImageDrawable(context.getDrawable(R.drawable.img_active_not));
               tv_state.setText("此形象还未激活");
                bt.setText("去激活");
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickInterface!=null){
                            onClickInterface.onGo();
                        }
                        dismiss();
                    }
                });
                break;
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The views are looked up on every call, so calling this again replaces the earlier
        // listeners.
        show();
    }

    public WelfareDialog.onClickInterface getOnClickInterface() {
        return onClickInterface;
    }

    public void setOnClickInterface(WelfareDialog.onClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    /**
     * Each method matches one type passed to show(int): onsuccess for 1, onfaild for 2 and onGo
     * for 3.
     */
    public interface onClickInterface{
        void onsuccess();
        void onfaild();
        void onGo();
    }
}
