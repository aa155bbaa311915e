/*
 * Wraps a scanned BluetoothDevice with its MAC, its name and a checked flag. Equality and hashing
 * rest on the MAC alone, so a list or set treats repeat sightings of one device as the same entry
 * even when the name or the check state differs.
 */
package com.zenlero.bcat.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by the scan, as the scan popup lists it. Two are equal when their MAC is.
 */
public class MybluetoothDevice {
    private String mac;
    private String name;
    private BluetoothDevice bluetoothDevice;
    /**
     * The only mutable field, and it takes no part in equals or hashCode, so toggling it keeps the
     * object's place in a hash set.
     */
    private boolean ischeck;

    public MybluetoothDevice(String mac, String name, BluetoothDevice bluetoothDevice, boolean ischeck) {
        this.mac = mac;
        this.name = name;
        this.bluetoothDevice = bluetoothDevice;
        this.ischeck = ischeck;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    @Override
    public boolean equals(Object o) {
        // An object whose MAC is null is equal to no object.
        return o instanceof MybluetoothDevice && mac != null && mac.equals(((MybluetoothDevice) o).mac);
    }

    @Override
    public int hashCode() {
        // Hashes to 0 for a null MAC, which keeps hashCode consistent with equals.
        return mac == null ? 0 : mac.hashCode();
    }
}
