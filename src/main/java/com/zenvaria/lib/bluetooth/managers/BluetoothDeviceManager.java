/*
 * Keeps at most one speaker connection and publishes its BluzManager in a static field, which
 * BluetoothDeviceCommandManager.sendCommand reads; commands are dropped while that field is null.
 * Construction clears the static and registers a receiver for discovery broadcasts. connect and
 * disconnect drive the BluzConnector, whose onConnected and onDisconnected callbacks create or
 * release the manager and notify the connection listener. Readiness follows once the firmware
 * inquiry sent on connect is answered.
 */
package com.zenvaria.lib.bluetooth.managers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.actions.ibluz.factory.BluzConnector;
import com.actions.ibluz.factory.IBluzIO;
import com.actions.ibluz.manager.BluzManager;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Discovers speakers through the Bluetooth adapter's broadcasts and connects to one through the
 * Actions SDK. Speaker frames come back as [type, sub, data...]: the battery (sub 27) and firmware
 * version (sub 28) replies are kept here, and every frame goes on to the lamp manager. Listeners
 * run on the main thread.
 */
@SuppressLint("MissingPermission")
public class BluetoothDeviceManager implements BluzConnector.Listener {

    /**
     * These sub codes are used both in the inquiry frames sent out and to match reply[1] in
     * onFrame.
     */
    private static final int SUB_BATTERY = 27;
    private static final int SUB_FIRMWARE = 28;

    /**
     * Static so that static code can reach the live link. It is null whenever no connection is up.
     */
    private static BluzManager bluzManager;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluzConnector connector = new BluzConnector(this);
    private BluzManager bluz;
    private BluetoothDevice device;
    private boolean ready;
    private String firmwareVersion;
    private OnBluetoothDeviceDiscoveryListener discoveryListener;
    private OnBluetoothDeviceBatteryChangedListener batteryListener;
    private OnBluetoothDeviceConnectionStateChangedListener connectionStateListener;
    private OnBluetoothDeviceManagerReadyListener readyListener;

    public BluetoothDeviceManager(Context context) {
        // A new instance drops any manager left by an earlier one, so commands are dropped until
        // this instance connects.
        bluzManager = null;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver reads discoveryListener on each broadcast, so a listener set later still
        // gets events; while none is set, every broadcast is ignored.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (discoveryListener == null) {
                    return;
                }
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    discoveryListener.onBluetoothDeviceDiscoveryStarted();
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // A found broadcast without a device extra is skipped.
                    BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (found != null) {
                        discoveryListener.onBluetoothDeviceDiscoveryFound(found);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    discoveryListener.onBluetoothDeviceDiscoveryFinished();
                }
            }
        }, filter);
    }

    public static BluzManager getBluzManager() {
        return bluzManager;
    }

    public boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering();
    }

    public void startDiscovery() {
        if (adapter != null) {
            adapter.startDiscovery();
        }
    }

    public void cancelDiscovery() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * If a different device is current, it is disconnected before connecting to the target. If the
     * same device is current with a live manager, nothing happens. If the same device is current
     * with no manager yet, or no device is current, the target is connected.
     */
    public void connect(BluetoothDevice target) {
        if (device != null && !device.getAddress().equals(target.getAddress())) {
            connector.disconnect();
        } else if (device != null && bluz != null) {
            return;
        }
        device = target;
        connector.connect(target);
    }

    public void disconnect(BluetoothDevice target) {
        // Only the current device is acted on, and other addresses are ignored. Clearing device
        // first means the next connect starts without a current device.
        if (device != null && device.getAddress().equals(target.getAddress())) {
            device = null;
            connector.disconnect();
        }
    }

    public void getDeviceBattery() {
        // The frame sent is 0x0D, 6, INQUIRY, 2, 27, 0x0E (three arguments plus three framing
        // bytes). The level comes back later through onFrame to batteryListener.
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildCommand(BluetoothDeviceColorLampManager.CommandType.INQUIRY, 2, SUB_BATTERY));
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public BluetoothDeviceColorLampManager getBluetoothDeviceColorLampManager() {
        return BluetoothDeviceColorLampManager.getInstance();
    }

    @Override
    public void onConnected(BluetoothDevice connected, IBluzIO io) {
        bluz = new BluzManager(io);
        // The static must be set before the firmware inquiry below, because sendCommand reads it
        // and would otherwise drop that frame.
        bluzManager = bluz;
        bluz.setOnCommandFrameListener(this::onFrame);
        // The USB music manager singleton is bound to this connection's music manager on each
        // connect.
        BluetoothDeviceUsbMusicManager.getInstance().bindMusicManager(bluz.getMusicManager());
        if (connectionStateListener != null) {
            // State 1 is reported before the manager is ready, since readiness waits for the
            // firmware reply.
            connectionStateListener.onBluetoothDeviceConnectionStateChanged(connected, 1);
        }
        // ready once the speaker has told its firmware version
        BluetoothDeviceCommandManager.sendCommand(BluetoothDeviceCommandManager.buildCommand(BluetoothDeviceColorLampManager.CommandType.INQUIRY, 2, SUB_FIRMWARE));
    }

    @Override
    public void onDisconnected(BluetoothDevice disconnected) {
        if (bluz != null) {
            bluz.release();
            // The static is cleared only if it still points at this instance's manager, so a
            // manager published by another instance is left alone.
            if (bluzManager == bluz) {
                bluzManager = null;
            }
            bluz = null;
        }
        // Resetting ready lets the next connection's firmware reply fire readyListener again.
        ready = false;
        firmwareVersion = null;
        if (connectionStateListener != null) {
            connectionStateListener.onBluetoothDeviceConnectionStateChanged(disconnected, 0);
        }
    }

    private void onFrame(byte[] frame) {
        // Frames shorter than 5 bytes (start, length, type, sub, end) or with wrong start or end
        // markers are dropped.
        if (frame.length < 5 || frame[0] != 0x0D || frame[frame.length - 1] != 0x0E) {
            return;
        }
        // This strips the start, length and end bytes. For example, 0x0D, 6, t, 27, 8, 0x0E
        // becomes t, 27, 8.
        byte[] reply = Arrays.copyOfRange(frame, 2, frame.length - 1);
        if (reply[0] == BluetoothDeviceColorLampManager.CommandType.INQUIRY) {
            // A battery reply must be exactly three bytes long. Its level byte is widened to int
            // with its sign.
            if (reply[1] == SUB_BATTERY && reply.length == 3 && batteryListener != null) {
                batteryListener.onBluetoothDeviceBatteryChanged(reply[2]);
            } else if (reply[1] == SUB_FIRMWARE) {
                // The bytes after type and sub are decoded as UTF-8, so t, 28, '1', '.', '0' gives
                // "1.0". An empty tail gives "" and still marks the manager ready.
                firmwareVersion = new String(reply, 2, reply.length - 2, StandardCharsets.UTF_8);
                // Only the first firmware reply of a connection fires readyListener; later replies
                // just update the version.
                if (!ready) {
                    ready = true;
                    if (readyListener != null) {
                        readyListener.onBluetoothDeviceManagerReady();
                    }
                }
            }
        }
        // Every frame that passes the check goes to the lamp manager, including the battery and
        // firmware replies handled above.
        BluetoothDeviceColorLampManager.getInstance().setCommand(reply);
    }

    public void setOnBluetoothDeviceDiscoveryListener(OnBluetoothDeviceDiscoveryListener listener) {
        discoveryListener = listener;
    }

    public void setOnBluetoothDeviceBatteryChangedListener(OnBluetoothDeviceBatteryChangedListener listener) {
        batteryListener = listener;
    }

    public void setOnBluetoothDeviceConnectionStateChangedListener(OnBluetoothDeviceConnectionStateChangedListener listener) {
        connectionStateListener = listener;
    }

    public void setOnBluetoothDeviceManagerReadyListener(OnBluetoothDeviceManagerReadyListener listener) {
        readyListener = listener;
    }

    /**
     * Called from the broadcast receiver registered in the constructor, for started, found and
     * finished discovery.
     */
    public interface OnBluetoothDeviceDiscoveryListener {

        void onBluetoothDeviceDiscoveryStarted();

        void onBluetoothDeviceDiscoveryFound(BluetoothDevice device);

        void onBluetoothDeviceDiscoveryFinished();
    }

    /**
     * level runs from 0 to 10.
     */
    public interface OnBluetoothDeviceBatteryChangedListener {

        void onBluetoothDeviceBatteryChanged(int level);
    }

    /**
     * state is 1 when connected and 0 when disconnected.
     */
    public interface OnBluetoothDeviceConnectionStateChangedListener {

        void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int state);
    }

    public interface OnBluetoothDeviceManagerReadyListener {

        void onBluetoothDeviceManagerReady();
    }
}
