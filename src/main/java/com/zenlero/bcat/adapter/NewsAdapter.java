/*
 * Feeds a ViewPager banner of news images that seems to loop. The pager is told there are 10000
 * pages, and each page index is folded onto the real data list. Each page is a new ImageView
 * loaded through Glide, added to the container and returned as its own key, then removed when
 * destroyed. A tap reports the item's link URL.
 */
package com.zenlero.bcat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zenlero.bcat.R;
import com.zenlero.bcat.bean.NewsBean;
import com.zenlero.bcat.utils.DpUtils;

import java.util.List;

public class NewsAdapter extends PagerAdapter {
    private Context context;
    private List<NewsBean.ObjBean> datas;
    private OnItemClickListener onItemClickListener;

    public NewsAdapter(Context context, List<NewsBean.ObjBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A fixed count far larger than the data, so swiping can continue long after the last real
        // item.
        return 10000;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Valid because instantiateItem returns the page view itself as the key.
        return view == o;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Folds the pager index onto the data: with 3 items, page 7 shows item 1. The datas list
        // must not be empty, because % by zero throws ArithmeticException.
        int realNum = position % datas.size();
        if (realNum < 0) {
            realNum = realNum + datas.size();
        }

        final int finalPosition = realNum;
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(DpUtils.dpToPx(context, 320.0F), DpUtils.dpToPx(context, 160.0F)));
        Glide.with(context).load("http://" + datas.get(finalPosition).getBigPicUrl()).error(R.drawable.img_banner).placeholder(R.drawable.img_banner).into(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(datas.get(finalPosition).getUrl());
                }
            }
        });

        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(String url);
    }
}
