package com.zenvaria.lib.bluetooth.commands;

import com.actions.ibluz.manager.BluzManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

/**
 * Frames are 0x0D, total length, type, op, sub, data..., 0x0E and go to the connected speaker.
 */
public final class BluetoothDeviceCommandManager {

    private BluetoothDeviceCommandManager() {
    }

    public static byte[] buildCommand(int... args) {
        return frame(args, new byte[0]);
    }

    public static byte[] buildCommand(int type, int op, int sub, int a, int b, int c, byte[] tail) {
        return frame(new int[]{type, op, sub, a, b, c}, tail);
    }

    public static byte[] buildCommand(int type, int op, int sub, byte[] tail) {
        return frame(new int[]{type, op, sub}, tail);
    }

    private static byte[] frame(int[] args, byte[] tail) {
        byte[] frame = new byte[args.length + tail.length + 3];
        frame[0] = 0x0D;
        frame[1] = (byte) frame.length;
        for (int i = 0; i < args.length; i++) {
            frame[i + 2] = (byte) args[i];
        }
        System.arraycopy(tail, 0, frame, args.length + 2, tail.length);
        frame[frame.length - 1] = 0x0E;
        return frame;
    }

    /**
     * Sends a whole frame; it is dropped while no speaker is connected.
     */
    public static void sendCommand(byte[] frame) {
        BluzManager manager = BluetoothDeviceManager.getBluzManager();
        if (manager != null) {
            manager.sendCommandFrame(frame);
        }
    }
}
