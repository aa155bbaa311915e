/*
 * Provides the activation-code entry screen. Submitting trims the input, rejects an empty code
 * with a toast, and otherwise hands the code to the presenter. The presenter reports back through
 * checkSuccess or checkFaild, which show the same WelfareDialog with 1 or 2. Success also posts an
 * EventCenter with code 8. The dialog's onsuccess callback clears the input field.
 */
package com.zenlero.bcat.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseMVPActivity;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.persenter.WelfareCentrePersenter;
import com.zenlero.bcat.persenter.contract.WelfareCentreContract;
import com.zenlero.bcat.utils.ToastUtils;
import com.zenlero.bcat.view.WelfareDialog;

import org.greenrobot.eventbus.EventBus;

public class WelfareCentreActivity extends BaseMVPActivity<WelfareCentreContract.Presenter> implements WelfareCentreContract.View, WelfareDialog.onClickInterface {
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.tv_1)
    public TextView tv1;
    @BindView(R.id.rl_welfare)
    public RelativeLayout rlWelfare;
    @BindView(R.id.et_welfare)
    public EditText etWelfare;
    @BindView(R.id.tv_2)
    public TextView tv2;
    @BindView(R.id.bt_welfare)
    public Button btWelfare;
    /**
     * One dialog instance is created in initViewsAndEvents and reused for both check outcomes.
     * onDestroy dismisses it and drops the reference.
     */
    private WelfareDialog welfareDialog;

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_welfare_centre;
    }

    @Override
    public void initViewsAndEvents() {
        // Registers this activity to receive the dialog's onsuccess, onfaild and onGo callbacks.
        welfareDialog = new WelfareDialog(this);
        welfareDialog.setOnClickInterface(this);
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

    @OnClick({R.id.iv_back, R.id.bt_welfare})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_welfare:
                // Trimming means a code of only spaces counts as empty. For example, "  " becomes
                // "" and is rejected before any presenter call.
                String welfare = etWelfare.getText().toString().trim();
                if (TextUtils.isEmpty(welfare)) {
                    ToastUtils.showToast(this, "激活码不能为空");
                    return;
                }
                // The result arrives asynchronously in checkSuccess or checkFaild, not as a return
                // value.
                mPersenter.check(welfare);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (welfareDialog.isShowing()) {
            welfareDialog.dismiss();
        }
        welfareDialog = null;
    }

    @Override
    public void checkSuccess() {
        // The success path shows the dialog with 1 and posts code 8 with true on the default
        // EventBus, even though this activity does not bind to the bus itself.
        welfareDialog.show(1);
        EventBus.getDefault().post(new EventCenter<>(8, true));
    }

    @Override
    public void checkFaild() {
        // The failure path reuses the same dialog with 2 and leaves the entered code in place.
        welfareDialog.show(2);
    }

    @Override
    public WelfareCentreContract.Presenter createPresenter() {
        return new WelfareCentrePersenter();
    }

    @Override
    public void onsuccess() {
        // Clearing the field after the dialog confirms success keeps a redeemed code from being
        // submitted again unchanged.
        etWelfare.setText("");
    }

    @Override
    public void onfaild() {

    }

    @Override
    public void onGo() {

    }
}
