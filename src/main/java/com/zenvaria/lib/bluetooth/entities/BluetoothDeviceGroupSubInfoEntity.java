/*
 * Immutable holder of a position, a flag and a name, set once in the constructor.
 */
package com.zenvaria.lib.bluetooth.entities;

public class BluetoothDeviceGroupSubInfoEntity {

    public final int position;
    public final boolean flag;
    public final String name;

    public BluetoothDeviceGroupSubInfoEntity(int position, boolean flag, String name) {
        this.position = position;
        this.flag = flag;
        this.name = name;
    }
}
