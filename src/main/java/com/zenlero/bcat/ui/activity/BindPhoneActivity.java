/*
 * Lets the user bind a phone number with a verification code, using a BindPhonePersen presenter
 * for the requests. The code link validates the number, checks connectivity, starts a countdown on
 * that link and asks the presenter to send a code. The bind button passes the number and code to
 * submitCode. Presenter results come back through the contract methods, which toast the outcome
 * and close the screen after a successful bind.
 */
package com.zenlero.bcat.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseMVPActivity;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.persenter.BindPhonePersen;
import com.zenlero.bcat.persenter.contract.BindPhoneContract;
import com.zenlero.bcat.utils.CountDownTimerUtils;
import com.zenlero.bcat.utils.NetUtils;
import com.zenlero.bcat.utils.ToastUtils;

public class BindPhoneActivity extends BaseMVPActivity<BindPhoneContract.Presenter> implements BindPhoneContract.View {
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.et_phone)
    public EditText etPhone;
    @BindView(R.id.et_num)
    public EditText etNum;
    @BindView(R.id.tv_code)
    public TextView tvCode;
    @BindView(R.id.bt_bind)
    public Button btbind;

    /**
     * Created in initViewsAndEvents and cancelled in onDestroy, so onDestroy depends on
     * initViewsAndEvents having run.
     */
    private CountDownTimerUtils mCountDownTimerUtils;


    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initViewsAndEvents() {

        mCountDownTimerUtils = new CountDownTimerUtils(this, tvCode, 60000, 1000);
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
    public BindPhoneContract.Presenter createPresenter() {
        return new BindPhonePersen();
    }

    @Override
    public void getCodeSuccess() {
        showMsg("验证码发送成功");
    }

    @Override
    public void getCodeFaild(String msg) {
        showMsg(msg);
    }

    @Override
    public void bingPhoneSuccess() {
        ToastUtils.showToast(this, "绑定成功");
        finish();
    }

    @Override
    public void bingPhoneFaild(String msg) {
        showMsg(msg);
    }

    /**
     * runOnUiThread puts the toast on the main thread whichever thread the presenter's callback
     * arrives on.
     */
    private void showMsg(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(BindPhoneActivity.this, msg);
            }
        });
    }


    @OnClick({R.id.iv_back, R.id.tv_code, R.id.bt_bind})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_bind:
                String phone = etPhone.getText().toString().trim();
                String num = etNum.getText().toString().trim();
                // Binding checks only that both fields are non-empty; the number's format is
                // checked only when a code is requested.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(num)) {
                    ToastUtils.showToast(this, "请输入手机号和验证码");
                    return;
                }
                mPersenter.submitCode(phone, num);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_code:
                phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone) || !judgePhoneNumber(phone)) {
                    ToastUtils.showToast(this, "请输入正确的手机号");
                    return;
                }
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(this, "请检查网络");
                    return;
                }
                // The countdown starts before the request is made, so it keeps running even if
                // getCode later reports a failure.
                mCountDownTimerUtils.start();
                mPersenter.getCode(phone);
                break;
        }
    }

    /**
     * 验证手机格式
     */
    public boolean judgePhoneNumber(String number) {
        // Every alternative in the prefix group matches exactly three characters and \d{8} adds
        // eight more, so only 11-digit strings can pass. For example, "13812345678" matches
        // 13[0-9] followed by eight digits and returns true, while any 10-digit string fails.
        String regex = "^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|(17[0-9])|(18[0-9])|(19[8|9]))\\d{8}$";
        return number.matches(regex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCountDownTimerUtils.cancel();
    }
}
