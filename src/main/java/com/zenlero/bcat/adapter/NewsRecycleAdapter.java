/*
 * Binds a list of news items to RecyclerView rows and passes the tapped item's URL out through
 * OnItemClickListener. Each row shows a picture loaded by Glide, a title and a description. Row
 * creation and binding go through SimpleRecycleViewAdapter's onCreateItemViewHolder and
 * onBindItemViewHolder hooks, which hand the shared listData to NewsHolder.initView.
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

import com.bumptech.glide.Glide;
import com.zenlero.bcat.R;
import com.zenlero.bcat.bean.NewsBean;

import java.util.List;

public class NewsRecycleAdapter extends SimpleRecycleViewAdapter<NewsBean.ObjBean, NewsRecycleAdapter.NewsHolder> {

    /**
     * This field is read at click time rather than at bind time, so a listener set after rows are
     * bound still receives clicks. While it is null, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public NewsRecycleAdapter(Context context, List<NewsBean.ObjBean> listData) {
        super(context, listData);
    }

    @Override
    public NewsHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new NewsHolder(inflater.inflate(R.layout.item_news,parent,false));
    }

    @Override
    public void onBindItemViewHolder(NewsHolder newsHolder, int position) {

        newsHolder.initView(listData,position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public class NewsHolder extends RecyclerView.ViewHolder{

        private RelativeLayout relativeLayout;
        private ImageView imageView;
        private TextView title,content;
        public NewsHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.rl_content);
            imageView = itemView.findViewById(R.id.iv_news);
            title = itemView.findViewById(R.id.tv_title);
            content = itemView.findViewById(R.id.tv_content);
        }

        /**
         * Fills the row for position from datas, and does nothing when datas is null or empty.
         */
        public void initView(List<NewsBean.ObjBean> datas, int position){

            if (datas!= null && datas.size()>0){

                final NewsBean.ObjBean objBean = datas.get(position);
                Glide.with(context).load("http://"+objBean.getBigPicUrl()).error(R.drawable.img_banner).placeholder(R.drawable.img_banner).into(imageView);
                // An empty or null title shows a fixed placeholder text instead. An empty
                // description clears the field, so a recycled row shows no stale text.
                if(TextUtils.isEmpty(objBean.getTitle())){
                    title.setText("无标题");
                }else{
                    title.setText(objBean.getTitle());
                }
                if(TextUtils.isEmpty(objBean.getDescription())){
                    content.setText("");
                }else{
                    content.setText(objBean.getDescription());
                }
                // A new listener is set on each bind and captures this row's item, so a recycled
                // holder reports the URL of the item it currently shows.
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener!=null){
                            onItemClickListener.onClickListener(objBean.getUrl());
                        }
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onClickListener(String url);
    }
}
