/*
 * Drives the app's main screen under Robolectric against a scripted speaker, checking header text,
 * toasts, dialogs, stored preferences, server registrations and the lamp state the speaker
 * reports. setUp clears the harness statics, binds a fresh account, enables the adapter, grants
 * location, places the speaker at MAC and creates the service the app started. Most tests then
 * connect through the header and the device popup before acting. tearDown disconnects and waits
 * until the speaker reports it, so no connection carries into the next test. Helpers send
 * discovery broadcasts, find popup windows, answer result and permission requests, and dispatch
 * raw touches, while await idles the main looper until background answers arrive.
 */
package com.zenlero.bcat;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.actions.ibluz.device.SpeakerDevice;
import com.zenlero.bcat.bean.DeviceListBean;
import com.zenlero.bcat.http.BuildFactory;
import com.zenlero.bcat.http.DeviceApi;
import com.zenlero.bcat.ui.activity.MainActivity;
import com.zenlero.bcat.ui.fragment.LightFragment;
import com.zenlero.bcat.utils.PreferenceUtil;
import com.zenlero.bcat.view.BrightView;
import com.zenlero.bcat.view.CircleImage;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.zenlero.bcat.AppHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting to the speaker from the main screen, what follows once it is
 * ready, the light tab's controls, and the service that follows the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLightTest {

    /**
     * Tests that switch lamps place a second speaker at MAC2; addresses with no placed speaker
     * never answer a connection.
     */
    private static final String MAC = "C9:A0:33:00:00:01";
    private static final String MAC2 = "C9:A0:33:00:00:02";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private SpeakerDevice speaker;
    private MainActivity main;
    private LightFragment light;
    /**
     * Built from nanoTime in setUp, so registrations on the shared server from earlier tests never
     * appear in accountDevices.
     */
    private String account;

    @Before
    public void setUp() throws Exception {
        // reset runs first so screens and statics from the previous test are gone; server() then
        // starts the server only on its first call in the JVM.
        reset();
        server();
        account = "lamp" + System.nanoTime();
        // Stored before any screen opens, under the per-test id that accountDevices later sends to
        // the server.
        PreferenceUtil.getInstance(app).setIsBindWechat(true);
        PreferenceUtil.getInstance(app).setWechatid(account);
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // The tests expect the screen to show ten times this level, so 7 reads as "70%", and 12
        // reads as "100%" once capped.
        speaker = SpeakerDevice.place(MAC);
        speaker.setBattery(7);
        speaker.setFirmwareVersion("2.1.0");
        // Throws AssertionError unless the application already asked to start
        // BluetoothStateService, so this also checks that startup request.
        startService();
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects through the app's own manager, then waits on the speaker's side, because the
        // disconnect completes off the main thread.
        CustomApplication.getInstance().getBluetoothDeviceManager().disconnect(adapter.getRemoteDevice(MAC));
        await(() -> !speaker.isConnected());
        idle();
        // The lamp manager comes from getInstance, so its listener is cleared here rather than
        // left pointing at this test's destroyed screen.
        BluetoothDeviceColorLampManager.getInstance().setOnBluetoothDeviceColorLampStatusChangedListener(null);
        reset();
    }

    private void open() {
        // Launched through the harness so reset destroys it; the first fragment is assumed to be
        // the light tab, and the cast fails otherwise.
        main = launch(MainActivity.class, new Intent());
        light = (LightFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** Sends the adapter's discovery broadcasts for "mac/name" entries. */
    private void discover(String... devices) {
        // For "C9:A0:33:00:00:01/b.cat+" the address is the part before "/" and the name the part
        // after; an entry without "/" throws ArrayIndexOutOfBoundsException. The final idle
        // delivers all the broadcasts.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (String d : devices) {
            BluetoothDevice device = adapter.getRemoteDevice(d.split("/")[0]);
            shadowOf(device).setName(d.split("/")[1]);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
    }

    /** The content of the popup window that holds the view id, or null when none is showing. */
    private View popup(int id) {
        // The activity's own decor view is skipped, so an id that also occurs in the main layout
        // does not count as a popup; the first other window holding the id wins.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v != main.getWindow().getDecorView() && v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    private ListView devices() {
        // Throws NullPointerException when no device popup is showing, since popup then returns
        // null.
        return popup(R.id.lv_device).findViewById(R.id.lv_device);
    }

    private void tapDevice(int position) {
        ListView list = devices();
        // The row's position doubles as its id; the child exists only once the list has been laid
        // out, and idle runs the connection work the tap posts.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Taps the header, finds the speaker at mac and taps it; returns once the lamp has answered. */
    private void connect(String mac) {
        click(main, R.id.rl_ble);
        // Advances the main looper 600 ms, so work the header tap posted with a delay has run
        // before the discovery results arrive.
        later(600);
        discover(mac + "/b.cat+");
        tapDevice(0);
        // The battery text ends in "%" only after the lamp has answered; before that the header
        // shows "——".
        await(() -> CustomApplication.getInstance().isReady() && main.tvBattery.getText().toString().endsWith("%"));
    }

    private void touch(View v, int action, float x, float y) {
        // Down and event time are both now, with no meta state; each event is dispatched and then
        // idled.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    private void dragBrightness() {
        // the thumb starts at the bright (right) end of the arc, which meets the view's edge near
        // its top; the bottom of the arc lies straight below the middle
        touch(light.br, MotionEvent.ACTION_DOWN, light.br.getWidth() - 12, 24);
        // Moving to the bottom middle of the arc is expected to leave brightness near half, about
        // 127 within 20.
        touch(light.br, MotionEvent.ACTION_MOVE, light.br.getWidth() / 2f, 80);
        touch(light.br, MotionEvent.ACTION_UP, light.br.getWidth() / 2f, 80);
    }

    private String toast() {
        // Resetting after reading means the next call returns null unless a new toast appeared,
        // which the timeout test relies on after 11 seconds.
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    private String header() {
        // The texts list's toString plus the battery text, such as "[已连接] 70%".
        return texts(main.findViewById(R.id.rl_ble)) + " " + main.tvBattery.getText();
    }

    private List<String> accountDevices() {
        // Sends the per-test account id as a multipart part and blocks on the first response,
        // collecting each device's description.
        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), account);
        List<String> out = new ArrayList<>();
        for (DeviceListBean.ObjBean.DevicesBean d : BuildFactory.getInstance().create(DeviceApi.class, "http://unused/")
                .getDeviceList(id).blockingFirst().getObj().getDevices()) {
            out.add(d.getDescription());
        }
        return out;
    }

    private void answer(String action, int result) {
        // Takes the next activity started for a result, checks its action, and feeds the given
        // result back with no data through the recorded intent.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        shadowOf(main).receiveResult(asked.intent, result, null);
        idle();
    }

    private void answerPermissions(int result) {
        // Checks that both location permissions were requested together, then calls the activity's
        // callback directly with the same result for each.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(asList(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), asList(asked.requestedPermissions));
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
        idle();
    }

    private static int[] rgb(int color) {
        // Drops alpha: 0xFFF7B500 gives {247, 181, 0}.
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

    @Test
    public void connectsAfterBluetoothPermissionAndLocationAreOn() {
        // Bluetooth off, permissions denied and both location providers off, so the header's
        // checks are met one at a time.
        shadowOf(adapter).setEnabled(false);
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open();
        assertEquals("[未连接，点击连接] ——", header());
        // refusing to turn Bluetooth on asks nothing more; the header asks again
        answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED);
        assertNull(shadowOf(main).getLastRequestedPermission());
        click(main, R.id.rl_ble);
        shadowOf(adapter).setEnabled(true);
        answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_OK);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals("请打开手机的位置服务", toast());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the settings screen gives no result; coming back from it allows scanning
        answer(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Activity.RESULT_CANCELED);
        click(main, R.id.rl_ble);
        // With location on, the next header tap starts discovery and shows the popup with its
        // searching text.
        assertTrue(adapter.isDiscovering());
        assertEquals(asList("附近的设备", "正在搜索设备..."), texts(popup(R.id.lv_device)));
        // Three devices are found but only one "b.cat+" row is listed, and tapping row 0 connects
        // the speaker at MAC.
        discover(MAC + "/b.cat+", MAC2 + "/BLE b.cat", "11:22:33:44:55:66/b.cat+");
        assertEquals(asList("附近的设备", "b.cat+"), texts(popup(R.id.lv_device)));
        tapDevice(0);
        await(() -> main.tvBattery.getText().toString().endsWith("%"));
        assertEquals("[已连接] 70%", header());
        assertTrue(speaker.isConnected());
        assertNull(popup(R.id.lv_device));
        // At 12 seconds the timeout test shows a timeout toast; here the connected toast is shown
        // instead.
        later(12000);
        assertEquals("蓝牙设备已连接", toast());
    }

    @Test
    public void connectingTimesOutAfter12Seconds() {
        open();
        click(main, R.id.rl_ble);
        // No speaker is placed at this address, so the connection never answers.
        discover("C9:A0:33:00:00:09/b.cat+");
        tapDevice(0);
        assertEquals(View.VISIBLE, devices().getChildAt(0).findViewById(R.id.iv_connecting).getVisibility());
        // No toast at 11 seconds and the timeout toast at 12, so the limit falls between the two.
        later(11000);
        assertNull(toast());
        later(1000);
        assertEquals("连接超时，请重试", toast());
        assertEquals(View.GONE, devices().getChildAt(0).findViewById(R.id.iv_connecting).getVisibility());
        assertEquals("[未连接，点击连接] ——", header());
    }

    @Test
    public void locationPermissionRefusedLeadsToAppSettings() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        open();
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // Back does not close this dialog; only its confirm button does.
        Dialog asked = dialog();
        assertEquals(asList("需要位置权限", "扫描附近的蓝牙设备需要位置权限，请允许"), texts(asked.getWindow().getDecorView()).subList(0, 2));
        asked.onBackPressed();
        assertTrue(asked.isShowing());
        click(asked.findViewById(R.id.tv_confirm));
        assertFalse(asked.isShowing());
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.zenlero.bcat", settings.intent.getDataString());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Permissions are granted before the canceled result, so the next header tap finds them
        // and opens the popup.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        click(main, R.id.rl_ble);
        assertTrue(popup(R.id.lv_device).isShown());
    }

    @Test
    public void bluetoothTurnedOffDisconnectsAndAsksToTurnItOn() {
        open();
        connect(MAC);
        shadowOf(adapter).setEnabled(false);
        // The adapter is disabled first, so the state checks and the broadcast agree.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals("[未连接，点击连接] ——", header());
        assertFalse(CustomApplication.getInstance().isConnected());
        assertFalse(light.ivOpen.isSelected() || light.ivLightNone.isSelected());
        Dialog off = dialog();
        assertEquals(asList("蓝牙未开启", "请打开手机蓝牙，以便连接音箱", "打开蓝牙"), texts(off.getWindow().getDecorView()));
        click(off.findViewById(R.id.bt));
        assertFalse(off.isShowing());
        answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED);
    }

    @Test
    public void readyDeviceIsAddedOnceRegisteredAndItsBatteryPolled() {
        open();
        // The server is shared across tests, so uploads are counted before connecting and exactly
        // one more is expected.
        int uploads = server.getRegistryUploads().size();
        connect(MAC);
        assertEquals("[已连接] 70%", header());
        await(() -> PreferenceUtil.getInstance(app).getDeviceList().contains("bcat"));
        assertEquals(asList("bcat"), accountDevices());
        await(() -> server.getRegistryUploads().size() == uploads + 1);
        assertEquals("{product=bcat, address=中国, s=10, mac=" + MAC + "}", server.getRegistryUploads().get(uploads).toString());
        speaker.setBattery(12);
        // Advancing ten minutes makes the app poll again, showing the raised level 12 as "100%".
        later(10 * 60 * 1000);
        await(() -> main.tvBattery.getText().toString().equals("100%"));
        // the speaker restarts: polling stops while it is away, and it is not added again
        speaker.reboot();
        await(() -> !main.tvBleState.isSelected());
        assertEquals("[未连接，点击连接] ——", header());
        speaker.setBattery(5);
        // After the reboot the speaker reports 5, read as "50%", and is uploaded again while the
        // account still lists one device.
        later(3000);
        await(() -> main.tvBattery.getText().toString().equals("50%"));
        await(() -> server.getRegistryUploads().size() == uploads + 2);
        assertEquals(asList("bcat"), accountDevices());
    }

    @Test
    public void serviceStoresTheDeviceAndForgetsItOnDisconnect() {
        open();
        connect(MAC);
        PreferenceUtil prefs = PreferenceUtil.getInstance(app);
        // Name, address and firmware come from the speaker set up in setUp.
        assertEquals(asList("b.cat+", MAC, "2.1.0"), asList(prefs.getBleName(), prefs.getBleMac(), prefs.getFirmwareVersion()));
        assertEquals("蓝牙设备已连接", toast());
        // Set to 3 so that its reset to 0 on disconnect can be seen.
        prefs.setVoiceIndex(3);
        // tapping the header while connected disconnects, then scans again
        click(main, R.id.rl_ble);
        await(() -> !CustomApplication.getInstance().isConnected());
        assertEquals(asList("", "", "", 0), asList(prefs.getBleName(), prefs.getBleMac(), prefs.getFirmwareVersion(), prefs.getVoiceIndex()));
        assertFalse(CustomApplication.getInstance().isReady());
        assertEquals("蓝牙设备已断开", toast());
        assertEquals("[未连接，点击连接] ——", header());
        later(600);
        assertTrue(popup(R.id.lv_device).isShown());
        // Ten minutes pass with no poll, so the battery text stays "——".
        later(10 * 60 * 1000);
        assertEquals("——", main.tvBattery.getText().toString());
    }

    @Test
    public void lightControlsSendTheirLampCommands() throws Exception {
        open();
        connect(MAC);
        // After connecting, the light is shown on with no effect.
        assertTrue(light.ivOpen.isSelected() && light.ivLightNone.isSelected());
        View[][] effects = {{light.ivBreathe, light.tvBreathe}, {light.ivRhythm, light.tvRhythm},
                {light.ivRainbow, light.tvRainbow}, {light.ivCandlelight, light.tvCandlelight}, {light.ivLightNone, light.tvLightNone}};
        // Paired by index with effects: breathe 1, rhythm 3, rainbow 4, candlelight 7, none 0.
        int[] codes = {1, 3, 4, 7, 0};
        for (int i = 0; i < effects.length; i++) {
            int code = codes[i];
            click(effects[i][0]);
            await(() -> speaker.getEffect() == code);
            for (View[] e : effects) {
                // Exactly one pair is selected at a time, and in it both the icon and its label.
                assertEquals(e == effects[i], e[0].isSelected() && e[1].isSelected());
            }
        }
        // Listed in the order of light.rv's children.
        int[] swatches = {0xFFE02020, 0xFFF7B500, 0xFF6DD400, 0xFFFFFFFF, 0xFFA08AEE, 0xFFE598DF};
        click(light.ivRainbow);
        await(() -> speaker.getEffect() == 4);
        for (int i = 0; i < swatches.length; i++) {
            int[] swatch = rgb(swatches[i]);
            click(light.rv.getChildAt(i));
            await(() -> Arrays.equals(swatch, speaker.getColor()));
            // A swatch clears any effect, so the rainbow chosen above reads as 0 after each tap.
            assertEquals(0, speaker.getEffect());
            for (int j = 0; j < swatches.length; j++) {
                // Only the tapped swatch shows its mark.
                assertEquals(i == j, light.rv.getChildAt(j).findViewById(R.id.iv_color).isShown());
            }
        }
        // colour bar: a third along is green, previewed while the finger is down
        touch(light.cb, MotionEvent.ACTION_DOWN, light.cb.getWidth() / 2f, 20);
        // Pressing shows a preview popup holding iv_color.
        assertTrue(popup(R.id.iv_color).isShown());
        touch(light.cb, MotionEvent.ACTION_MOVE, 103, 20);
        // Reads the preview's private mPaint before the finger lifts, since the popup is gone
        // afterwards.
        Field paint = CircleImage.class.getDeclaredField("mPaint");
        paint.setAccessible(true);
        int previewed = ((Paint) paint.get(popup(R.id.iv_color).findViewById(R.id.iv_color))).getColor();
        touch(light.cb, MotionEvent.ACTION_UP, 103, 20);
        assertNull(popup(R.id.iv_color));
        // Green reaches 255 with red 0 and blue under 5, and the lamp's colour equals the
        // previewed one.
        await(() -> speaker.getColor()[1] == 255);
        assertTrue(speaker.getColor()[0] == 0 && speaker.getColor()[2] < 5);
        assertArrayEquals(speaker.getColor(), rgb(previewed));
        dragBrightness();
        await(() -> speaker.getBrightness() != 255);
        // The lamp's level equals light.br's own value and lies about halfway, 127 within 20.
        assertEquals(light.br.getBright255(), speaker.getBrightness());
        assertEquals(127, speaker.getBrightness(), 20);
        // the bar's colour stays when only the brightness moves
        assertEquals(255, speaker.getColor()[1]);
        // switched off, effects and swatches only ask to turn the light on
        click(light.ivOpen);
        await(() -> !speaker.isLampOn());
        assertFalse(light.ivOpen.isSelected());
        // Cleared so the checks below see only toasts from taps made with the light off.
        ShadowToast.reset();
        click(light.ivBreathe);
        assertEquals("请先打开灯", toast());
        click(light.rv.getChildAt(0));
        assertEquals("请先打开灯", toast());
        // The breathe tap sent nothing, so the effect stays 0.
        assertEquals(0, speaker.getEffect());
        click(light.ivOpen);
        await(() -> speaker.isLampOn());
        assertTrue(light.ivOpen.isSelected());
    }

    @Test
    public void screenMirrorsEachLampsStatus() {
        open();
        connect(MAC);
        click(light.ivRainbow);
        dragBrightness();
        // a brightness change leaves a changing effect, on the lamp as on the screen
        await(() -> speaker.getBrightness() != 255);
        assertEquals(0, speaker.getEffect());
        assertTrue(light.ivLightNone.isSelected());
        click(light.ivCandlelight);
        await(() -> speaker.getEffect() == 7);
        // Kept to compare once the screen returns to this lamp.
        int level = speaker.getBrightness();
        // The second lamp starts on with no effect and brightness 255, and the screen shows that
        // rather than the first lamp's state.
        SpeakerDevice other = SpeakerDevice.place(MAC2);
        connect(MAC2);
        assertTrue(light.ivOpen.isSelected() && light.ivLightNone.isSelected() && !light.ivCandlelight.isSelected());
        assertEquals(255, light.br.getBright255());
        // Connecting back drops MAC2 and restores candlelight and the brightness, within 9.
        connect(MAC);
        assertFalse(other.isConnected());
        assertTrue(light.ivOpen.isSelected() && light.ivCandlelight.isSelected() && !light.ivLightNone.isSelected());
        assertEquals(level, light.br.getBright255(), 9);
    }

    @Test
    public void lampStatusAfterTheMainScreenIsGoneReachesNoScreen() {
        // Built outside the harness, so reset will not destroy it again after the destroy below.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = c.get();
        light = (LightFragment) main.getSupportFragmentManager().getFragments().get(0);
        connect(MAC);
        c.pause().stop().destroy();
        // Asks for status after the screen is destroyed; the test passes when 300 ms of idling
        // throws nothing.
        CustomApplication.getInstance().getmBluetoothDeviceColorLampManager().getStatus(BluetoothDeviceColorLampManager.StatusType.STATUS);
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void brightnessSetBeforeLayoutIsKept() {
        BrightView view = new BrightView(app);
        // Set before any layout; after laying out at 320 by 110 the value stays within 9 of 100.
        view.setBright(100);
        view.layout(0, 0, 320, 110);
        assertEquals(100, view.getBright255(), 9);
    }

    @Test
    public void withoutSpeakerControlsAskToConnect() {
        open();
        // Each control is tried unconnected and must show the connect dialog, which is dismissed
        // before the next.
        Runnable[] controls = {() -> click(light.ivOpen), () -> click(light.ivBreathe), () -> click(light.rv.getChildAt(2)),
                () -> touch(light.cb, MotionEvent.ACTION_UP, 60, 20), this::dragBrightness};
        for (Runnable control : controls) {
            control.run();
            assertEquals(asList("蓝牙未连接", "请先连接音箱", "去连接"), texts(dialog().getWindow().getDecorView()));
            assertTrue(dialog().isShowing());
            dialog().dismiss();
        }
        click(light.ivOpen);
        // The dialog's button opens the device popup; no row is tapped, so the speaker stays
        // disconnected.
        click(dialog().findViewById(R.id.bt));
        assertFalse(dialog().isShowing());
        assertTrue(popup(R.id.lv_device).isShown());
        assertFalse(speaker.isConnected());
    }
}
