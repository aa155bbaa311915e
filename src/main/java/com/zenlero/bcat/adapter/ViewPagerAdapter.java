/*
 * Supplies ViewPager pages for a list of voice themes. Each page is inflated from a layout holding
 * a round theme picture and an activation icon and label. instantiateItem adds the page view to
 * the container and returns that same view as the page key, which isViewFromObject matches by
 * identity and destroyItem removes.
 */
package com.zenlero.bcat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zenlero.bcat.R;
import com.zenlero.bcat.bean.VoiceItemBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<VoiceItemBean.ObjBean> itemBeans;
    private Context mContext;
    public ViewPagerAdapter(Context context,List<VoiceItemBean.ObjBean> itemBeans) {
        this.mContext = context;
        this.itemBeans = itemBeans;
    }

    @Override
    public int getCount() {
        // There is no null check, so itemBeans must be non-null from construction on.
        return itemBeans.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View v = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.voice_item, null);
        CircleImageView circleImageView = v.findViewById(R.id.cr);
        ImageView ivActivation = v.findViewById(R.id.iv_activation);
        TextView tvActivation = v.findViewById(R.id.tv_activation);
        final VoiceItemBean.ObjBean objBean = itemBeans.get(position);
        // A null entry still yields a page, with the picture and the activation views left as the
        // layout declares them.
        if(objBean != null) {
            Glide.with(mContext)
                    .load("http://" + itemBeans.get(position).getTheme().getPicAddr())
                    .placeholder(R.drawable.img_white_cat)
                    .error(R.drawable.img_white_cat)
                    .into(circleImageView);
            // a free value of 0 marks a paid theme
            if(objBean.getTheme().getFree() == 0){
               // The activation icon and label show only for a paid theme the user does not own.
               // Free themes and owned themes hide both.
               if( objBean.getTheme().isIfOwnByUser()){
                   ivActivation.setVisibility(View.GONE);
                   tvActivation.setVisibility(View.GONE);
               }else {
                   ivActivation.setVisibility(View.VISIBLE);
                   tvActivation.setVisibility(View.VISIBLE);
               }
            }else{
                ivActivation.setVisibility(View.GONE);
                tvActivation.setVisibility(View.GONE);
            }
        }
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged drop and re-create all pages,
        // so changed ownership or free flags are redrawn.
        return POSITION_NONE;
    }


}
