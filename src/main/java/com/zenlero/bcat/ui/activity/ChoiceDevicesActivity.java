/*
 * Lists the supported devices in a two-column vertical grid and opens BcatExplainActivity when the
 * first item is tapped. The list is built in initViewsAndEvents with a single "bcat" entry, and
 * the activity itself is the adapter's click listener.
 */
package com.zenlero.bcat.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.adapter.ChoiceDevicesAdapter;
import com.zenlero.bcat.base.BaseAppCompatActivity;
import com.zenlero.bcat.bean.ChoiceBean;
import com.zenlero.bcat.bean.EventCenter;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDevicesActivity extends BaseAppCompatActivity implements ChoiceDevicesAdapter.OnItemClickListener {

    @BindView(R.id.rc)
    public RecyclerView rc;
    @BindView(R.id.iv_back)
    public ImageView ivBack;

    private List<ChoiceBean> choiceBeans;
    private ChoiceDevicesAdapter choiceDevicesAdapter;

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_choice_devices;
    }

    @Override
    public void initViewsAndEvents() {
        choiceBeans = new ArrayList<>();
        // Clicks are routed by list position, so adding a device means adding a ChoiceBean here
        // and a matching position check in onItemClick.
        choiceBeans.add(new ChoiceBean(R.drawable.device1, "bcat"));
        choiceDevicesAdapter = new ChoiceDevicesAdapter(this, choiceBeans);
        // A span count of 2 places two items per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rc.setLayoutManager(gridLayoutManager);
        rc.setAdapter(choiceDevicesAdapter);
        choiceDevicesAdapter.setOnItemClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {

    }

    @Override
    public void onItemClick(ChoiceBean bean, int postion) {
        // Only position 0 does anything; taps on any other position are ignored.
        if (postion == 0) {
            readyGo(BcatExplainActivity.class);
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
