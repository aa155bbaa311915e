/*
 * Receives WeChat's reply intents through the SDK's IWXAPI. onCreate and onNewIntent pass each
 * intent to handleIntent, which calls back onReq or onResp. onResp posts an EventCenter with id 5
 * and the auth code on the default EventBus only for a successful auth response, and closes the
 * activity in every case.
 */
package com.zenlero.bcat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlero.bcat.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's answer to the login request arrives here; a granted login posts event 5 with its code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // When handleIntent returns false, no callback follows, so the activity closes itself here
        // instead of staying open empty.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest reply before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Cancelled, denied or non-auth responses post nothing, so event 5 only ever carries a
        // granted code.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new EventCenter<>(5, ((SendAuth.Resp) baseResp).code));
        }
        finish();
    }
}
