/*
 * Runs the lamp and USB music managers end to end through a BluetoothDeviceManager connected to a
 * SpeakerDevice placed under a fixed address. Setup connects and waits for the manager's ready
 * callback; teardown disconnects and clears the lamp listeners, which are shared through
 * getInstance(). Each test issues several commands, then uses await to let the speaker's answers
 * arrive. It then checks what the listeners recorded and the speaker's own state.
 */
package com.zenvaria.lib.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.actions.ibluz.device.SpeakerDevice;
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

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.zenlero.bcat.AppHarness.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
    /**
     * A counter rather than a flag, so the wait passes on exactly one ready call.
     */
    private final int[] ready = {0};
    private SpeakerDevice speaker;
    private BluetoothDeviceManager manager;
    private BluetoothDevice device;

    @Before
    public void connect() {
        speaker = SpeakerDevice.place(MAC);
        manager = new BluetoothDeviceManager(app);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        manager.setOnBluetoothDeviceManagerReadyListener(() -> ready[0]++);
        manager.connect(device);
        // Setup blocks here until the manager has reported ready once.
        await(() -> ready[0] == 1);
    }

    @After
    public void disconnect() {
        manager.disconnect(device);
        BluetoothDeviceColorLampManager.getInstance().setOnBluetoothDeviceColorLampStatusChangedListener(null);
        BluetoothDeviceColorLampManager.getInstance().setsOnBluetoothDeviceColorLampCustomCommandListener(null);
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
        // The first report is read while the lamp is off; the second is read after the colour and
        // effect were set, so they differ only by these commands.
        lamp.turnOff();
        lamp.getStatus(BluetoothDeviceColorLampManager.StatusType.STATUS);
        lamp.turnOn();
        lamp.setColor(200, 10, 20, 30);
        lamp.setEffect(3, 9);
        // getStatus(3) asks for the long form: its report carries speed 9 and -1 for each of the
        // three old colour values.
        lamp.getStatus(3);
        await(() -> reports.size() == 2);
        // brightness comes third and the effect seventh, as the light screen reads them
        assertEquals("[2, false, 255, 255, 255, 255, 0]", reports.get(0));
        assertEquals("[2, true, 200, 10, 20, 30, 3, 9, -1, -1, -1]", reports.get(1));
        assertTrue(lamp.isSupportBrightness());

        byte[][] voice = {null};
        // Only replies whose second byte is 26 are kept, which are the ones the two frames below
        // cause.
        lamp.setsOnBluetoothDeviceColorLampCustomCommandListener(arr -> {
            if (arr[1] == 26) {
                voice[0] = arr;
            }
        });
        // Raw frames bypass the lamp manager; they have the same two shapes FrameTest builds, here
        // carrying 5. The reply reaches the custom listener as 2, 26, 5, without start, length or
        // end bytes.
        BluetoothDeviceCommandManager.sendCommand(new byte[]{0x0D, 0x07, 0x02, 0x03, 0x1A, 5, 0x0E});
        BluetoothDeviceCommandManager.sendCommand(new byte[]{0x0d, 0x06, 0x02, 0x02, 0x1a, 0x0e});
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
        // The speaker has four songs; getSongList(1, 2, ...) returns the first two, and select(2)
        // picks the second, so numbering starts at 1.
        assertEquals(4, music.getSongSize());
        music.getSongList(1, 2, songs -> events.add(songs.get(0).name + ", " + songs.get(1).name));
        music.select(2);
        music.play();
        await(() -> events.contains("state 1"));
        // Advancing the main looper's clock by 25 s moves the play position to 25000 ms, so the
        // position follows looper time while playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(25000, music.getCurrentSongCurrentPosition());
        // 203000 ms is the selected song's length, 3 min 23 s.
        assertEquals(203000, music.getCurrentSongDuration());
        music.getLyric();
        music.switchLoopMode();
        music.next();
        music.pause();
        // Seven events in this order: the list, the song chosen by select, play state 1, the
        // lyric, loop mode 1, the next song, and pause state 0.
        await(() -> events.size() == 7);
        assertEquals(asList("Cat Walk, Lullaby", "song Lullaby", "state 1", "lyric The moon keeps watch",
                "loop 1", "song Rainy Day", "state 0"), events);
        assertEquals("Rainy Day", music.getCurrentSong().name);
        // The loop mode is also read from the speaker, which shows that switchLoopMode reached the
        // device and not only the listener.
        assertEquals(1, speaker.getMusic().getLoopMode());
    }
}
