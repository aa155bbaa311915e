// Stand-in for the Actions Bluetooth SDK's IMusicManager: the speaker's music player.
package com.actions.ibluz.manager;

public interface IMusicManager {

    void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);

    void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);

    int getCurrentPosition();

    int getDuration();

    void getLyric(BluzManagerData.OnLyricEntryReadyListener listener);

    void getPList(int start, int amount, BluzManagerData.OnPListEntryReadyListener listener);

    int getPListSize();

    void next();

    void pause();

    void play();

    void previous();

    void select(int index);

    void setLoopMode(int mode);

    void setPList(short[] pList);
}
