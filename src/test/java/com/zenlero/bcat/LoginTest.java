package com.zenlero.bcat;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenlero.bcat.ui.activity.BindWeChatActivity;
import com.zenlero.bcat.ui.activity.MainActivity;
import com.zenlero.bcat.ui.activity.SplashActivity;
import com.zenlero.bcat.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenlero.bcat.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        reset();
        server();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void launchShowsLoginAndWeChatAnswerLogsIn() throws Exception {
        System.out.println(startService());
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        later(500);
        Activity login = follow();
        assertTrue(login instanceof BindWeChatActivity);
        assertTrue(dialog().isShowing());
        System.out.println(texts(login.getWindow().getDecorView()));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "alice-1";
        WXEntryActivity entry = launch(WXEntryActivity.class, new Intent());
        entry.onResp(resp);
        await(() -> login.isFinishing());
        Activity main = follow();
        assertTrue(main instanceof MainActivity);
        System.out.println(texts(main.getWindow().getDecorView()));
        assertEquals("alice", com.zenlero.bcat.utils.PreferenceUtil.getInstance(main).getWechatid());
    }
}
