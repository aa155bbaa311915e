/*
 * Serves as the WeChat login screen. It registers the app with the WeChat SDK, shows an agreement
 * dialog until the user accepts it, and sends a WeChat authorization request when the user taps.
 * The authorization code comes back as EventBus event 5, which opens a progress dialog and calls
 * the presenter's doLogin. On success the user's WeChat id, user id, nickname, phone and icon URL
 * are saved to preferences, then MainActivity opens and this screen finishes.
 */
package com.zenlero.bcat.ui.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseMVPActivity;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.bean.User;
import com.zenlero.bcat.persenter.WXEntryPersenter;
import com.zenlero.bcat.persenter.contract.WXEntryContract;
import com.zenlero.bcat.utils.PreferenceUtil;
import com.zenlero.bcat.utils.ToastUtils;
import com.zenlero.bcat.view.GreementDialog;
import com.zenlero.bcat.view.ProgressDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BindWeChatActivity extends BaseMVPActivity<WXEntryContract.Presenter> implements WXEntryContract.View, GreementDialog.onClickInterface {

    @BindView(R.id.iv_close)
    public ImageView ivClose;
    @BindView(R.id.rl_wechat)
    public RelativeLayout rlWechat;
    @BindView(R.id.tv_wechat)
    public TextView tvWechat;
    @BindView(R.id.tv_hint2)
    public TextView tvHint2;

    /**
     * Created and registered in initViewsAndEvents; both isWXAppInstalled and the login click use
     * it, so neither can run before that setup.
     */
    private IWXAPI api;
    private ProgressDialog progressDialog;
    private GreementDialog greementDialog;

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_bind_we_chat;
    }

    @Override
    public void initViewsAndEvents() {
        greementDialog = new GreementDialog(this);
        greementDialog.setOnClickInterface(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        SpannableString spannableString = new SpannableString("注册登录即代表您同意《黄油猫隐私政策》");
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(0xFF9BCDF3);
        // The color runs from character index 10 to the end of the text, and from index 8 to the
        // end for tvHint2 below; these offsets must move if the strings change.
        spannableString.setSpan(colorSpan1, 10, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvWechat.setText(spannableString);


        SpannableString spannableString1 = new SpannableString("欢迎来到黄油猫，请登录");
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(0xFFFDCC00);
        spannableString1.setSpan(colorSpan2, 8, spannableString1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvHint2.setText(spannableString1);

        progressDialog = new ProgressDialog(this, R.style.myDialog, "登录中...");
    }

    @Override
    public void initData() {
        // The dialog shows on every launch while the preference flag is set. onAgreen clears the
        // flag and onCancle closes the screen, so the user must accept to stay here.
        if (preferenceUtil.getShowAgreement()) {
            greementDialog.show();
        }
    }

    @Override
    public boolean isBindEventBusHere() {
        // Returning true subscribes this screen, which is how the code event below reaches it.
        return true;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {
        // 5: 微信授权返回的 code
        if (eventCenter.getEventCode() == 5) {
            String code = (String) eventCenter.getData();
            // A null or empty code is ignored and no login starts.
            if (!TextUtils.isEmpty(code)) {
                progressDialog.onShow();
                mPersenter.doLogin(code);
            }

        }
    }

    private boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    @Override
    public WXEntryContract.Presenter createPresenter() {
        return new WXEntryPersenter();
    }

    @Override
    public void logingSuccess(User bean) {
        // The progress dialog opened in onEventComing is closed on both success and failure.
        progressDialog.dismiss();
        PreferenceUtil.getInstance(this).setIsBindWechat(true);
        PreferenceUtil.getInstance(this).setWechatid(bean.getObj().getWechatId());
        PreferenceUtil.getInstance(this).setUserid(bean.getObj().getId());
        PreferenceUtil.getInstance(this).setUserName(bean.getObj().getNickName());
        PreferenceUtil.getInstance(this).setPhone(bean.getObj().getPhoneNumber());
        PreferenceUtil.getInstance(this).setIconUrl(bean.getObj().getIconUrl());
        readyGo(MainActivity.class);
        finish();
    }


    @Override
    public void loginFaild(String msg) {
        progressDialog.dismiss();
        ToastUtils.showToast(this, getString(R.string.wechat_fail) + msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed before being dropped so that a dialog still showing is not
        // left attached to the destroyed activity.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (greementDialog.isShowing()) {
            greementDialog.dismiss();
        }
        greementDialog = null;
    }


    @OnClick({R.id.iv_close, R.id.rl_wechat, R.id.tv_wechat})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.rl_wechat:
                // Without the WeChat app installed the request is not sent and a toast explains
                // why.
                if (!isWXAppInstalled()) {
                    ToastUtils.showToast(this, R.string.WeChat_notinstalled);
                    return;
                }
                final SendAuth.Req req = new SendAuth.Req();
                // The scope snsapi_userinfo requests profile access, and state is a fixed tag sent
                // with the request.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_wx_login";

                api.sendReq(req);
                break;
            case R.id.tv_wechat:
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://api.vendor.example:8088/privacy_bcat");
                bundle.putString("title", "隐私政策");
                readyGo(webActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onCancle() {
        finish();
    }

    @Override
    public void onAgreen() {
        preferenceUtil.setShowAgreement(false);

    }
}
