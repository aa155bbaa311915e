/*
 * Shows a news screen with data fetched through a presenter: the first three items fill an
 * auto-advancing ViewPager carousel with dot indicators, and any remaining items fill a vertical
 * RecyclerView. initViewsAndEvents sets up both views and requests data. The presenter answers
 * through getNewsSuccess or getNewsFaild, which switch between the content views and the
 * empty-state layout. A Handler drives the carousel by posting a delayed message that moves to the
 * next page and then reposts itself, and onPageSelected keeps the dots in step. Taps in either the
 * carousel or the list open webActivity with the item's url.
 */
package com.zenlero.bcat.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.adapter.NewsAdapter;
import com.zenlero.bcat.adapter.NewsRecycleAdapter;
import com.zenlero.bcat.base.BaseMVPFragment;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.bean.NewsBean;
import com.zenlero.bcat.persenter.MoreFragmentPersenter;
import com.zenlero.bcat.persenter.contract.MoreFragmentContract;
import com.zenlero.bcat.ui.activity.webActivity;
import com.zenlero.bcat.utils.MyTransformer;
import com.zenlero.bcat.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseMVPFragment<MoreFragmentContract.Presenter> implements MoreFragmentContract.View, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, NewsRecycleAdapter.OnItemClickListener {

    @BindView(R.id.vp)
    public ViewPager vp;

    @BindView(R.id.ll_indicate)
    public LinearLayout llIndicate;
    @BindView(R.id.ll_nodate)
    public LinearLayout llNodate;
    @BindView(R.id.sw)
    public SwipeRefreshLayout sw;
    @BindView(R.id.rc)
    public RecyclerView rc;
    @BindView(R.id.bt_refresh)
    public Button btRefresh;
    private MyTransformer myTransformer;
    private NewsAdapter newsAdapter;
    private NewsRecycleAdapter newsRecycleAdapter;
    /**
     * Click handler for carousel pages; it is created in initListener and attached to each
     * NewsAdapter built in getNewsSuccess.
     */
    private NewsAdapter.OnItemClickListener onItemClickListener;

    private ProgressDialog progressDialog;
    public static final int MSG_UPDATE_IMAGE = 1;
    public static final int MSG_KEEP_SILENT = 2;
    public static final int MSG_BREAK_SILENT = 3;

    /**
     * 消息发送的延时时间
     */
    public static final long MSG_DELAY = 4000;
    /**
     * Carousel timer: each MSG_UPDATE_IMAGE advances one page and queues the next one MSG_DELAY
     * (4000 ms) later, so the loop keeps running until its messages are removed in getNewsSuccess
     * or onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    ChanggeViewPagerCurrentItem();
                    //再保持继续广告动播
                    mHandler.removeMessages(MSG_UPDATE_IMAGE);//清空消息
                    sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                // Restarts the carousel loop after one delay without moving the page first.
                case MSG_BREAK_SILENT:
                    sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
            }
        }
    };
    /**
     * Backing list shared with newsRecycleAdapter; it is cleared and refilled in place, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<NewsBean.ObjBean> beans;
    /**
     * 底部的小点
     */
    private LinearLayout.LayoutParams dotParams;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_more;
    }

    @Override
    public void onHiddenChanged() {

    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void initViewsAndEvents() {
        progressDialog = new ProgressDialog(getContext(), R.style.myDialog, "加载中....");
        beans = new ArrayList<>();
        myTransformer = new MyTransformer();
        // Keeps up to three pages on each side of the current one attached and leaves a 30 px gap
        // between pages.
        vp.setOffscreenPageLimit(3);
        vp.setPageMargin(30);
        vp.setPageTransformer(false, myTransformer);
        vp.addOnPageChangeListener(this);
        // One LayoutParams instance is reused for every dot, giving each dot a 10 px margin on
        // both sides.
        dotParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotParams.leftMargin = 10;
        dotParams.rightMargin = 10;

        sw.setColorSchemeColors(Color.parseColor("#FBD685"));
        sw.setOnRefreshListener(this);
        progressDialog.onShow();
        newsRecycleAdapter = new NewsRecycleAdapter(getContext(), beans);
        rc.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rc.setAdapter(newsRecycleAdapter);
        newsRecycleAdapter.setOnItemClickListener(this);
        initData();
        initListener();
    }

    private void initListener() {
        onItemClickListener = new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(String url) {
                startActivity(url);

            }
        };
    }

    /**
     * Both the carousel and the list route clicks here; the web page receives the url plus a fixed
     * title under the keys "url" and "title".
     */
    private void startActivity(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", "更多");
        readyGo(webActivity.class, bundle);
    }


    private void initData() {
        mPresenter.getNews();
    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {

    }


    /**
     * Rebuilds the indicator with size dots and the first one selected; old dots are removed
     * first, so repeated refreshes do not pile them up.
     */
    private void initDotViews(int size) {
        if (llIndicate.getChildCount() > 0) {
            llIndicate.removeAllViews();
        }
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getContext());
            if (i == 0) {
                imageView.setImageResource(R.drawable.point_selshape);
            } else {
                imageView.setImageResource(R.drawable.point_norshape);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            llIndicate.addView(imageView, dotParams);
        }
    }

    /**
     * 改变底部指示器
     *
     * @param position
     */
    public void selectNavImage(int position) {
        //小点实际位置
        final int newPosition = position % llIndicate.getChildCount();
        // Maps the pager position onto a dot by taking it modulo the dot count. For example,
        // position 5000 with three dots gives 5000 % 3 = 2, the last dot; every other dot is reset
        // to the unselected shape.
        for (int i = 0; i < llIndicate.getChildCount(); i++) {
            ImageView imageView = (ImageView) llIndicate.getChildAt(i);
            if (i == newPosition) {
                imageView.setImageResource(R.drawable.point_selshape);
            } else {
                imageView.setImageResource(R.drawable.point_norshape);
            }
        }
    }

    @Override
    public MoreFragmentContract.Presenter createPresenter() {
        return new MoreFragmentPersenter();
    }


    /**
     * Smooth-scrolls one page forward; the handler's MSG_UPDATE_IMAGE case calls this.
     */
    public void ChanggeViewPagerCurrentItem() {
        int curItem = vp.getCurrentItem();
        vp.setCurrentItem(curItem + 1, true);
    }

    @Override
    public void getNewsSuccess(List<NewsBean.ObjBean> datas) {
        // Clears pending carousel messages first, so a refresh does not start a second timer loop
        // next to the old one.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        sw.setVisibility(View.VISIBLE);
        sw.setRefreshing(false);
        vp.setVisibility(View.VISIBLE);
        llNodate.setVisibility(View.GONE);
        llIndicate.setVisibility(View.VISIBLE);
        beans.clear();
        // Splits the result. With more than three items, items 0–2 fill the carousel and the rest
        // fill the list, so 7 items give 3 pages and 4 rows. With three or fewer, the same items
        // appear in both the carousel and the list.
        if (datas.size() > 3) {
            initDotViews(3);
            newsAdapter = new NewsAdapter(getContext(), datas.subList(0, 3));
            beans.addAll(datas.subList(3, datas.size()));
        } else {
            beans.addAll(datas);
            initDotViews(datas.size());
            newsAdapter = new NewsAdapter(getContext(), datas);
        }
        newsRecycleAdapter.notifyDataSetChanged();
        newsAdapter.setOnItemClickListener(onItemClickListener);
        vp.setAdapter(newsAdapter);
        // Starts at a high page index. For 1, 2 or 3 dots, 4998 leaves a remainder of 0 (for
        // example 4998 % 3 = 0), so the first dot that initDotViews selected still matches the
        // shown page.
        vp.setCurrentItem(4998);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
    }

    @Override
    public void getNewsFaild() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        sw.setRefreshing(false);
        progressDialog.dismiss();
        // Hides the carousel, dots and list, and shows the empty-state layout, whose bt_refresh
        // button retries the request.
        vp.setVisibility(View.INVISIBLE);
        llNodate.setVisibility(View.VISIBLE);
        llIndicate.setVisibility(View.GONE);
        sw.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Fires for user swipes and for the handler's automatic page changes alike, keeping the
        // dots in step.
        selectNavImage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // Removing pending messages stops the carousel timer from moving the pager after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @OnClick(R.id.bt_refresh)
    public void onViewClicked() {
        // A retry from the empty state shows the blocking dialog, while onRefresh relies on the
        // swipe spinner instead.
        progressDialog.onShow();
        initData();
    }

    @Override
    public void onRefresh() {
        sw.setRefreshing(true);
        initData();
    }

    @Override
    public void onClickListener(String url) {
        startActivity(url);

    }
}
