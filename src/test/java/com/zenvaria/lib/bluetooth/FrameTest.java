/*
 * Tests the colour lamp manager's command framing and reply parsing without a device. buildCommand
 * results are compared to literal frames: 0x0D, a length byte counting the whole frame, the
 * arguments one byte each, then 0x0E. Lamp replies are fed straight into setCommand and the
 * listener calls are recorded. The last test connects a manager to a BluzLink and reads back what
 * was written. The lamp manager comes from getInstance(), so each listener is cleared after every
 * test.
 */
package com.zenvaria.lib.bluetooth;

import android.app.Application;

import com.actions.ibluz.factory.BluzLink;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager.buildCommand;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameTest {

    private final BluetoothDeviceColorLampManager lamp = BluetoothDeviceColorLampManager.getInstance();

    @After
    public void clearListeners() {
        // Null clears each listener, so a later test does not hear this test's replies.
        lamp.setOnBluetoothDeviceColorLampStatusChangedListener(null);
        lamp.getRingingAlarmIndex(null);
        lamp.setsOnBluetoothDeviceColorLampCustomCommandListener(null);
        lamp.getGroupControlColorLampRF433CurrentInfo(null);
    }

    @Test
    public void buildCommandFramesEveryShape() {
        // the two frames the voice screens write out by hand
        assertArrayEquals(new byte[]{0x0D, 0x06, 0x02, 0x02, 0x1A, 0x0E}, buildCommand(2, 2, 26));
        // Four int arguments plus start, length and end make 7 bytes, hence 0x07; 200 is stored as
        // the single byte 0xC8.
        assertArrayEquals(new byte[]{0x0D, 0x07, 0x02, 0x03, 0x1A, (byte) 200, 0x0E}, buildCommand(2, 3, 26, 200));
        // Six ints, the two bytes of "ab", and start, length and end give 11 bytes, hence 0x0B;
        // the array is appended as is.
        assertArrayEquals(new byte[]{0x0D, 0x0B, 2, 3, 15, 1, 4, 0, 'a', 'b', 0x0E}, buildCommand(2, 3, 15, 1, 4, 0, "ab".getBytes()));
        assertArrayEquals(new byte[]{0x0D, 0x08, 2, 3, 19, (byte) 0xC9, 1, 0x0E}, buildCommand(2, 3, 19, new byte[]{(byte) 0xC9, 1}));
    }

    @Test
    public void lampRepliesReachTheirListeners() {
        List<String> got = new ArrayList<>();
        lamp.setOnBluetoothDeviceColorLampStatusChangedListener(new BluetoothDeviceColorLampManager.OnBluetoothDeviceColorLampStatusChangedListener() {
            @Override
            public void onBluetoothDeviceColorLampStatusChanged(int type, boolean open, int a, int r, int g, int b, int c) {
                got.add(asList(type, open, a, r, g, b, c).toString());
            }

            @Override
            public void onBluetoothDeviceColorLampStatusChanged(int type, boolean open, int a, int r, int g, int b, int c,
                                                                int speed, int oldRed, int oldGreen, int oldBlue) {
                got.add(asList(type, open, a, r, g, b, c, speed, oldRed, oldGreen, oldBlue).toString());
            }
        });
        lamp.getRingingAlarmIndex(index -> got.add("alarm " + index));
        lamp.setsOnBluetoothDeviceColorLampCustomCommandListener(arr -> got.add("custom " + Arrays.toString(arr)));

        // An eight-byte reply gives the seven-value callback starting from byte 3, and 0xFF in the
        // blue position is reported as 220. Each reply is also passed whole to the custom
        // listener, after any status call.
        lamp.setCommand(new byte[]{2, 2, 1, (byte) 180, 0x00, 0x00, (byte) 0xFF, 4});
        // Twelve bytes give the eleven-value callback; with 2 in the third byte, open comes out
        // false, where the first reply's 1 gave true.
        lamp.setCommand(new byte[]{4, 2, 2, 9, 1, 2, 3, 7, 5, 6, 7, 8});
        // Seven bytes fit neither status form, so only the custom listener hears this reply.
        lamp.setCommand(new byte[]{2, 2, 1, 9, 1, 2, 3});
        // Reply code 100 carries the ringing alarm index, 3 here, before the custom listener also
        // hears it.
        lamp.setCommand(new byte[]{2, 100, 3});
        assertEquals(asList(
                "[2, true, 180, 0, 0, 220, 4]", "custom [2, 2, 1, -76, 0, 0, -1, 4]",
                "[4, false, 9, 1, 2, 3, 7, 5, 6, 7, 8]", "custom [4, 2, 2, 9, 1, 2, 3, 7, 5, 6, 7, 8]",
                "custom [2, 2, 1, 9, 1, 2, 3]",
                "alarm 3", "custom [2, 100, 3]"), got);
    }

    @Test
    public void groupControlReplyWithoutItsMaskByteIsDropped() {
        List<String> got = new ArrayList<>();
        lamp.getGroupControlColorLampRF433CurrentInfo((function, number) -> got.add(function + " " + Arrays.toString(number)));
        // Four bytes lack the mask byte and produce no callback; with a fifth byte of 5 (binary
        // 101), the listener gets function 1 and lamp numbers 1 and 3.
        lamp.setCommand(new byte[]{2, 16, 1, 0});
        lamp.setCommand(new byte[]{2, 16, 1, 0, 5});
        assertEquals(asList("1 [1, 3]"), got);
    }

    @Test
    public void cancelSubLampSendsItsPosition() throws Exception {
        // The link's app side is given to the manager as its connection, and the test reads what
        // was written from the device side.
        BluzLink link = new BluzLink(null);
        BluetoothDeviceManager manager = new BluetoothDeviceManager(RuntimeEnvironment.getApplication());
        manager.onConnected(null, link.app);
        lamp.setCancelSubColorLamp(3);
        // Disconnecting and closing the link ends the stream, so the read loop below stops at the
        // end of data.
        manager.onDisconnected(null);
        link.close();
        // each read gives one command written to the speaker; the lamp frame follows its 14-byte header
        byte[] chunk = new byte[64];
        byte[] last = null;
        for (int n; (n = link.device.read(chunk, 0, chunk.length)) > 0; ) {
            // Only the last command is kept: the cancel frame, with 3 following function 15 and 0.
            last = Arrays.copyOfRange(chunk, 14, n);
        }
        assertArrayEquals(new byte[]{0x0D, 0x08, 2, 3, 15, 0, 3, 0x0E}, last);
    }
}
