/*
 * An immutable song record of an index and a name. It is built either from one SDK MusicEntry or
 * from a list of PListEntry items.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceMusicSongEntity {

    public final int index;
    public final String name;

    public BluetoothDeviceMusicSongEntity(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public static BluetoothDeviceMusicSongEntity from(BluzManagerData.MusicEntry entry) {
        return new BluetoothDeviceMusicSongEntity(entry.index, entry.name);
    }

    /**
     * The result is a new ArrayList in the same order as the input; an empty input gives an empty
     * list.
     */
    public static List<BluetoothDeviceMusicSongEntity> from(List<BluzManagerData.PListEntry> entries) {
        List<BluetoothDeviceMusicSongEntity> songs = new ArrayList<>();
        for (BluzManagerData.PListEntry entry : entries) {
            songs.add(new BluetoothDeviceMusicSongEntity(entry.index, entry.name));
        }
        return songs;
    }
}
