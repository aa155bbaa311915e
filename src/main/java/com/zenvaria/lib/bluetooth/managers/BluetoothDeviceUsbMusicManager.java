/*
 * Adapts a Bluz IMusicManager, supplied by bindMusicManager, to the app's
 * BluetoothDeviceMusicManager interface. Commands are forwarded only while a manager is bound. The
 * manager's callbacks update the cached loop mode, play state and current song and then relay to
 * one listener of each kind. All state is static and shared through one instance. Until a manager
 * is bound, position, duration and size return -1 and commands do nothing. Song lists and lyrics
 * are requested asynchronously and arrive through the two onReady overloads.
 */
package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;

import java.util.List;

public final class BluetoothDeviceUsbMusicManager extends BluetoothDeviceMusicManager implements
                                                                                     BluzManagerData.OnLyricEntryReadyListener,
                                                                                     BluzManagerData.OnMusicEntryChangedListener,
                                                                                     BluzManagerData.OnMusicUIChangedListener,
                                                                                     BluzManagerData.OnPListEntryReadyListener,
                                                                                     BluetoothDeviceMusicManager.IBluetoothDeviceMusicManager
{
    /**
     * Created when the class loads. getInstance returns it and creates a new one only if the field
     * is null.
     */
    private static BluetoothDeviceUsbMusicManager                      instance              = new BluetoothDeviceUsbMusicManager();
    private static IMusicManager                                       musicManager;
    /**
     * -2 is the value held until the bound manager first reports a loop mode or play state;
     * resetState restores it.
     */
    private static int                                                 currentLoopMode       = -2;
    private static int                                                 currentPlayState      = -2;
    private static BluetoothDeviceMusicSongEntity                      currentSong;
    private static BluetoothDeviceMusicManager.OnBluetoothDeviceMusicLoopModeChangedListener loopModeListener;
    private static BluetoothDeviceMusicManager.OnBluetoothDeviceMusicLyricChangedListener    lyricListener;
    private static BluetoothDeviceMusicManager.OnBluetoothDeviceMusicPlayStateChangedListener playStateListener;
    private static BluetoothDeviceMusicManager.OnBluetoothDeviceMusicSongChangedListener     songChangedListener;
    private static BluetoothDeviceMusicManager.OnBluetoothDeviceMusicSongListChangedListener songListListener;
    /**
     * Position in the three-step cycle used by switchLoopMode, from 1 to 3 after a switch;
     * resetState sets it to 0.
     */
    private static int loopIndex;

    private BluetoothDeviceUsbMusicManager()
    {
    }

    public static BluetoothDeviceUsbMusicManager getInstance()
    {
        if (instance == null)
        {
            instance = new BluetoothDeviceUsbMusicManager();
        }
        return instance;
    }

    private void resetState()
    {
        loopIndex = 0;
        currentSong = null;
        currentLoopMode = -2;
        currentPlayState = -2;
    }

    /**
     * Clears cached state left by a previous manager before registering this instance for UI and
     * entry callbacks. The mgr argument must be non-null, because its setters are called right
     * away. Playlist and lyric callbacks are not registered here; they are passed with each
     * getSongList or getLyric request.
     */
    public void bindMusicManager(IMusicManager mgr)
    {
        this.resetState();
        musicManager = mgr;
        musicManager.setOnMusicUIChangedListener(this);
        musicManager.setOnMusicEntryChangedListener(this);
    }

    @Override
    public int getCurrentLoopMode()
    {
        return currentLoopMode;
    }

    @Override
    public int getCurrentPlayState()
    {
        return currentPlayState;
    }

    @Override
    public BluetoothDeviceMusicSongEntity getCurrentSong()
    {
        return currentSong;
    }

    @Override
    public int getCurrentSongCurrentPosition()
    {
        // Returns -1 when no manager is bound, as getCurrentSongDuration and getSongSize also do.
        if (musicManager != null)
        {
            return musicManager.getCurrentPosition();
        }
        return -1;
    }

    @Override
    public int getCurrentSongDuration()
    {
        if (musicManager != null)
        {
            return musicManager.getDuration();
        }
        return -1;
    }

    @Override
    public void getLyric()
    {
        if (musicManager != null)
        {
            // Asynchronous: the lyric bytes come back through onReady(byte[]) and go to the lyric
            // listener set earlier.
            musicManager.getLyric(this);
        }
    }

    @Override
    public void getSongList(int startIndex, int amount, BluetoothDeviceMusicManager.OnBluetoothDeviceMusicSongListChangedListener listener)
    {
        // A null listener drops the request entirely. The listener is stored even when no manager
        // is bound, and a later call replaces it, so only the latest caller receives onReady
        // results.
        if (listener != null)
        {
            songListListener = listener;
            if (musicManager != null)
            {
                musicManager.getPList(startIndex, amount, this);
            }
        }
    }

    @Override
    public int getSongSize()
    {
        if (musicManager != null)
        {
            return musicManager.getPListSize();
        }
        return -1;
    }

    @Override
    public void next()
    {
        if (musicManager != null)
        {
            musicManager.next();
        }
    }

    @Override
    public void onChanged(BluzManagerData.MusicEntry entry)
    {
        // The song is cached before the listener is notified, so a listener that calls
        // getCurrentSong sees the new entry.
        currentSong = BluetoothDeviceMusicSongEntity.from(entry);
        if (songChangedListener != null)
        {
            songChangedListener.onBluetoothDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity.from(entry));
        }
    }

    @Override
    public void onLoopChanged(int mode)
    {
        // Loop mode and play state are recorded only here and in onStateChanged; setLoopMode and
        // switchLoopMode do not update the cache themselves.
        currentLoopMode = mode;
        if (loopModeListener != null)
        {
            loopModeListener.onBluetoothDeviceMusicLoopModeChanged(mode);
        }
    }

    @Override
    public void onReady(List<BluzManagerData.PListEntry> songs)
    {
        if (songListListener != null)
        {
            songListListener.onBluetoothDeviceMusicSongListChanged(BluetoothDeviceMusicSongEntity.from(songs));
        }
    }

    @Override
    public void onReady(byte[] lyric)
    {
        if (lyricListener != null)
        {
            lyricListener.onBluetoothDeviceMusicLyricChanged(lyric);
        }
    }

    @Override
    public void onStateChanged(int state)
    {
        currentPlayState = state;
        if (playStateListener != null)
        {
            playStateListener.onBluetoothDeviceMusicPlayStateChanged(state);
        }
    }

    @Override
    public void pause()
    {
        if (musicManager != null)
        {
            musicManager.pause();
        }
    }

    @Override
    public void play()
    {
        if (musicManager != null)
        {
            musicManager.play();
        }
    }

    @Override
    public void previous()
    {
        if (musicManager != null)
        {
            musicManager.previous();
        }
    }

    @Override
    public void select(int index)
    {
        if (musicManager != null)
        {
            musicManager.select(index);
        }
    }

    @Override
    public void setLoopMode(int mode)
    {
        if (musicManager != null)
        {
            musicManager.setLoopMode(mode);
        }
    }

    @Override
    public void setOnBluetoothDeviceMusicLoopModeChangedListener(BluetoothDeviceMusicManager.OnBluetoothDeviceMusicLoopModeChangedListener listener)
    {
        loopModeListener = listener;
    }

    @Override
    public void setOnBluetoothDeviceMusicLyricChangedListener(BluetoothDeviceMusicManager.OnBluetoothDeviceMusicLyricChangedListener listener)
    {
        lyricListener = listener;
    }

    @Override
    public void setOnBluetoothDeviceMusicPlayStateChangedListener(BluetoothDeviceMusicManager.OnBluetoothDeviceMusicPlayStateChangedListener listener)
    {
        playStateListener = listener;
    }

    @Override
    public void setOnBluetoothDeviceMusicSongChangedListener(BluetoothDeviceMusicManager.OnBluetoothDeviceMusicSongChangedListener listener)
    {
        songChangedListener = listener;
    }

    @Override
    public void setPList(short[] pList)
    {
        if (musicManager != null)
        {
            musicManager.setPList(pList);
        }
    }

    @Override
    public void switchLoopMode()
    {
        if (musicManager == null)
        {
            return;
        }
        // Moves loopIndex through 1, 2 and 3, which send modes 0, 1 and 3 in turn, so mode 2 is
        // never chosen here. This switch realigns loopIndex with the reported mode: with mode 1
        // reported, loopIndex becomes 2, then 3, and mode 3 is sent. For modes -1, 2 or the unset
        // -2, the previous loopIndex is advanced instead; after resetState that gives 1 and mode
        // 0.
        switch (this.getCurrentLoopMode())
        {
            case -1:
                break;
            case 0:
                this.loopIndex = 1;
                break;
            case 1:
                this.loopIndex = 2;
                break;
            case 2:
                break;
            case 3:
                this.loopIndex = 0;
                break;
        }
        // After 3 loopIndex wraps round to 1, so a mode is sent even when none reset it.
        loopIndex = loopIndex % 3 + 1;
        if (loopIndex <= 3)
        {
            // The cached mode changes only in onLoopChanged, so two calls made before the device
            // answers both start from the same mode. With mode 0 cached, each of them sends mode
            // 1.
            switch (loopIndex)
            {
                case 1:
                    musicManager.setLoopMode(0);
                    break;
                case 2:
                    musicManager.setLoopMode(1);
                    break;
                case 3:
                    musicManager.setLoopMode(3);
                    break;
            }
        }
    }
}
