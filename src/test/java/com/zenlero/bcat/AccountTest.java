/*
 * Drives the app end to end under Robolectric with the AppHarness helpers. Tests launch screens,
 * click views, play the outside apps (WeChat, the gallery and the crop app) by sending their
 * answers, and await background work against the local HTTP server. They then check toasts,
 * started intents, saved preferences and the account the server keeps. The private helpers chain
 * login, main screen, settings tab and settings screen in the order the app opens them.
 */
package com.zenlero.bcat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.actions.ibluz.device.SpeakerDevice;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenlero.bcat.ui.activity.AboutActivity;
import com.zenlero.bcat.ui.activity.BindPhoneActivity;
import com.zenlero.bcat.ui.activity.BindWeChatActivity;
import com.zenlero.bcat.ui.activity.ChangePhoneActivity;
import com.zenlero.bcat.ui.activity.MainActivity;
import com.zenlero.bcat.ui.activity.NicknameActivity;
import com.zenlero.bcat.ui.activity.SettingActivity;
import com.zenlero.bcat.ui.activity.SplashActivity;
import com.zenlero.bcat.ui.activity.WelfareCentreActivity;
import com.zenlero.bcat.ui.activity.webActivity;
import com.zenlero.bcat.ui.fragment.SettingFragment;
import com.zenlero.bcat.utils.PreferenceUtil;
import com.zenlero.bcat.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static com.zenlero.bcat.AppHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch, WeChat login, main screen and the account screens, with the server stand-in behind. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Its shadow records the activities the app starts; next() consumes them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceUtil prefs;
    /**
     * This gives each test its own account. Login codes are built as who plus a suffix, and the
     * tests expect a code of who-1 to yield a WeChat id and name equal to who.
     */
    private final String who = "u" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        // reset runs before and after each test, so nothing a test leaves behind reaches the next.
        reset();
        server();
        prefs = PreferenceUtil.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void splashOpensLoginOrMainAfterHalfSecondAndBackCancels() {
        long created = SystemClock.uptimeMillis();
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Subtracting the time launch already used puts the clock 1 ms before the 500 ms mark, so
        // the next later(1) shows the start happens exactly at 500 ms after creation.
        later(created + 499 - SystemClock.uptimeMillis());
        assertNull(shadowOf(app).peekNextStartedActivity());
        later(1);
        assertEquals(BindWeChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With the bound flag set, the same delay leads to the main screen instead of login.
        prefs.setIsBindWechat(true);
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        later(500);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Back during the wait finishes the splash and cancels the pending start; 1000 ms is well
        // past the delay, yet no screen opens.
        splash.onBackPressed();
        later(1000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void agreedLoginExchangesWeChatCodeSavesProfileAndOpensMain() throws Exception {
        BindWeChatActivity login = launch(BindWeChatActivity.class, new Intent());
        Dialog agreement = dialog();
        assertTrue(agreement.isShowing());
        click(agreement.findViewById(R.id.tv_agreen));
        assertFalse(agreement.isShowing());
        click(login.rlWechat);
        // Without the WeChat package installed, the click only shows the not-installed toast.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        installWeChat();
        click(login.rlWechat);
        // next(null) takes the first intent aimed outside the app, which is the auth request to
        // WeChat with the userinfo scope.
        Intent req = next(null);
        assertEquals(asList("com.tencent.mm", "snsapi_userinfo"), asList(req.getComponent().getPackageName(),
                req.getStringExtra("_wxapi_sendauth_req_scope")));

        weChatAnswers(BaseResp.ErrCode.ERR_OK, who + "-1");
        // The code exchange runs in the background, so the test waits for login to close.
        await(login::isFinishing);
        // Bound, WeChat id and user name both equal to who, and no phone.
        assertEquals(asList(true, who, who, ""), asList(prefs.getIsBindWechat(), prefs.getWechatid(), prefs.getUserName(), prefs.getPhone()));
        assertTrue(prefs.getUserId() > 0);
        // The icon URL is stored without a scheme; fetch adds http.
        assertTrue(fetch(prefs.getIconUrl()).length > 0);
        open(MainActivity.class);

        int shown = ShadowDialog.getShownDialogs().size();
        launch(BindWeChatActivity.class, new Intent());
        // The agreement dialog is not shown on a second launch once it has been accepted.
        assertEquals("agreement remembered", shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void agreementCancelRefusedAuthAndFailedLoginsKeepUserOut() throws Exception {
        BindWeChatActivity login = launch(BindWeChatActivity.class, new Intent());
        // Cancelling the agreement closes the login screen.
        click(dialog().findViewById(R.id.tv_cancle));
        assertTrue(login.isFinishing());

        login = launch(BindWeChatActivity.class, new Intent());
        Dialog agreement = dialog();
        assertTrue(agreement.isShowing());
        click(agreement.findViewById(R.id.tv_agreen));
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // A cancelled auth posts no event, so no new dialog appears after the agreement.
        assertSame("no login started", agreement, dialog());

        // The server rejects the code and its message is shown. With the server failing, a good
        // code gives an error toast carrying 500, and the user stays out.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "invalid-1");
        awaitToast("微信登录失败：invalid code");
        server.setFailing(true);
        weChatAnswers(BaseResp.ErrCode.ERR_OK, who + "-1");
        await(() -> ShadowToast.getTextOfLatestToast().matches("微信登录失败：.*500.*"));
        assertFalse(login.isFinishing());
        assertFalse(prefs.getIsBindWechat());
        assertEquals("", prefs.getWechatid());
    }

    @Test
    public void mainTabsShowTheirTitlesExchangeOpensWelfareAndDoubleBackExits() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        // tab() joins the title with the names of the visible fragments.
        assertEquals("智能灯光 LightFragment", tab(main));
        click(main.ivVoice);
        assertEquals("语音形象 VoiceFragment", tab(main));
        // The exchange button opens the welfare centre without changing the tab.
        click(main.tvExchange);
        next(WelfareCentreActivity.class);
        click(main.ivMore);
        assertEquals("更多 MoreFragment", tab(main));
        click(main.ivSetting);
        assertEquals("设置 SettingFragment", tab(main));
        click(main.ivLight);
        assertEquals("智能灯光 LightFragment", tab(main));
        // After every tab has been visited, four fragments exist, so each tab's fragment is kept
        // and shown or hidden rather than rebuilt.
        assertEquals(4, fragments(main).count());

        // The first back press only shows the press-again toast; the second, sent with no time
        // passing, closes the main screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsTabShowsProfileAndVersionsAndOpensItsPages() throws Exception {
        MainActivity main = logIn();
        // The service must run for the connection to feed the app. The test waits until the
        // firmware version has reached preferences.
        startService();
        String mac = "C9:A0:33:00:00:12";
        SpeakerDevice.place(mac);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("b.cat+");
        CustomApplication.getInstance().getBluetoothDeviceManager().connect(device);
        await(() -> !prefs.getFirmwareVersion().isEmpty());

        SettingFragment tab = settingsTab(main);
        // Expected: the title shows who, then the firmware and app version labels.
        assertEquals(asList(who, "v1.0.3", "版本号: 1.0.8"), asList(tab.settingTitle.getText().toString(),
                tab.tvFirmwareVersion.getText().toString(), tab.tvVersion.getText().toString()));
        // The avatar loads from the network in the background.
        await(() -> picture(tab.ivIcon) != null);
        // Both the avatar and the settings button open the settings screen.
        click(tab.ivIcon);
        next(SettingActivity.class);
        click(tab.ivSetting);
        next(SettingActivity.class);
        click(tab.rlInstructions);
        // page() joins the title and url extras of the web page intent.
        assertEquals("用户须知 http://api.service.example:8088/User_agreement_bcat", page(next(webActivity.class)));
        click(tab.rlCommonProblem);
        assertEquals("常见问题 http://api.service.example:8088/question_bcat", page(next(webActivity.class)));
        click(tab.rlWelfareCentre);
        next(WelfareCentreActivity.class);
        click(tab.rlAbout);
        next(AboutActivity.class);

        CustomApplication.getInstance().getBluetoothDeviceManager().disconnect(device);
        // Switching away from the settings tab and back after the disconnect refreshes the
        // firmware label to empty.
        await(() -> !CustomApplication.getInstance().isConnected());
        click(main.ivLight);
        click(main.ivSetting);
        assertEquals("", tab.tvFirmwareVersion.getText().toString());
    }

    @Test
    public void avatarIsPickedCroppedUploadedSavedAndShownOnTheTab() throws Exception {
        MainActivity main = logIn();
        SettingFragment tab = settingsTab(main);
        await(() -> picture(tab.ivIcon) != null);
        // The drawable is kept so that a new picture can be recognised later by identity.
        Drawable before = picture(tab.ivIcon);
        SettingActivity settings = settingsScreen(tab);
        String oldIcon = prefs.getIconUrl();
        click(settings.rlIcon);
        answerPermissions(settings, true);
        Dialog chooser = dialog();
        assertTrue(chooser.isShowing());
        click(chooser.findViewById(R.id.tv_selector));
        assertFalse(chooser.isShowing());

        // The picked gallery item goes to the crop app, whose 300 by 300 output is uploaded.
        byte[] picture = crop(settings, Uri.parse("content://media/external/images/media/7"));
        awaitToast("头像设置成功");
        assertNotEquals(oldIcon, prefs.getIconUrl());
        // The server serves back exactly the bytes of the crop, and its account holds the new URL.
        assertArrayEquals(picture, fetch(prefs.getIconUrl()));
        assertTrue(serverProfile().contains("\"iconUrl\":\"" + prefs.getIconUrl() + "\""));
        assertEquals(300, ((BitmapDrawable) settings.ivIcon.getDrawable()).getBitmap().getWidth());
        // event 7: the tab loads the new icon
        await(() -> picture(tab.ivIcon) != null && picture(tab.ivIcon) != before);
    }

    @Test
    public void avatarStopsOnDeniedPermissionCancelledPickAndFailedUpload() throws Exception {
        SettingActivity settings = launch(SettingActivity.class, new Intent());
        String oldIcon = prefs.getIconUrl();
        click(settings.rlIcon);
        // A denied permission shows the settings hint and opens no chooser.
        answerPermissions(settings, false);
        assertEquals("请在设置中打开存储权限", ShadowToast.getTextOfLatestToast());

        // With the permissions granted at app level, the next click goes straight to the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(settings.rlIcon);
        click(dialog().findViewById(R.id.tv_selector));
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // A cancelled pick only shows the cancel toast.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("取消", ShadowToast.getTextOfLatestToast());

        click(settings.rlIcon);
        click(dialog().findViewById(R.id.tv_selector));
        // A failing upload shows the 500 error and leaves the stored icon URL unchanged.
        server.setFailing(true);
        crop(settings, Uri.parse("content://media/external/images/media/8"));
        await(() -> ShadowToast.getTextOfLatestToast().contains("500"));
        assertEquals(oldIcon, prefs.getIconUrl());
    }

    @Test
    public void logoutAsksThenClearsProfileAndOpensLogin() throws Exception {
        MainActivity main = logIn();
        SettingActivity settings = settingsScreen(settingsTab(main));
        click(settings.btLogout);
        // Cancel keeps both the account and the screen.
        click(dialog().findViewById(R.id.tv_cancle));
        assertFalse(settings.isFinishing());
        assertEquals(who, prefs.getWechatid());

        click(settings.btLogout);
        click(dialog().findViewById(R.id.tv_confirm));
        // Confirm resets every field to its default, closes the main and settings screens, and
        // opens login.
        assertEquals(asList(false, "", "", "", "", 0), asList(prefs.getIsBindWechat(), prefs.getWechatid(),
                prefs.getUserName(), prefs.getPhone(), prefs.getIconUrl(), prefs.getUserId()));
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        next(BindWeChatActivity.class);
    }

    @Test
    public void nicknameIsCheckedChangedOnServerAndShown() throws Exception {
        MainActivity main = logIn();
        SettingFragment tab = settingsTab(main);
        SettingActivity settings = settingsScreen(tab);
        assertEquals(who, settings.tvNickname.getText().toString());
        click(settings.rlNickName);
        NicknameActivity nickname = (NicknameActivity) open(NicknameActivity.class);
        // A nickname of only spaces counts as empty.
        nickname.etNickName.setText("  ");
        click(nickname.tvHold);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        // The same text is saved after a failure and a retry, without being typed again.
        server.setFailing(true);
        nickname.etNickName.setText("Neo");
        click(nickname.tvHold);
        awaitToast("昵称修改失败");
        server.setFailing(false);
        click(nickname.tvHold);
        awaitToast("昵称修改成功");
        assertTrue(nickname.isFinishing());
        assertEquals("Neo", prefs.getUserName());
        // The tab updates at once, while the settings screen only shows the new name after a pause
        // and resume.
        assertEquals("Neo", tab.settingTitle.getText().toString());
        resume(settings);
        assertEquals("Neo", settings.tvNickname.getText().toString());
        assertTrue(serverProfile().contains("\"nickName\":\"Neo\""));
    }

    @Test
    public void phoneIsCheckedVerifiedBySmsCodeBoundAndChangeable() throws Exception {
        MainActivity main = logIn();
        SettingActivity settings = settingsScreen(settingsTab(main));
        assertEquals("未绑定", settings.tvPhone.getText().toString());
        click(settings.rlPhone);
        BindPhoneActivity bind = (BindPhoneActivity) open(BindPhoneActivity.class);
        String label = bind.tvCode.getText().toString();
        bind.etPhone.setText("12345678901");
        click(bind.tvCode);
        // The first number fails the app's format check; the second passes it.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        bind.etPhone.setText("13812345678");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the send is refused with a network hint; the original network is
        // restored right after.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(bind.tvCode);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        click(bind.tvCode);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // The button counts down from 60 s and cannot be clicked; after 60000 ms its label and
        // clickability return.
        assertEquals("60s", bind.tvCode.getText().toString());
        assertFalse(bind.tvCode.isClickable());
        later(60000);
        assertEquals(label, bind.tvCode.getText().toString());
        assertTrue(bind.tvCode.isClickable());

        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
        // The sent code is read from the last SMSSDK log line with its number prefix removed.
        String code = sms.get(sms.size() - 1).msg.replace("86 13812345678: ", "");
        click(bind.btbind);
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());
        // Picks whichever of the two fixed values differs from the real code, so this code is
        // always wrong.
        bind.etNum.setText(code.equals("0000") ? "1111" : "0000");
        click(bind.btbind);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        bind.etNum.setText(code);
        click(bind.btbind);
        awaitToast("绑定成功");
        assertTrue(bind.isFinishing());
        assertEquals("13812345678", prefs.getPhone());
        assertTrue(serverProfile().contains("\"phoneNumber\":\"13812345678\""));

        resume(settings);
        assertEquals("已绑定", settings.tvPhone.getText().toString());
        click(settings.rlPhone);
        ChangePhoneActivity change = (ChangePhoneActivity) open(ChangePhoneActivity.class);
        assertEquals("13812345678", change.tvPhone.getText().toString());
        // Change closes this screen and opens phone binding again.
        click(change.btChange);
        assertTrue(change.isFinishing());
        next(BindPhoneActivity.class);
    }

    @Test
    public void aboutOpensPrivacyPageUnderItsTitleAndBackCloses() throws Exception {
        AboutActivity about = launch(AboutActivity.class, new Intent());
        click(about.tvPrivacy);
        webActivity web = (webActivity) open(webActivity.class);
        assertEquals("隐私政策", web.tvTitle.getText().toString());
        // The privacy page opens under its own title and loads its page URL.
        assertEquals("http://api.vendor.example:8088/privacy_bcat", shadowOf(web.webview).getLastLoadedUrl());
        click(web.ivBack);
        assertTrue(web.isFinishing());
        click(about.ivBack);
        assertTrue(about.isFinishing());
    }

    /** The picture the view shows when it was loaded from the network (not a drawable of the app). */
    private static Drawable picture(ImageView view) {
        Drawable d = view.getDrawable();
        // A drawable created from no resource reports -1, so only a network-loaded picture counts.
        return d != null && shadowOf(d).getCreatedFromResId() == -1 ? d : null;
    }

    /** Logs in through the login screen and WeChat's answer; returns the main screen. */
    private MainActivity logIn() throws Exception {
        BindWeChatActivity login = launch(BindWeChatActivity.class, new Intent());
        click(dialog().findViewById(R.id.tv_agreen));
        weChatAnswers(BaseResp.ErrCode.ERR_OK, who + "-1");
        await(login::isFinishing);
        return (MainActivity) open(MainActivity.class);
    }

    /** Puts WeChat (its package with its signature, as its SDK checks) on the device. */
    private void installWeChat() throws Exception {
        // The SDK's expected signature is read by reflection, so the installed package passes the
        // SDK's signature check.
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) sign.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** Plays WeChat: sends its auth answer to the app's entry activity, as its SDK does. */
    private void weChatAnswers(int errCode, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = new Bundle();
        // The response is written into the bundle and sent the way WeChat sends it. The SDK then
        // starts WXEntryActivity, which handles the answer and closes itself.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", args.token);
        assertTrue(MMessageActV2.send(app, args));
        Activity entry = open(WXEntryActivity.class);
        assertTrue(entry.isFinishing());
        // idle runs the work the answer posted before the caller checks results.
        idle();
    }

    /** Plays the gallery and the crop app; returns the cropped picture it wrote. */
    private byte[] crop(SettingActivity settings, Uri picked) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop app is played by writing a 300 by 300 PNG to the output path the app asked for.
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", out);
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        return Files.readAllBytes(out.toPath());
    }

    private void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED, given to every
        // permission requested.
        Arrays.fill(results, grant ? 0 : -1);
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        idle();
    }

    private SettingFragment settingsTab(MainActivity main) {
        click(main.ivSetting);
        // get() throws if the settings tab's fragment was never added.
        return (SettingFragment) fragments(main).filter(f -> f instanceof SettingFragment).findFirst().get();
    }

    private SettingActivity settingsScreen(SettingFragment tab) throws Exception {
        click(tab.ivSetting);
        return (SettingActivity) open(SettingActivity.class);
    }

    private static Stream<Fragment> fragments(MainActivity main) {
        // Only the app's own fragments are kept.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getClass().getName().startsWith("com.zenlero"));
    }

    /** The title and the shown tabs. */
    private static String tab(MainActivity main) {
        return main.tvTitle.getText() + " " + fragments(main).filter(f -> !f.isHidden())
                .map(f -> f.getClass().getSimpleName()).collect(Collectors.joining(" "));
    }

    private static String page(Intent intent) {
        return intent.getStringExtra("title") + " " + intent.getStringExtra("url");
    }

    /** The next screen the app asked for of this class (null: in another app); others asked for are skipped. */
    private Intent next(Class<?> c) {
        Intent i;
        // Intents that don't match are consumed and lost, and intents without a component are
        // skipped. If none match, the test fails.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && (c == null ? !i.getComponent().getPackageName().equals(app.getPackageName())
                    : i.getComponent().getClassName().equals(c.getName()))) {
                return i;
            }
        }
        throw new AssertionError("not opened: " + c);
    }

    private Activity open(Class<? extends Activity> c) {
        return launch(c, next(c));
    }

    private static void resume(Activity a) {
        // Pausing and resuming makes a screen reload what it shows.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The account as the server keeps it (its login answer). */
    private String serverProfile() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bcat.server") + "user/wechatLogin").openConnection();
        c.setDoOutput(true);
        // Logging in again with a different code of the same who returns the stored account as
        // JSON.
        c.getOutputStream().write(("code=" + who + "-9").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] fetch(String iconUrl) throws Exception {
        // Stored icon URLs have no scheme, so http is added here.
        try (InputStream in = new URL("http://" + iconUrl).openStream()) {
            return in.readAllBytes();
        }
    }
}
