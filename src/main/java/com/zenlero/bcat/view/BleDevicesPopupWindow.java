/*
 * Shows a centered popup that lists Bluetooth devices for the user to pick, and dims the host
 * activity's window behind it. The constructor builds the popup window and its list adapter once.
 * show() binds a device list, wires the row and refresh taps, displays the popup and sets the
 * window alpha to 0.4; any dismissal sets it back to 1. While the popup is showing, refrash()
 * replaces the rows and hides the searching label, onScanFnish() only hides that label, and
 * dissmiss() closes it. Taps are passed on through the ItemOnClickInterface given to
 * setItemOnClickInterface().
 */
package com.zenlero.bcat.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlero.bcat.R;
import com.zenlero.bcat.adapter.CommonAdapter;
import com.zenlero.bcat.adapter.ViewHolder;
import com.zenlero.bcat.bean.MybluetoothDevice;
import com.zenlero.bcat.utils.DpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 连接设备弹窗
 */
public class BleDevicesPopupWindow {
    /**
     * Inflated once; show(), refrash() and onScanFnish() look up its child views again on each
     * call.
     */
    private View popupView;
    private PopupWindow popupWindow;
    private CommonAdapter<MybluetoothDevice> bleCommonAdapter;
    private ItemOnClickInterface itemOnClickInterface;
    /**
     * Window whose alpha bgAlpha changes when the popup opens and closes.
     */
    private Activity activity;

    public BleDevicesPopupWindow(Activity activity) {
        this.activity=activity;
        initPopwwindow(activity);
    }

    private void initPopwwindow(Context mContext) {
        popupView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.ble_pop, null);
        popupWindow = new PopupWindow(popupView, DpUtils.dpToPx(mContext, 260),DpUtils.dpToPx(mContext, 320), true);
        popupWindow.setTouchable(true);
        // With a background set, a tap outside the popup closes it, and closing runs the dismiss
        // listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.bg_normal)));
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        // Starts with an empty list; rows only come from show() and refrash().
        bleCommonAdapter = new CommonAdapter<MybluetoothDevice>(mContext, new ArrayList<MybluetoothDevice>(), R.layout.item_ble) {
            @SuppressLint("WrongConstant")
            @Override
            public void convert(ViewHolder helper, int position, MybluetoothDevice item) {
                TextView tv_ble =(TextView) helper.getView(R.id.tv_blename);
                ImageView iv= (ImageView) helper.getView(R.id.iv_connecting);
                // A new rotation for each bind: one full turn every 600 ms about the icon's
                // center, repeated without end.
                RotateAnimation Rotate=new RotateAnimation(0.0f,360.0f, Animation.RELATIVE_TO_SELF ,0.5f, Animation.RELATIVE_TO_SELF ,0.5f);
                Rotate.setInterpolator(new LinearInterpolator());
                Rotate.setDuration(600);     //设置动画持续时间
                Rotate.setRepeatCount(Animation.INFINITE);   //设置重复次数
                Rotate.setFillAfter(true);   //动画执行完后是否停留在执行完的状态

                // The label falls back to the MAC address when the name is null or empty.
                if ((!TextUtils.isEmpty(item.getName()))) {
                    tv_ble.setText(item.getName());
                } else {
                    tv_ble.setText(item.getMac());
                }
                // Only checked devices, marked by a row tap in show(), get the spinner. Other rows
                // clear it, so a reused row view bound to an unchecked device stops spinning.
                if(item.isIscheck()){
                    iv.setVisibility(View.VISIBLE);
                    iv.setAnimation(Rotate);
                }else{
                    iv.clearAnimation();
                    iv.setVisibility(View.GONE);
                }

            }
        };

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every kind of dismissal and undoes the 0.4 dimming applied by show().
                bgAlpha(1f,activity);


            }
        });
    }

    /**
     * Returns without showing when the anchor view is null. The row and refresh listeners keep the
     * beans list passed here and change that same list in place.
     */
    public void show(final List<MybluetoothDevice> beans, View view) {
        if (popupView == null || view == null) {
            return;
        }
        ListView lv_device = popupView.findViewById(R.id.lv_device);
        final TextView tvSearch=popupView.findViewById(R.id.tv_Search);
        final ImageView iv_refresh=popupView.findViewById(R.id.iv_refresh);
        // Made visible on each show, and stays visible until refrash() or onScanFnish() hides it.
        tvSearch.setVisibility(View.VISIBLE);
        bleCommonAdapter.refresh(beans);
        lv_device.setAdapter(bleCommonAdapter);

        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Marks the tapped device in the list given to show(), so its row starts spinning,
                // then passes the row position to the listener.
                beans.get(position).setIscheck(true);
                bleCommonAdapter.refresh(beans);
                if (itemOnClickInterface != null) {
                    itemOnClickInterface.onItemClick(view, position);
                }

            }


        });

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the caller's own list and the rows before the listener's onRefresh is
                // called.
                beans.clear();
                bleCommonAdapter.refresh(beans);
                if (itemOnClickInterface != null) {
                    itemOnClickInterface.onRefresh();
                }
            }
        });

        // Centers the popup in the window that holds the anchor view, with zero offsets.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        bgAlpha(0.4f,activity);

    }

    /**
     * Does nothing while the popup is hidden, so results that arrive after it closes are not
     * bound.
     */
    public void refrash(List<MybluetoothDevice> beans) {
        if (popupWindow.isShowing()) {
            TextView tvSearch=popupView.findViewById(R.id.tv_Search);
            tvSearch.setVisibility(View.GONE);
            bleCommonAdapter.refresh(beans);
        }
    }

    public interface ItemOnClickInterface {
        void onItemClick(View view, int potion);
        void onRefresh();
    }


    /**
     * Safe to call when the popup is already closed; closing also restores the window alpha.
     */
    public void dissmiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }
    public void onScanFnish(){
        if (popupWindow.isShowing()) {
            TextView tvSearch=popupView.findViewById(R.id.tv_Search);
            tvSearch.setVisibility(View.GONE);
        }

    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    private void bgAlpha(float alpha, Activity activity) {
        // An alpha of 0.4 dims the whole activity window, and 1 restores it.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;// 0.0~1.0
        //注意!必须使用 getWindow().setAttributes(lp);这句代码来设置当前窗体,要不然设置不起作用
        activity.getWindow().setAttributes(layoutParams);
    }

    public ItemOnClickInterface getItemOnClickInterface() {
        return itemOnClickInterface;
    }

    public void setItemOnClickInterface(ItemOnClickInterface itemOnClickInterface) {
        this.itemOnClickInterface = itemOnClickInterface;
    }
}
