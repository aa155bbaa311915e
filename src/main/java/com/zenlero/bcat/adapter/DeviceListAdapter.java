/*
 * Lists registered devices and marks as connected the one whose Bluetooth name matches the name
 * stored in preferences. Rename and delete taps are routed to a listener. Two lookup helpers turn
 * each row's description into a Bluetooth name and an icon, and the label prefers the nickname.
 * Connection state comes only from that preference comparison at bind time, so rows change only
 * when the list is rebound.
 */
package com.zenlero.bcat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.R;
import com.zenlero.bcat.bean.DeviceListBean;
import com.zenlero.bcat.utils.PreferenceUtil;

import java.util.List;

public class DeviceListAdapter extends SimpleRecycleViewAdapter<DeviceListBean.ObjBean.DevicesBean, DeviceListAdapter.DeviceListViewHolder> {

    /**
     * Checked at click time; while it is null, rename and delete taps do nothing.
     */
    private DeviceListAdapter.OnItemClickListener onItemClickListener;

    public DeviceListAdapter(Context context, List<DeviceListBean.ObjBean.DevicesBean> listData) {
        super(context, listData);
    }

    @Override
    public DeviceListViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new DeviceListViewHolder(inflater.inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindItemViewHolder(DeviceListViewHolder deviceListViewHolder, int positon) {
        deviceListViewHolder.initView(listData, positon);
    }

    public class DeviceListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relativeLayout;
        private ImageView iv_device;
        private TextView tv_name;
        private ImageView iv_delete;
        private TextView tv_state;

        public DeviceListViewHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.rl_deivice);
            iv_device = itemView.findViewById(R.id.iv_device);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            tv_state = itemView.findViewById(R.id.tv_state);
        }

        public void initView(List<DeviceListBean.ObjBean.DevicesBean> listData, int postion) {
            DeviceListBean.ObjBean.DevicesBean devicesBean = listData.get(postion);
            if (devicesBean != null) {
                String description = devicesBean.getDescription();
                String bleName = getBleName(description);
                // Only this string match decides connected state. Equals is called on bleName,
                // which the helper never returns as null, so an absent stored name just reads as
                // not connected.
                if (bleName.equals(PreferenceUtil.getInstance(CustomApplication.getInstance()).getBleName())) {
                    // Selected and enabled states are set in both branches so a recycled row does
                    // not keep a previous device's look. The labels read connected and not
                    // connected, each in its own opaque ARGB color.
                    relativeLayout.setSelected(true);
                    tv_name.setSelected(true);
                    tv_name.setEnabled(true);
                    tv_state.setText("已连接");
                    tv_state.setTextColor(0xfff7b500);
                } else {
                    relativeLayout.setSelected(false);
                    tv_name.setSelected(false);
                    tv_name.setEnabled(false);
                    tv_state.setText("未连接");
                    tv_state.setTextColor(0xff6d7278);
                }
                iv_device.setImageResource(getBleImage(description));
                String nickName = devicesBean.getNickname();
                // An empty or null nickname falls back to the raw description, for example bcat.
                if (TextUtils.isEmpty(nickName)) {
                    tv_name.setText(description);
                } else {
                    tv_name.setText(nickName);
                }
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onChageName(devicesBean, postion);
                        }
                    }
                });
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.ondeleteClick(devicesBean, postion);
                        }
                    }
                });
            }
        }

        /**
         * Maps a description to its Bluetooth name: bcat gives b.cat+, and any other description
         * gives an empty string. The description must not be null, because a switch on a String
         * dereferences it.
         */
        private String getBleName(String description) {
            String bleName = "";
            switch (description) {
                case "bcat":
                    bleName = "b.cat+";
                    break;
            }
            return bleName;
        }

        /**
         * Same lookup for the row icon: bcat gives device1, and any other description leaves resId
         * at 0.
         */
        private int getBleImage(String description) {
            int resId = 0;
            switch (description) {
                case "bcat":
                    resId = R.drawable.device1;
                    break;
            }
            return resId;
        }

    }

    public void setOnItemClickListener(DeviceListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Both callbacks receive the bean and the position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void ondeleteClick(DeviceListBean.ObjBean.DevicesBean devicesBean, int position);

        void onChageName(DeviceListBean.ObjBean.DevicesBean devicesBean, int position);
    }
}
