// Stand-in for the Actions Bluetooth SDK's device connection: opens a BluzLink to the speaker
// stand-in that has the device's address, reports connect and disconnect on the main thread, and
// connects again when a speaker it lost (e.g. by a reboot) powers on.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.device.SpeakerDevice;

public class BluzConnector implements SpeakerDevice.Host {

    public interface Listener {

        void onConnected(BluetoothDevice device, IBluzIO io);

        void onDisconnected(BluetoothDevice device);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private BluetoothDevice device;
    private IBluzIO io;

    public BluzConnector(Listener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is reported when no speaker answers at the address.
     */
    public void connect(BluetoothDevice target) {
        device = target;
        handler.post(() -> open(target));
    }

    public void disconnect() {
        device = null;
        if (io != null) {
            io.close();
        }
    }

    private void open(BluetoothDevice target) {
        if (target != device || io != null) {
            return;
        }
        SpeakerDevice speaker = SpeakerDevice.find(target.getAddress());
        if (speaker == null) {
            return;
        }
        IBluzIO[] link = new IBluzIO[1];
        link[0] = speaker.accept(this, () -> handler.post(() -> closed(target, link[0])));
        if (link[0] != null) {
            io = link[0];
            listener.onConnected(target, io);
        }
    }

    private void closed(BluetoothDevice target, IBluzIO link) {
        if (io == link) {
            io = null;
            listener.onDisconnected(target);
        }
    }

    @Override
    public void onPowerOn(SpeakerDevice speaker) {
        handler.post(() -> {
            if (device != null && io == null && device.getAddress().equals(speaker.getAddress())) {
                open(device);
            }
        });
    }
}
