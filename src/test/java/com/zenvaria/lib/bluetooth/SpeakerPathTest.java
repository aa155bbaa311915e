package com.zenvaria.lib.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.actions.ibluz.device.SpeakerDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.ota.updater.FilePartGenerator;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ibluz.ota.updater.UpdatePartConfig;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceUsbMusicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speaker path with the speaker stand-in behind it: the speaker answers on its own thread,
 * so each step idles the main looper until the answer arrived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakerPathTest {

    private static final String MAC = "C9:A0:33:00:00:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new ArrayList<>();
    private final int[] ready = {0};
    private SpeakerDevice speaker;
    private BluetoothDeviceManager manager;
    private BluetoothDevice device;

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void connect() {
        speaker = SpeakerDevice.place(MAC);
        manager = new BluetoothDeviceManager(app);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        manager.setOnBluetoothDeviceConnectionStateChangedListener((d, state) -> states.add(state));
        manager.setOnBluetoothDeviceManagerReadyListener(() -> ready[0]++);
        manager.connect(device);
        await(() -> ready[0] == 1);
    }

    @After
    public void disconnect() {
        manager.disconnect(device);
        BluetoothDeviceColorLampManager.getInstance().setOnBluetoothDeviceColorLampStatusChangedListener(null);
        BluetoothDeviceColorLampManager.getInstance().setsOnBluetoothDeviceColorLampCustomCommandListener(null);
    }

    @Test
    public void discoversConnectsReportsBatteryAndDisconnects() {
        List<String> seen = new ArrayList<>();
        manager.setOnBluetoothDeviceDiscoveryListener(new BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener() {
            @Override
            public void onBluetoothDeviceDiscoveryStarted() {
                seen.add("started");
            }

            @Override
            public void onBluetoothDeviceDiscoveryFound(BluetoothDevice found) {
                seen.add(found.getName() + " " + found.getAddress());
            }

            @Override
            public void onBluetoothDeviceDiscoveryFinished() {
                seen.add("finished");
            }
        });
        manager.startDiscovery();
        assertTrue(manager.isDiscovering());
        shadowOf(device).setName("B-Cat");
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("started", "B-Cat " + MAC, "finished"), seen);

        assertEquals(asList(1), states);
        assertEquals("1.0.3", manager.getFirmwareVersion());
        int[] level = {-1};
        speaker.setBattery(7);
        manager.setOnBluetoothDeviceBatteryChangedListener((int l) -> level[0] = l);
        manager.getDeviceBattery();
        await(() -> level[0] == 7);

        manager.disconnect(device);
        await(() -> states.size() == 2);
        assertEquals(asList(1, 0), states);
        assertNull(BluetoothDeviceManager.getBluzManager());
        assertFalse(speaker.isConnected());
    }

    @Test
    public void lampCommandsReachTheSpeakerAndItsStatusReachesTheListener() {
        BluetoothDeviceColorLampManager lamp = manager.getBluetoothDeviceColorLampManager();
        List<String> reports = new ArrayList<>();
        lamp.setOnBluetoothDeviceColorLampStatusChangedListener(new BluetoothDeviceColorLampManager.OnBluetoothDeviceColorLampStatusChangedListener() {
            @Override
            public void onBluetoothDeviceColorLampStatusChanged(int type, boolean open, int a, int r, int g, int b, int c) {
                reports.add(asList(type, open, a, r, g, b, c).toString());
            }

            @Override
            public void onBluetoothDeviceColorLampStatusChanged(int type, boolean open, int a, int r, int g, int b, int c,
                                                                int speed, int oldRed, int oldGreen, int oldBlue) {
                reports.add(asList(type, open, a, r, g, b, c, speed, oldRed, oldGreen, oldBlue).toString());
            }
        });
        lamp.turnOff();
        lamp.getStatus(2);
        lamp.turnOn();
        lamp.setColor(200, 10, 20, 30);
        lamp.setEffect(3, 9);
        lamp.getStatus(3);
        await(() -> reports.size() == 2);
        // brightness comes third and the effect seventh, as the light screen reads them
        assertEquals("[2, false, 255, 255, 255, 255, 0]", reports.get(0));
        assertEquals("[2, true, 200, 10, 20, 30, 3, 9, -1, -1, -1]", reports.get(1));
        assertTrue(lamp.isSupportBrightness());

        byte[][] voice = {null};
        lamp.setsOnBluetoothDeviceColorLampCustomCommandListener(arr -> {
            if (arr[1] == 26) {
                voice[0] = arr;
            }
        });
        BluetoothDeviceCommandManager.c(new byte[]{0x0D, 0x07, 0x02, 0x03, 0x1A, 5, 0x0E});
        BluetoothDeviceCommandManager.c(new byte[]{0x0d, 0x06, 0x02, 0x02, 0x1a, 0x0e});
        await(() -> voice[0] != null);
        assertArrayEquals(new byte[]{2, 26, 5}, voice[0]);
    }

    @Test
    public void musicManagerFollowsTheSpeakersPlayer() {
        BluetoothDeviceUsbMusicManager music = BluetoothDeviceUsbMusicManager.getInstance();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        music.setOnBluetoothDeviceMusicPlayStateChangedListener(state -> events.add("state " + state));
        music.setOnBluetoothDeviceMusicSongChangedListener(song -> events.add("song " + song.name));
        music.setOnBluetoothDeviceMusicLoopModeChangedListener(mode -> events.add("loop " + mode));
        music.setOnBluetoothDeviceMusicLyricChangedListener(lyric -> events.add("lyric " + new String(lyric, StandardCharsets.UTF_8)));
        assertEquals(4, music.getSongSize());
        music.getSongList(1, 2, songs -> events.add(songs.get(0).name + ", " + songs.get(1).name));
        music.select(2);
        music.play();
        await(() -> events.contains("state 1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(25000, music.getCurrentSongCurrentPosition());
        assertEquals(203000, music.getCurrentSongDuration());
        music.getLyric();
        music.switchLoopMode();
        music.next();
        music.pause();
        await(() -> events.size() == 7);
        assertEquals(asList("Cat Walk, Lullaby", "song Lullaby", "state 1", "lyric The moon keeps watch",
                "loop 1", "song Rainy Day", "state 0"), events);
        assertEquals("Rainy Day", music.getCurrentSong().name);
        assertEquals(1, speaker.getMusic().getLoopMode());
    }

    @Test
    public void voiceOtaInstallsTheThemeAndTheSpeakerComesBack() throws Exception {
        byte[] theme = new byte[3000];
        new java.util.Random(1).nextBytes(theme);
        List<String> progress = new ArrayList<>();
        OTAUpdater ota = ota(0x10, theme, progress);
        await(() -> progress.contains("complete"));
        // stage 1 is the speaker preparing, stage 2 the part file (3010 bytes) in 512-byte messages
        assertEquals(asList("1: 0/1", "2: 0/3010", "2: 512/3010"), progress.subList(0, 3));
        assertEquals(asList("2: 2560/3010", "2: 3010/3010", "complete"), progress.subList(6, 9));

        ota.confirmUpdateAndReboot();
        await(() -> states.size() == 2);
        assertArrayEquals(theme, speaker.getVoiceTheme());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> ready[0] == 2);
        assertEquals(asList(1, 0, 1), states);
    }

    @Test
    public void recordOtaFailsWhileTheBatteryIsLowThenStoresTheRecord() throws Exception {
        byte[] record = "RIFF....WAVE".getBytes(StandardCharsets.US_ASCII);
        List<String> progress = new ArrayList<>();
        speaker.setBattery(1);
        ota(0x11, record, progress);
        await(() -> !progress.isEmpty() && progress.get(progress.size() - 1).startsWith("error"));
        assertEquals(asList("1: 0/1", "error " + OTAUpdater.ERROR_LOW_BATTERY), progress);

        speaker.setBattery(10);
        progress.clear();
        OTAUpdater ota = ota(0x11, record, progress);
        await(() -> progress.contains("complete"));
        ota.confirmUpdateAndReboot();
        await(() -> states.size() == 2);
        assertEquals(asList("1: 0/1", "2: 0/22", "2: 22/22", "complete"), progress);
        assertArrayEquals(record, speaker.getRecord());
    }

    /**
     * What the voice and record screens do: pack the file for its bank, then send it.
     */
    private OTAUpdater ota(int bank, byte[] content, List<String> progress) throws Exception {
        File file = new File(app.getFilesDir(), "ota" + bank);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        UpdatePartConfig config = new UpdatePartConfig(app.getAssets().open("OTA.xml"));
        String[] part = {null};
        FilePartGenerator.generateFilePartWithConfig((byte) bank, config, asList(file.getPath()), app,
                new FilePartGenerator.FilePartGenerateListener() {
                    @Override
                    public void onGenerateSuccess(String filePath) {
                        part[0] = filePath;
                    }

                    @Override
                    public void onGenerateFail(int error) {
                        throw new AssertionError(error);
                    }
                });
        BluzManager bluz = BluetoothDeviceManager.getBluzManager();
        OTAUpdater ota = new OTAUpdater(app, bluz::sendCustomData);
        bluz.setOnCustomDataListener(ota::onReceive);
        ota.startUpdate(new Update.Builder().addFile((byte) bank, part[0]).listener(new OnUpdateListener() {
            @Override
            public void onUpdateProgress(int current, int max, int stage) {
                progress.add(stage + ": " + current + "/" + max);
            }

            @Override
            public void onUpdateError(int error) {
                progress.add("error " + error);
            }

            @Override
            public void onUpdateComplete() {
                progress.add("complete");
            }
        }).partConfig(config).build());
        return ota;
    }
}
