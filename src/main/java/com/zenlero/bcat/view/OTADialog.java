/*
 * A non-cancelable dialog pinned near the top of the screen reports an update in three states (1
 * running, 2 failed, 3 succeeded) with a state image, a title, a hint and a SimpleRoundProgress
 * ring. show(type, hint) rewrites these views for the state and shows the window if it is hidden.
 * setProgress moves the ring and adds the percentage to the running title. relese dismisses the
 * dialog and drops the root view, after which show and setProgress return at once. The close icon
 * dismisses the dialog and then calls the optional OnClickInterface.
 */
package com.zenlero.bcat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlero.bcat.R;
import com.zenlero.bcat.utils.DpUtils;

public class OTADialog extends Dialog {

    private View v;

    public OTADialog(@NonNull Context context) {
        super(context);
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the window size set below fixes the dialog's size instead.
        v = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.ota_dialog, null);
        setContentView(v);
        setCancelable(false);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // With TOP gravity, y is an offset down from the top edge, so the fixed 285×320 dp window
        // sits 120 dp below the top.
        attributes.y = DpUtils.dpToPx(context,120);
        attributes.width = DpUtils.dpToPx(context, 285);
        attributes.height = DpUtils.dpToPx(context, 320);
        getWindow().setAttributes(attributes);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.TOP);
    }

    private int type = 1; //1.更换中 2.更换失败了  3.更换成功了

    /**
     * A type outside 1–3 leaves the views as they were, but the type is still recorded and the
     * dialog is still shown. For type 1 the hint argument is ignored and a fixed waiting text is
     * shown.
     */
    public void show(int type, String hint){
        if(v == null){
            return;
        }
        ImageView iv_state = v.findViewById(R.id.iv_state);
        TextView tv_state = v.findViewById(R.id.tv_state);
        ImageView iv_close = v.findViewById(R.id.iv_close);
        TextView tv_hint = v.findViewById(R.id.tv_hint);
        SimpleRoundProgress sp = v.findViewById(R.id.sp);
        // The listener is replaced on every call; the dialog is dismissed before the callback
        // runs.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OTADialog.this.dismiss();
                if(clickInterface != null){
                    clickInterface.onClick();
                }
            }
        });
        OTADialog.this.type = type;

        switch (type){
            case 1:
                iv_state.setImageResource(R.drawable.oval);
                tv_state.setText("正在更换,请稍等...");
                tv_hint.setText("此过程预计耗时1-3分钟,请保持APP运行(可后台),且勿断开网络及蓝牙哟~");
                // This resets the ring so a new run starts from 0; state 3 leaves the ring at the
                // last progress set.
                sp.setProgress(0);
                break;
            case 2:
                iv_state.setImageResource(R.drawable.img_cat_fail);
                tv_state.setText("唉呀,更换失败了~");
                sp.setProgress(0);
                tv_hint.setText(hint);
                break;
            case 3:
                iv_state.setImageResource(R.drawable.img_cat_succeed);
                tv_state.setText("恭喜您,更换成功!");
                tv_hint.setText(hint);
                break;
        }

        // Only the first call shows the window; later calls just update the views in place.
        if(!isShowing()){
            show();
        }
    }

    /**
     * The running-state title is written whatever the current type, e.g. 42 gives the waiting text
     * followed by "42%". The ring caps values above its max and throws on negatives.
     */
    public void setProgress(int progress){
        if(v == null){
            return;
        }
        SimpleRoundProgress sp = v.findViewById(R.id.sp);
        sp.setProgress(progress);

        TextView tv_state = v.findViewById(R.id.tv_state);
        tv_state.setText("正在更换,请稍等..." + progress + "%");
    }

    public void relese(){
        if(isShowing()){
            dismiss();
        }
        v = null;
    }


    public interface OnClickInterface{
        void onClick();
    }

    /**
     * When this is null, the close icon only dismisses the dialog.
     */
    private OnClickInterface clickInterface;

    public OnClickInterface getItemOnClickInterface() {
        return clickInterface;
    }

    public void setItemOnClickInterface(OnClickInterface itemOnClickInterface) {
        clickInterface = itemOnClickInterface;
    }

    public int getType() {
        return type;
    }

    /**
     * This only stores the value and doesn't refresh the views, unlike show.
     */
    public void setType(int type) {
        this.type = type;
    }
}
