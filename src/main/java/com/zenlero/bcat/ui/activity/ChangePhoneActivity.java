/*
 * Shows the phone number saved in preferences and offers a button that moves on to
 * BindPhoneActivity through readyGoThenKill, so a different number can be bound; the back arrow
 * only closes the screen.
 */
package com.zenlero.bcat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseAppCompatActivity;
import com.zenlero.bcat.bean.EventCenter;

public class ChangePhoneActivity extends BaseAppCompatActivity {

    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.tv_phone)
    public TextView tvPhone;
    @BindView(R.id.bt_change)
    public Button btChange;


    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_change_phone;
    }

    @Override
    public void initViewsAndEvents() {

    }

    @Override
    public void initData() {
        // The number is read only here in initData, so this class does not refresh it afterward.
        tvPhone.setText(preferenceUtil.getPhone());
    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {

    }


    @OnClick({R.id.iv_back, R.id.bt_change})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_change:
                readyGoThenKill(BindPhoneActivity.class);
                break;
        }
    }
}
