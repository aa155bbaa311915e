/*
 * Shows the result of a recording upload. The integer "type" extra from RecordListActivity selects
 * the title, icon and hint visibility, and the close button finishes the screen.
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

/**
 * 录音上传结果
 */
public class RecordOTAStateActivity extends BaseAppCompatActivity {
    @BindView(R.id.iv_state)
    public ImageView ivState;
    @BindView(R.id.tv_state)
    public TextView tvState;
    @BindView(R.id.tv_hint)
    public TextView tvHint;
    @BindView(R.id.iv_close)
    public ImageView ivClose;
    private int type = 1;

    @Override
    public void getBundleExtras(Bundle extras) {
        // Bundle.getInt returns 0 when the key is absent, which initViewsAndEvents treats as
        // success.
        type = extras.getInt("type");
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_record_otastate;
    }

    @Override
    public void initViewsAndEvents() {
        // Only type 1 shows failure with the hint hidden. RecordListActivity sends 2 on success,
        // and 2 or any other value shows success with the hint visible.
        if (type == 1) {
            tvState.setText("上传失败");
            tvHint.setVisibility(View.GONE);
            ivState.setImageDrawable(getDrawable(R.drawable.img_fail));
        } else {
            tvState.setText("上传成功");
            tvHint.setVisibility(View.VISIBLE);
            ivState.setImageDrawable(getDrawable(R.drawable.img_succeed));
        }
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


    @OnClick(R.id.iv_close)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }
    }
}
