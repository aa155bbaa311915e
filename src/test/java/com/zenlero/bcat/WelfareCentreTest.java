/*
 * Checks activation codes in the welfare centre against the test server: an empty code, a code the
 * server refuses, and one it was told to accept. It opens the voice tab first and keeps its
 * fragment, so it can see that tab's themes reload after a successful activation. The same result
 * dialog object shows both outcomes.
 */
package com.zenlero.bcat;

import android.app.Dialog;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.zenlero.bcat.ui.activity.MainActivity;
import com.zenlero.bcat.ui.activity.WelfareCentreActivity;
import com.zenlero.bcat.ui.fragment.VoiceFragment;
import com.zenlero.bcat.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.zenlero.bcat.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Activation codes in the welfare centre, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelfareCentreTest {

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
    public void refusedAndAcceptedCodes() throws Exception {
        // A user id is stored before launch, as in the voice tests.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setWechatid("welfare");
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main, R.id.tv_voice);
        VoiceFragment voice = (VoiceFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VoiceFragment).findFirst().get();
        await(() -> voice.vp.getAdapter() != null);
        click(main, R.id.tv_exchange);
        // follow() gives the activity started by the exchange click.
        WelfareCentreActivity welfare = (WelfareCentreActivity) follow();

        click(welfare.btWelfare);
        assertEquals("激活码不能为空", ShadowToast.getTextOfLatestToast());
        welfare.etWelfare.setText("GIFT-1");
        click(welfare.btWelfare);
        // The wait requires the result dialog's button, not just any showing dialog.
        await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.bt_dialog) != null);
        Dialog result = dialog();
        assertTrue(texts(result.getWindow().getDecorView()).contains("哎呀，激活失败了"));
        click(result.findViewById(R.id.bt_dialog));
        assertFalse(result.isShowing());
        // A refused code stays in the field; an accepted one is cleared, as the last assertion
        // checks.
        assertEquals("GIFT-1", welfare.etWelfare.getText().toString());

        // a valid code: success, and the voice tab loads its themes again
        String code = "GIFT-" + System.nanoTime();
        server.acceptActivationCode(code);
        welfare.etWelfare.setText(code);
        // The first tab object is kept so the wait below can tell that the tabs were rebuilt, not
        // merely still present.
        TabLayout.Tab before = voice.tab.getTabAt(0);
        click(welfare.btWelfare);
        await(result::isShowing);
        assertTrue(texts(result.getWindow().getDecorView()).contains("恭喜您，激活成功"));
        await(() -> voice.tab.getTabAt(0) != before && voice.tab.getTabCount() == 2);
        click(result.findViewById(R.id.bt_dialog));
        assertEquals("", welfare.etWelfare.getText().toString());
    }
}
