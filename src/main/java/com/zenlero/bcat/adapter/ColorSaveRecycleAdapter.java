/*
 * Displays saved colors as swatches, marks the checked ones and passes taps back to a listener.
 * Each bind looks up ColorData by position in the base adapter's listData and paints the row. The
 * listener receives the tapped view, the color value and the position.
 */
package com.zenlero.bcat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlero.bcat.R;
import com.zenlero.bcat.bean.ColorData;

import java.util.List;

public class ColorSaveRecycleAdapter extends SimpleRecycleViewAdapter<ColorData, ColorSaveRecycleAdapter.ColorSaveViewHolder> {

    /**
     * Consulted at tap time, so while it is null, taps are ignored.
     */
    private ColorSaveRecycleAdapter.OnItemClickListener onItemClickListener;

    public ColorSaveRecycleAdapter(Context context, List<ColorData> listData) {
        super(context, listData);
    }

    @Override
    public ColorSaveViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ColorSaveViewHolder(inflater.inflate(R.layout.item_color_save_layout, parent, false));
    }

    @Override
    public void onBindItemViewHolder(ColorSaveViewHolder saveViewHolder, int position) {
        saveViewHolder.initView(listData, position);
    }

    public class ColorSaveViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_color;
        private ImageView iv_color;

        public ColorSaveViewHolder(@NonNull View itemView) {
            super(itemView);
            mTv_color = itemView.findViewById(R.id.tv_color);
            iv_color = itemView.findViewById(R.id.iv_color);
        }

        /**
         * Visibility is set in both branches because rows are recycled; otherwise a swatch checked
         * in an earlier bind would keep its mark. The int color is applied directly as the row
         * background. The click handler is created again on each bind and sends the color and
         * position captured now.
         */
        public void initView(List<ColorData> listData,int position){
            ColorData colorData = listData.get(position);
            mTv_color.setBackgroundColor(colorData.getColor());
            if (colorData.isCheck()) {
                iv_color.setVisibility(View.VISIBLE);
            }else {
                iv_color.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, colorData.getColor(), position);
                    }
                }
            });
        }
    }


    public void setOnItemClickListener(ColorSaveRecycleAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int color, int position);
    }
}
