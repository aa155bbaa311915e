package com.zenlero.bcat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actions.ibluz.device.SpeakerDevice;
import com.zenlero.bcat.bean.MyRecordBean;
import com.zenlero.bcat.ui.activity.MainActivity;
import com.zenlero.bcat.ui.activity.RecordListActivity;
import com.zenlero.bcat.ui.activity.RecordOTAStateActivity;
import com.zenlero.bcat.ui.activity.RecordingActivity;
import com.zenlero.bcat.utils.PreferenceUtil;
import com.zenlero.bcat.view.RecordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zenlero.bcat.AppHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recording list, sending to the speaker, and recording. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private static final String MAC = "C9:A0:33:00:00:09";
    private static final String[] PERMS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private RecordListActivity list;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        reset();
        server();
        startService();
        PreferenceUtil.getInstance(app).setWechatid("alice");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() throws Exception {
        reset();
        if (device != null) {
            CustomApplication.getInstance().getBluetoothDeviceManager().disconnect(device);
        }
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingIsTimedPausedAndSavedIntoTheList() throws Exception {
        // the microphone hears a loud square wave
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    data[offset + i + 1] = (byte) ((i & 2) == 0 ? 0x20 : -0x20);
                }
                return size;
            }
        });
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main, R.id.tv_voice);
        click(main, R.id.tv_record);
        list = (RecordListActivity) follow();
        assertEquals(View.VISIBLE, list.tvNorecord.getVisibility());
        click(list.ivAdd);
        RecordingActivity rec = (RecordingActivity) follow();
        click(rec.ivRecord);
        answerPermissions(rec, true);
        assertEquals(View.VISIBLE, rec.voiceLineView.getVisibility());
        assertEquals(View.VISIBLE, rec.ivSave.getVisibility());
        await(() -> volume(rec) > 3);
        later(3000);
        assertEquals("00:04/00:30", rec.tvTime.getText().toString());

        click(rec.ivRecord);
        assertEquals(View.GONE, rec.voiceLineView.getVisibility());
        later(5000);
        assertEquals("00:04/00:30", rec.tvTime.getText().toString());
        click(rec.ivRecord);
        assertEquals(View.VISIBLE, rec.voiceLineView.getVisibility());
        assertEquals("00:04/00:30", rec.tvTime.getText().toString());
        later(1000);

        click(rec.ivSave);
        assertEquals("录音已保存", ShadowToast.getTextOfLatestToast());
        later(400);
        assertTrue(rec.isFinishing());
        List<MyRecordBean> saved = LitePal.where("wechatid = ?", "alice").find(MyRecordBean.class);
        assertEquals(1, saved.size());
        assertEquals("00:05", saved.get(0).getDuration());
        assertEquals(1, saved.get(0).getSend());
        assertTrue(new File(saved.get(0).getPath()).length() > 0);
        assertEquals(View.GONE, list.tvNorecord.getVisibility());
        assertEquals(asList("录音1", saved.get(0).getTime(), "00:05"), texts(row(0)).subList(0, 3));
    }

    @Test
    public void recordingIsRefusedWithoutPermissionEndsAt30SecondsAndCanBeDiscarded() throws Exception {
        ActivityController<RecordingActivity> c = Robolectric.buildActivity(RecordingActivity.class).setup();
        RecordingActivity rec = c.get();
        click(rec.ivRecord);
        answerPermissions(rec, false);
        assertEquals("权限申请失败，无法进行录音", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, rec.ivSave.getVisibility());

        shadowOf(app).grantPermissions(PERMS);
        click(rec.ivRecord);
        File take = take(rec);
        click(rec.ivDelete);
        click(dialog().findViewById(R.id.tv_confirm));
        assertFalse(take.exists());
        assertEquals("00:00/00:30", rec.tvTime.getText().toString());
        assertEquals(View.GONE, rec.ivSave.getVisibility());

        click(rec.ivRecord);
        take = take(rec);
        later(30000);
        assertEquals("录音时长最多30秒,请选择删除或者保存", ShadowToast.getTextOfLatestToast());
        assertEquals("00:30/00:30", rec.tvTime.getText().toString());
        assertEquals(View.GONE, rec.voiceLineView.getVisibility());
        long size = take.length();
        Thread.sleep(300);
        assertEquals(size, take.length());
        ShadowToast.reset();
        click(rec.ivRecord);
        click(rec.ivRecord);
        assertEquals("录音时长最多30秒,请选择删除或者保存", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, rec.voiceLineView.getVisibility());
        click(rec.ivSave);
        assertEquals("00:30", LitePal.where("path = ?", take.getPath()).find(MyRecordBean.class).get(0).getDuration());
        c.pause().stop().destroy();
        assertTrue(take.exists());

        // leaving without saving deletes the take
        c = Robolectric.buildActivity(RecordingActivity.class).setup();
        click(c.get().ivRecord);
        take = take(c.get());
        c.pause().stop().destroy();
        assertFalse(take.exists());
    }

    @Test
    public void listShowsOwnRecordingsPlaysOneAtATimeRenamesAndDeletes() throws Exception {
        File a = record("alice", "A");
        File b = record("alice", "B");
        record("bob", "C");
        list = launch(RecordListActivity.class, new Intent());
        assertEquals(2, list.rc.getAdapter().getItemCount());
        assertEquals("录音2", texts(row(1)).get(0));

        click(row(0).findViewById(R.id.iv_player));
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.mp1).getVisibility());
        click(row(1).findViewById(R.id.iv_player));
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, row(0).findViewById(R.id.mp1).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.mp1).getVisibility());
        // another app takes the audio focus
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, row(1).findViewById(R.id.mp1).getVisibility());
        click(row(1).findViewById(R.id.iv_player));
        later(2000);
        click(row(1).findViewById(R.id.iv_player));
        assertFalse(player.isPlaying());
        click(row(1).findViewById(R.id.iv_player));
        assertTrue(player.getCurrentPosition() >= 2000);
        later(3000);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, row(1).findViewById(R.id.mp1).getVisibility());
        assertEquals(11, PreferenceUtil.getInstance(app).getMusicPosition());

        click(row(0).findViewById(R.id.iv_nickname));
        ((EditText) dialog().findViewById(R.id.et_nickName)).setText(" Hello ");
        click(dialog().findViewById(R.id.tv_confirm));
        assertEquals("Hello", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Hello", LitePal.where("path = ?", a.getPath()).find(MyRecordBean.class).get(0).getNickname());

        click(row(1).findViewById(R.id.iv_delete));
        click(dialog().findViewById(R.id.tv_confirm));
        assertFalse(b.exists());
        assertEquals(1, LitePal.where("wechatid = ?", "alice").find(MyRecordBean.class).size());
        assertEquals(1, list.rc.getAdapter().getItemCount());
        click(row(0).findViewById(R.id.iv_delete));
        click(dialog().findViewById(R.id.tv_confirm));
        assertEquals(View.VISIBLE, list.tvNorecord.getVisibility());
        assertEquals(1, LitePal.where("wechatid = ?", "bob").find(MyRecordBean.class).size());
    }

    @Test
    public void sendingInstallsTheRecordingOnTheSpeakerAndMarksOnlyTheLastOneSent() throws Exception {
        SpeakerDevice speaker = connect();
        File a = record("alice", "first take");
        File b = record("alice", "second take");
        list = launch(RecordListActivity.class, new Intent());
        click(row(1).findViewById(R.id.iv_send));
        assertTrue(dialog() instanceof RecordDialog);
        RecordOTAStateActivity result = sent();
        assertEquals("100%", ((TextView) dialog().findViewById(R.id.tv_progress)).getText().toString());
        assertFalse(dialog().isShowing());
        assertEquals("上传成功", result.tvState.getText().toString());
        assertEquals(View.VISIBLE, result.tvHint.getVisibility());
        await(() -> send(b) == 2);
        await(() -> speaker.getRecord() != null);
        assertArrayEquals(Files.readAllBytes(b.toPath()), speaker.getRecord());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_send).getVisibility());
        click(result.ivClose);
        assertTrue(result.isFinishing());

        // the speaker reboots: no sending until it is back
        click(row(0).findViewById(R.id.iv_send));
        assertEquals("请连接蓝牙，再选择录音上传", ShadowToast.getTextOfLatestToast());
        await(() -> !CustomApplication.getInstance().isReady());
        await(() -> {
            later(100);
            return CustomApplication.getInstance().isReady();
        });
        click(row(1).findViewById(R.id.iv_send));
        assertFalse(dialog().isShowing());
        click(row(0).findViewById(R.id.iv_send));
        sent();
        byte[] first = Files.readAllBytes(a.toPath());
        await(() -> Arrays.equals(first, speaker.getRecord()));
        await(() -> send(a) == 2);
        assertEquals(1, send(b));
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_send).getVisibility());
    }

    @Test
    public void sendingAMissingFileFailsAndASendFinishesAfterTheListCloses() throws Exception {
        SpeakerDevice speaker = connect();
        record("alice", "gone").delete();
        File kept = record("alice", "kept");
        ActivityController<RecordListActivity> c = Robolectric.buildActivity(RecordListActivity.class).setup();
        list = c.get();
        click(row(0).findViewById(R.id.iv_send));
        assertEquals("上传错误,请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("上传失败", ((RecordOTAStateActivity) follow()).tvState.getText().toString());

        click(row(1).findViewById(R.id.iv_send));
        c.pause().stop().destroy();
        await(() -> speaker.getRecord() != null);
        assertArrayEquals(Files.readAllBytes(kept.toPath()), speaker.getRecord());
    }

    @Test
    public void tenRecordingsNoSpeakerLowBatteryAndEmptyNameAreRefused() throws Exception {
        for (int i = 0; i < 10; i++) {
            record("alice", "take " + i);
        }
        list = launch(RecordListActivity.class, new Intent());
        click(list.ivAdd);
        assertEquals("录音最多添加10段", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        click(row(0).findViewById(R.id.iv_send));
        assertEquals("请连接蓝牙，再选择录音上传", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        click(row(0).findViewById(R.id.iv_nickname));
        click(dialog().findViewById(R.id.tv_confirm));
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());

        connect().setBattery(1);
        click(row(0).findViewById(R.id.iv_send));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("上传错误,请稍后重试", ShadowToast.getTextOfLatestToast());
        RecordOTAStateActivity result = (RecordOTAStateActivity) follow();
        assertEquals("上传失败", result.tvState.getText().toString());
        assertEquals(View.GONE, result.tvHint.getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_send).getVisibility());
    }

    @Test
    public void aPositionLeftByAnEarlierListDoesNotResumeTheNewPlayer() throws Exception {
        record("alice", "A");
        PreferenceUtil.getInstance(app).setMusicPosition(0);
        list = launch(RecordListActivity.class, new Intent());
        click(row(0).findViewById(R.id.iv_player));
        assertTrue(players.get(0).isPlaying());
    }

    private SpeakerDevice connect() {
        SpeakerDevice speaker = SpeakerDevice.place(MAC);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("b.cat+");
        CustomApplication.getInstance().getBluetoothDeviceManager().connect(device);
        await(() -> CustomApplication.getInstance().isReady());
        return speaker;
    }

    private RecordOTAStateActivity sent() throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return (RecordOTAStateActivity) follow();
    }

    /** A saved recording of the user, as the recording screen leaves it. */
    private File record(String user, String content) throws Exception {
        File file = new File(app.getExternalFilesDir(""), user + content.hashCode() + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        MyRecordBean bean = new MyRecordBean();
        bean.setWechatid(user);
        bean.setPath(file.getPath());
        bean.setTime("2024-05-01 10:00");
        bean.setDuration("00:03");
        bean.setSend(1);
        bean.save();
        return file;
    }

    private int send(File file) {
        return LitePal.where("path = ?", file.getPath()).find(MyRecordBean.class).get(0).getSend();
    }

    private View row(int i) {
        later(20);
        return list.rc.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Answers the permission dialog; the system remembers a grant. */
    private void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(r.requestedPermissions);
        }
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        idle();
    }

    /** The take being recorded, once its file has data. */
    private File take(RecordingActivity rec) throws Exception {
        Field f = RecordingActivity.class.getDeclaredField("path");
        f.setAccessible(true);
        File take = new File((String) f.get(rec));
        await(() -> take.length() > 0);
        return take;
    }

    private int volume(RecordingActivity rec) {
        try {
            Field f = rec.voiceLineView.getClass().getDeclaredField("volume");
            f.setAccessible(true);
            return f.getInt(rec.voiceLineView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
