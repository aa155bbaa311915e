/*
 * Shows a fixed explanation screen, reached from the device list in ChoiceDevicesActivity, that
 * both the back arrow and the finish button close; it loads nothing and ignores EventBus.
 */
package com.zenlero.bcat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseAppCompatActivity;
import com.zenlero.bcat.bean.EventCenter;

public class BcatExplainActivity extends BaseAppCompatActivity {
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.bt_finsh)
    public Button btFinsh;


    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_bcatexplain;
    }

    @Override
    public void initViewsAndEvents() {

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

    @OnClick({R.id.iv_back, R.id.bt_finsh})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // iv_back falls through to bt_finsh, so either click only finishes the activity.
            case R.id.iv_back:
            case R.id.bt_finsh:
                finish();
                break;
        }
    }
}
