/*
 * An abstract class with no members of its own that groups, as nested interfaces, the contract of
 * a speaker's music player and the listeners it reports through. Getters return values directly.
 * getLyric returns nothing, so a lyric can only reach the caller through the lyric listener.
 * getSongList instead takes its listener with each call.
 */
package com.zenvaria.lib.bluetooth.managers;

import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;

import java.util.List;

public abstract class BluetoothDeviceMusicManager {

    public interface IBluetoothDeviceMusicManager {

        int getCurrentLoopMode();

        int getCurrentPlayState();

        BluetoothDeviceMusicSongEntity getCurrentSong();

        int getCurrentSongCurrentPosition();

        int getCurrentSongDuration();

        void getLyric();

        /**
         * The listener given here, not a registered one, receives the songs asked for, from
         * startIndex for amount entries.
         */
        void getSongList(int startIndex, int amount, OnBluetoothDeviceMusicSongListChangedListener listener);

        int getSongSize();

        void next();

        void pause();

        void play();

        void previous();

        void select(int index);

        void setLoopMode(int mode);

        void setOnBluetoothDeviceMusicLoopModeChangedListener(OnBluetoothDeviceMusicLoopModeChangedListener listener);

        void setOnBluetoothDeviceMusicLyricChangedListener(OnBluetoothDeviceMusicLyricChangedListener listener);

        void setOnBluetoothDeviceMusicPlayStateChangedListener(OnBluetoothDeviceMusicPlayStateChangedListener listener);

        void setOnBluetoothDeviceMusicSongChangedListener(OnBluetoothDeviceMusicSongChangedListener listener);

        void setPList(short[] pList);

        void switchLoopMode();
    }

    public interface OnBluetoothDeviceMusicLoopModeChangedListener {

        void onBluetoothDeviceMusicLoopModeChanged(int mode);
    }

    public interface OnBluetoothDeviceMusicLyricChangedListener {

        /**
         * The lyric arrives as raw bytes, and turning them into text is left to the listener.
         */
        void onBluetoothDeviceMusicLyricChanged(byte[] lyric);
    }

    public interface OnBluetoothDeviceMusicPlayStateChangedListener {

        void onBluetoothDeviceMusicPlayStateChanged(int state);
    }

    public interface OnBluetoothDeviceMusicSongChangedListener {

        void onBluetoothDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity song);
    }

    public interface OnBluetoothDeviceMusicSongListChangedListener {

        void onBluetoothDeviceMusicSongListChanged(List<BluetoothDeviceMusicSongEntity> songs);
    }
}
