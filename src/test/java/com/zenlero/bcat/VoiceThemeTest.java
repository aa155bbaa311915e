/*
 * Drives the voice tab of the main screen against the test server and a SpeakerDevice placed under
 * a fixed address. Each test resets shared state, starts the server, stores a user id, places the
 * speaker, starts the service and launches the main activity. Most tests then connect the speaker
 * and open the voice tab. They cover choosing a free theme through download and OTA, tone previews
 * through the media player shadow, a paid theme leading to the welfare centre, network and OTA
 * failures, and leaving the screen while work still runs.
 */
package com.zenlero.bcat;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.actions.ibluz.device.SpeakerDevice;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.zenlero.bcat.AppHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

/** The voice tab with the server and a connected speaker behind it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceThemeTest {
    /**
     * The same address is used for place() in setUp and tearDown and for the Bluetooth device that
     * connect() asks for.
     */
    private static final String MAC = "C9:A0:33:00:00:08";
    private final Application app = RuntimeEnvironment.getApplication();
    private SpeakerDevice speaker;
    private MainActivity main;
    private VoiceFragment voice;

    @Before
    public void setUp() throws Exception {
        reset();
        server();
        PreferenceUtil.getInstance(app).setWechatid("voice");
        speaker = SpeakerDevice.place(MAC);
        startService();
        main = launch(MainActivity.class, new Intent());
    }

    @After
    public void tearDown() throws Exception {
        SpeakerDevice.place(MAC);
        idle();
        reset();
    }

    @Test
    public void choosingAFreeThemeLoadsItIntoTheSpeaker() throws Exception {
        // Storage permissions are granted first because choosing a theme asks for them; the
        // paid-theme test shows that a refusal ends in a toast.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        connect();
        openVoice();
        // The server offers two tabs: the second holds two themes and the first three, as the
        // adapter counts below confirm after each switch.
        assertEquals(asList("黄油猫", "萌宠"), texts(voice.tab));
        click(voice.tab.getTabAt(1).view);
        await(() -> voice.vp.getAdapter().getCount() == 2);
        assertEquals("小狗", voice.tvName.getText().toString());
        click(voice.tab.getTabAt(0).view);
        await(() -> voice.vp.getAdapter().getCount() == 3);
        assertEquals("元气猫", voice.tvName.getText().toString());
        click(voice.ivRight);
        assertEquals("温柔猫", voice.tvName.getText().toString());
        assertEquals("选择此形象", voice.btChoose.getText().toString());

        click(voice.btChoose);
        // The first dialog warns about the OTA; confirming it replaces that dialog with the
        // progress dialog, so dialog() is read again.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.is_OTA)));
        dialog().findViewById(R.id.tv_confirm).performClick();
        Dialog ota = dialog();
        // The watcher is attached as soon as the progress dialog appears, so no state text is
        // missed.
        List<String> states = watch(ota);
        await(() -> states.contains("恭喜您,更换成功!"));
        // the download ends at 50 %, the OTA starts there and ends at 100 %
        assertTrue(states.toString(), Collections.frequency(states, "正在更换,请稍等...50%") == 2 && states.contains("正在更换,请稍等...100%"));
        // The speaker must hold exactly the bytes the server serves as theme2.lib, and voice index
        // 2 for the theme picked with ivRight.
        assertArrayEquals(fetch("theme2.lib"), speaker.getVoiceTheme());
        assertEquals(2, speaker.getVoiceIndex());

        // the speaker reboots and comes back; the button follows its voice index
        await(() -> !CustomApplication.getInstance().isConnected());
        await(() -> {
            // Each poll first calls later(50), so work scheduled ahead can run between checks.
            later(50);
            return "使用中".contentEquals(voice.btChoose.getText());
        });
        assertFalse(voice.btChoose.isEnabled());
        assertFalse(ota.isShowing());
        assertEquals("更新完成", ShadowToast.getTextOfLatestToast());
        // Paging away from the theme in use re-enables the button.
        click(voice.ivLeft);
        assertTrue(voice.btChoose.isEnabled());
    }

    @Test
    public void tonePreviewsStreamOrUnzipAndPlay() throws Exception {
        // A one-element array lets the lambda keep the shadow of the newest MediaPlayer; each new
        // player replaces it.
        ShadowMediaPlayer[] player = {null};
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        // Every source reports a 250 ms duration and no preparation delay, so playback can start
        // without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        openVoice();
        // a .wav address is streamed; a zip is downloaded, unpacked, and its audio file played
        String files = System.getProperty("bcat.server") + "files/";
        // Each row holds the tone's row view, its playing indicator and the expected source. The
        // boot and stay tones stream from the server; the off and Bluetooth tones play from files
        // unpacked under voice/.../mp3 in the app's files directory.
        Object[][] tones = {{voice.rlBootTone, voice.mp1, files + "theme1_open.wav"},
                {voice.rlOffTone, voice.mp2, new File(app.getFilesDir(), "voice/off_tone/mp3/theme1_off.wav").getPath()},
                {voice.rlBleTone, voice.mp3, new File(app.getFilesDir(), "voice/ble_tone/mp3/theme1_bt.wav").getPath()},
                {voice.rlAudio, voice.mp4, files + "theme1_stay.wav"}};
        for (Object[] tone : tones) {
            click((View) tone[0]);
            // Passes only when the newest player has the expected source and has started.
            await(() -> DataSource.toDataSource((String) tone[2]).equals(player[0].getDataSource()) && player[0].getState() == STARTED);
            // Exactly one indicator is visible at a time: the one for the tone just clicked.
            for (Object[] other : tones) {
                assertEquals(other == tone ? View.VISIBLE : View.GONE, ((View) other[1]).getVisibility());
            }
        }
        // A second click on the playing tone pauses it and hides its indicator; a third click
        // resumes it.
        click(voice.rlAudio);
        assertEquals(PAUSED, player[0].getState());
        assertEquals(View.GONE, voice.mp4.getVisibility());
        click(voice.rlAudio);
        assertEquals(STARTED, player[0].getState());
        assertEquals(View.VISIBLE, voice.mp4.getVisibility());
    }

    @Test
    public void aPaidThemeNotOwnedLeadsToTheWelfareCentre() {
        connect();
        openVoice();
        click(voice.ivRight);
        click(voice.ivRight);
        assertEquals("绅士猫", voice.tvName.getText().toString());
        // Among the pager's laid-out pages, exactly one shows the activation mark.
        int marked = 0;
        for (int i = 0; i < voice.vp.getChildCount(); i++) {
            marked += voice.vp.getChildAt(i).findViewById(R.id.tv_activation).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, marked);

        click(voice.btChoose);
        // The permission request is answered by hand with both permissions denied, which must end
        // in the open_permission toast.
        ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(app.getString(R.string.open_permission), ShadowToast.getTextOfLatestToast());

        // With permissions granted, the choose click shows the not-activated dialog, whose button
        // starts the welfare centre and loads nothing into the speaker.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        click(voice.btChoose);
        assertTrue(texts(dialog().getWindow().getDecorView()).containsAll(asList("此形象还未激活", "去激活")));
        click(dialog().findViewById(R.id.bt_dialog));
        assertEquals(WelfareCentreActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(speaker.getVoiceTheme());
    }

    @Test
    public void failuresAreShown() {
        // While the server fails, the theme list cannot load and the no-voice panel shows; after
        // recovery, refresh loads both tabs.
        server.setFailing(true);
        openVoice();
        await(() -> voice.llNovoice.getVisibility() == View.VISIBLE);
        server.setFailing(false);
        click(voice.btRefresh);
        await(() -> voice.vp.getAdapter() != null);
        assertEquals(2, voice.tab.getTabCount());

        // No speaker is connected yet, so choosing shows the not-connected dialog.
        click(voice.btChoose);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.Bluetooth_not_connected)));
        server.setFailing(true);
        // A tone that must be downloaded ends in the network error toast while the server fails.
        click(voice.rlBleTone);
        await(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        connect();
        // The server still fails, so the download step fails. Once it recovers, a battery level of
        // 1 makes the OTA step fail, and no theme reaches the speaker either way.
        assertEquals("语音包下载失败,请检查网络", choose());
        server.setFailing(false);
        speaker.setBattery(1);
        assertEquals("语音包OTA失败,请稍后重试", choose());
        assertNull(speaker.getVoiceTheme());
    }

    @Test
    public void anOtaEndingAfterTheScreenIsLeftIsStillConfirmed() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        connect();
        openVoice();
        click(voice.btChoose);
        dialog().findViewById(R.id.tv_confirm).performClick();
        List<String> states = watch(dialog());
        // 60% is past the 50% download phase, so the OTA is under way when the fragment is
        // removed.
        await(() -> states.contains("正在更换,请稍等...60%"));
        // commitNow removes the voice fragment at once; the OTA must still finish and write the
        // first theme to the speaker.
        main.getSupportFragmentManager().beginTransaction().remove(voice).commitNow();
        await(() -> speaker.getVoiceTheme() != null);
        assertArrayEquals(fetch("theme1.lib"), speaker.getVoiceTheme());
        assertEquals(1, speaker.getVoiceIndex());
    }

    @Test
    public void aThemeFileThatCannotBePackedFailsTheOta() {
        connect();
        openVoice();
        // nothing was downloaded, so no part file can be built from it
        voice.onDownloadSuccess(1);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("语音包OTA失败,请稍后重试"));
    }

    @Test
    public void leavingWhileAToneDownloadsIsQuiet() throws Exception {
        openVoice();
        server.setFailing(true);
        // The click starts the tone's archive download, and the fragment is removed before the
        // failing request answers.
        voice.rlBleTone.performClick();
        main.getSupportFragmentManager().beginTransaction().remove(voice).commitNow();
        // the archive request's answer arrives after the screen is gone
        Thread.sleep(500);
        // The test passes when the late answer, delivered by this idle, throws nothing.
        idle();
    }

    /** Chooses the current theme, confirms, and returns the hint the replacement dialog ends with. */
    private String choose() {
        click(voice.btChoose);
        dialog().findViewById(R.id.tv_confirm).performClick();
        Dialog ota = dialog();
        List<String> states = watch(ota);
        await(() -> states.contains("唉呀,更换失败了~"));
        // The hint is read once the failure text has appeared; iv_close dismisses the dialog, so
        // the next choose() works on a fresh one.
        String hint = ((TextView) ota.findViewById(R.id.tv_hint)).getText().toString();
        click(ota.findViewById(R.id.iv_close));
        return hint;
    }

    private void connect() {
        // The shadow device gets a name before connecting, and the wait ends when the application
        // reports ready.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("b.cat+");
        CustomApplication.getInstance().getBluetoothDeviceManager().connect(device);
        await(() -> CustomApplication.getInstance().isReady());
    }

    private void openVoice() {
        click(main, R.id.tv_voice);
        // The fragment is looked up after the tab click; get() throws if the tab created none.
        voice = (VoiceFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VoiceFragment).findFirst().get();
        // Loading ends either way: with a pager adapter on success or with the no-voice panel on
        // failure.
        await(() -> voice.vp.getAdapter() != null || voice.llNovoice.getVisibility() == View.VISIBLE);
    }

    /** Records every text the dialog's state line shows from now on. */
    private static List<String> watch(Dialog ota) {
        // Texts are added in the order they change, duplicates included, which is why the 50% text
        // can be counted twice.
        List<String> states = new ArrayList<>();
        ((TextView) ota.findViewById(R.id.tv_state)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                states.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        return states;
    }

    private static byte[] fetch(String file) throws Exception {
        // Reads the theme file straight from the server base URL in the bcat.server property, to
        // compare it with what the speaker received.
        try (InputStream in = new URL(System.getProperty("bcat.server") + "files/" + file).openStream()) {
            return in.readAllBytes();
        }
    }
}
