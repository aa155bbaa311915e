/*
 * Carries the speaker's connection state and, when known, its device. Only the state has a getter,
 * and the one-argument constructor leaves the device null.
 */
package com.zenlero.bcat.bean;

import android.bluetooth.BluetoothDevice;

/**
 * Connection state of the speaker: 1 connected, 0 disconnected.
 */
public class BluetoothState {
    private BluetoothDevice device;
    private int state;

    public BluetoothState(int state) {
        this.state = state;
    }

    public BluetoothState(BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
