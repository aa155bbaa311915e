/*
 * Shows a list of ChoiceBean items, each as a name and an image, and reports taps on a row to one
 * registered listener. The base adapter supplies the inflater and listData. Each bind hands the
 * holder the whole list and a position, and the holder wires its own click handler to call back
 * with the bean and that position.
 */
package com.zenlero.bcat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlero.bcat.R;
import com.zenlero.bcat.bean.ChoiceBean;

import java.util.List;

public class ChoiceDevicesAdapter extends SimpleRecycleViewAdapter<ChoiceBean,ChoiceDevicesAdapter.ChoiceDeviceHolder> {

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after the list is shown
     * still receives clicks. While it is null, taps do nothing.
     */
    private ChoiceDevicesAdapter.OnItemClickListener onItemClickListener;
    public ChoiceDevicesAdapter(Context context, List<ChoiceBean> listData) {
        super(context, listData);
    }

    @Override
    public ChoiceDeviceHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceDeviceHolder(inflater.inflate(R.layout.item_choice, parent, false));
    }

    @Override
    public void onBindItemViewHolder(ChoiceDeviceHolder choiceDeviceHolder, int positon) {
          choiceDeviceHolder.initView(positon,listData);
    }


    public class ChoiceDeviceHolder extends RecyclerView.ViewHolder {
        private ImageView iv_device;
        private RelativeLayout relativeLayout;
        private TextView tv_name;

        public ChoiceDeviceHolder(@NonNull View itemView) {
            super(itemView);
            iv_device = itemView.findViewById(R.id.iv_device);
            relativeLayout = itemView.findViewById(R.id.rl_deivice);
            tv_name = itemView.findViewById(R.id.tv_name);

        }

        /**
         * A null bean is skipped entirely, so the recycled row keeps the text, image and click
         * handler from its previous bind. The click handler captures the bean and the position as
         * they are at bind time.
         */
        public  void initView(int postion, List<ChoiceBean> datas) {
            ChoiceBean choiceBean= datas.get(postion);
            if (choiceBean != null) {
                tv_name.setText(choiceBean.getName());
                iv_device.setImageResource(choiceBean.getSrc());
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(choiceBean,postion);
                        }
                    }
                });
            }

        }
    }

    public void setOnItemClickListener(ChoiceDevicesAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ChoiceBean choiceBean, int postion);
    }


}
