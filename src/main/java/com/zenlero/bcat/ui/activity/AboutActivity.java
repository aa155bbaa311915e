/*
 * Shows a static about screen. The back arrow closes it, and the privacy link opens webActivity
 * with a page address and a title. The screen subscribes to no EventBus events and loads no data.
 */
package com.zenlero.bcat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseAppCompatActivity;
import com.zenlero.bcat.bean.EventCenter;

public class AboutActivity extends BaseAppCompatActivity {
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.tv_privacy)
    public TextView tvPrivacy;

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_about;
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


    @OnClick({R.id.iv_back, R.id.tv_privacy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_privacy:
                // The page to show and its heading travel in a Bundle under the keys "url" and
                // "title", the same keys BindWeChatActivity uses for its privacy link.
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://api.vendor.example:8088/privacy_bcat");
                bundle.putString("title", "隐私政策");
                readyGo(webActivity.class, bundle);
                break;
        }
    }
}
