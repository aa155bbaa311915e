// Stand-in for the Actions Bluetooth SDK's BluzManager, built on the project's own bluz.BluzClient:
// speaker frames, custom (OTA) data and the speaker's music player over one command link.
package com.actions.ibluz.manager;

import android.os.SystemClock;

import com.actions.ibluz.factory.IBluzIO;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import bluz.BluzClient;
import bluz.BluzTypes;
import bluz.CustomData;

public class BluzManager {

    /** A speaker frame (0x0D ... 0x0E), and the speaker's reply frames. */
    public static final int CMD_FRAME = 0x5313;
    public static final int ANS_FRAME = 0x4313;
    /** Custom data (BluzClient.sendDataBytes), and the speaker's answers to it. */
    public static final int CMD_CUSTOM = 0x5312;
    public static final int ANS_CUSTOM = 0x4312;
    /** Music keys: argv is the key, argc its value, data the play list. */
    public static final int CMD_MUSIC_KEY = 0x5330;
    public static final int KEY_PLAY = 1;
    public static final int KEY_PAUSE = 2;
    public static final int KEY_NEXT = 3;
    public static final int KEY_PREVIOUS = 4;
    public static final int KEY_SELECT = 5;
    public static final int KEY_LOOP = 6;
    public static final int KEY_PLIST = 7;
    /** The speaker's music state, a BluzTypes.MusicInfo, sent after every change. */
    public static final int ANS_MUSIC_STATE = 0x4140;
    public static final int STATE_PAUSED = 0;
    public static final int STATE_PLAYING = 1;

    private final BluzClient client;
    private final Music music = new Music();
    private BluzManagerData.OnCustomDataListener customDataListener;
    private BluzManagerData.OnCustomDataListener frameListener;

    /**
     * Must be built on a thread with a Looper (the main thread): listeners run there.
     */
    public BluzManager(IBluzIO io) {
        client = new BluzClient(io);
        client.setCustomDataListener(this::onCustomData);
        client.registerMusicInfoListener(music::onInfo);
    }

    private void onCustomData(CustomData data) {
        switch (data.what) {
            case ANS_FRAME:
                if (frameListener != null) {
                    frameListener.onReady(data.data);
                }
                break;
            case ANS_CUSTOM:
                if (customDataListener != null) {
                    customDataListener.onReady(data.data);
                }
                break;
            case ANS_MUSIC_STATE:
                music.onInfo(new BluzTypes.MusicInfo(data.data, 0));
                break;
        }
    }

    public void sendCustomData(byte[] data) {
        client.sendDataBytes(data);
    }

    public void setOnCustomDataListener(BluzManagerData.OnCustomDataListener listener) {
        customDataListener = listener;
    }

    public void sendCommandFrame(byte[] frame) {
        client.sendRawCommand(CMD_FRAME, Integer.MIN_VALUE, Integer.MIN_VALUE, frame);
    }

    public void setOnCommandFrameListener(BluzManagerData.OnCustomDataListener listener) {
        frameListener = listener;
    }

    public IMusicManager getMusicManager() {
        return music;
    }

    public void release() {
        client.setEnabled(false);
    }

    private final class Music implements IMusicManager {

        private BluzManagerData.OnMusicUIChangedListener uiListener;
        private BluzManagerData.OnMusicEntryChangedListener entryListener;
        private BluzTypes.MusicInfo info;
        private long infoTime;

        void onInfo(BluzTypes.MusicInfo next) {
            BluzTypes.MusicInfo last = info;
            info = next;
            infoTime = SystemClock.uptimeMillis();
            if (uiListener != null) {
                if (last == null || last.loopMode != next.loopMode) {
                    uiListener.onLoopChanged(next.loopMode);
                }
                if (last == null || last.state != next.state) {
                    uiListener.onStateChanged(next.state);
                }
            }
            if (entryListener != null && (last == null || last.index != next.index)) {
                entryListener.onChanged(new BluzManagerData.MusicEntry(next.index, next.name, next.duration));
            }
        }

        private void key(int key, int value, byte[] data) {
            client.sendRawCommand(CMD_MUSIC_KEY, key, value, data);
        }

        @Override
        public void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener) {
            uiListener = listener;
        }

        @Override
        public void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener) {
            entryListener = listener;
        }

        /**
         * The last reported position, moved on by the time since while playing.
         */
        @Override
        public int getCurrentPosition() {
            if (info == null) {
                return -1;
            }
            long played = info.state == STATE_PLAYING ? SystemClock.uptimeMillis() - infoTime : 0;
            return (int) Math.min(info.position + played, info.duration);
        }

        @Override
        public int getDuration() {
            return info == null ? -1 : info.duration;
        }

        @Override
        public int getPListSize() {
            return info == null ? -1 : info.count;
        }

        /**
         * Hands over the lyric line at the current position.
         */
        @Override
        public void getLyric(BluzManagerData.OnLyricEntryReadyListener listener) {
            client.requestLyrics(Math.max(getCurrentPosition(), 0), info == null ? 0 : info.index, lyrics ->
                    listener.onReady(lyrics.isEmpty() ? new byte[0] : lyrics.get(0).text.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public void getPList(int start, int amount, BluzManagerData.OnPListEntryReadyListener listener) {
            client.registerSongListListener(songs -> {
                List<BluzManagerData.PListEntry> entries = new ArrayList<>();
                for (BluzTypes.SongEntry song : songs) {
                    if (song.index >= start && song.index < start + amount) {
                        entries.add(new BluzManagerData.PListEntry(song.index, song.name));
                    }
                }
                listener.onReady(entries);
            });
        }

        @Override
        public void next() {
            key(KEY_NEXT, 0, null);
        }

        @Override
        public void pause() {
            key(KEY_PAUSE, 0, null);
        }

        @Override
        public void play() {
            key(KEY_PLAY, 0, null);
        }

        @Override
        public void previous() {
            key(KEY_PREVIOUS, 0, null);
        }

        @Override
        public void select(int index) {
            key(KEY_SELECT, index, null);
        }

        @Override
        public void setLoopMode(int mode) {
            key(KEY_LOOP, mode, null);
        }

        @Override
        public void setPList(short[] pList) {
            byte[] data = new byte[pList.length * 2];
            for (int i = 0; i < pList.length; i++) {
                data[2 * i] = (byte) (pList[i] >> 8);
                data[2 * i + 1] = (byte) pList[i];
            }
            key(KEY_PLIST, pList.length, data);
        }
    }
}
