// Part of the speaker stand-in: its USB music player with a small song list. It answers the music
// queries of bluz.BluzClient and reports its state (BluzManager.ANS_MUSIC_STATE) after every key.
package com.actions.ibluz.device;

import android.os.SystemClock;

import com.actions.ibluz.manager.BluzManager;

import java.io.ByteArrayOutputStream;

import bluz.BluzTypes;
import bluz.CommandSender;

public class SpeakerMusic {

    private static final int QUE_PROGRESS = 0x5100;
    private static final int QUE_MUSIC_INFO = 0x5110;
    private static final int QUE_LYRICS = 0x5114;
    private static final int QUE_SONG_LIST = 0x5131;
    private static final int LYRIC_LINE_MILLIS = 20000;
    private static final String[] NAMES = {"Morning Light", "Cat Walk", "Lullaby", "Rainy Day"};
    private static final int[] DURATIONS = {185000, 142000, 203000, 167000};
    private static final String[][] LYRICS = {
            {"Wake up, the sun is here", "Open the window wide", "Morning light on the floor"},
            {"Soft paws on the street", "Tail up, never late"},
            {"Close your eyes", "The moon keeps watch", "Sleep until the day"},
            {"Drops on the glass", "Grey sky, warm tea", "Wait for the sun"}};

    private int index;
    private boolean playing;
    private int loopMode;
    private int base;
    private long startedAt;
    private int[] order = {0, 1, 2, 3};

    synchronized void onCommand(CommandSender out, int what, int argv, int argc, byte[] data) {
        switch (what) {
            case BluzManager.CMD_MUSIC_KEY:
                key(argv, argc, data);
                out.send(BluzManager.ANS_MUSIC_STATE, Integer.MIN_VALUE, Integer.MIN_VALUE, info().toBytes());
                break;
            case QUE_MUSIC_INFO:
                out.send(what - 0x1000, Integer.MIN_VALUE, Integer.MIN_VALUE, info().toBytes());
                break;
            case QUE_PROGRESS:
                ByteArrayOutputStream progress = new ByteArrayOutputStream();
                progress.write(new BluzTypes.ProgressHeader(1, playing ? 1 : 0).toBytes(), 0, BluzTypes.ProgressHeader.size());
                progress.write(new BluzTypes.MusicProgressInfo(getPosition(), DURATIONS[index]).toBytes(), 0, 8);
                out.send(what - 0x1000, Integer.MIN_VALUE, Integer.MIN_VALUE, progress.toByteArray());
                break;
            case QUE_SONG_LIST:
                ByteArrayOutputStream songs = new ByteArrayOutputStream();
                for (int i = 0; i < NAMES.length; i++) {
                    songs.write(new BluzTypes.SongEntry(i, NAMES[i]).toBytes(), 0, BluzTypes.SongEntry.size());
                }
                out.send(what - 0x1000, NAMES.length, Integer.MIN_VALUE, songs.toByteArray());
                break;
            case QUE_LYRICS:
                // argv is the time offset and argc the song; the lines from that time on, counted in arg2
                if (argc < 0 || argc >= NAMES.length) {
                    break;
                }
                ByteArrayOutputStream lines = new ByteArrayOutputStream();
                int first = Math.min(Math.max(argv, 0) / LYRIC_LINE_MILLIS, LYRICS[argc].length);
                for (int i = first; i < LYRICS[argc].length; i++) {
                    lines.write(new BluzTypes.LyricEntry(i * LYRIC_LINE_MILLIS, LYRICS[argc][i]).toBytes(), 0, BluzTypes.LyricEntry.size());
                }
                out.send(what - 0x1000, Integer.MIN_VALUE, LYRICS[argc].length - first, lines.toByteArray());
                break;
        }
    }

    private void key(int key, int value, byte[] data) {
        switch (key) {
            case BluzManager.KEY_PLAY:
                if (!playing) {
                    playing = true;
                    startedAt = SystemClock.uptimeMillis();
                }
                break;
            case BluzManager.KEY_PAUSE:
                base = getPosition();
                playing = false;
                break;
            case BluzManager.KEY_NEXT:
            case BluzManager.KEY_PREVIOUS:
                int at = 0;
                while (at < order.length - 1 && order[at] != index) {
                    at++;
                }
                at += key == BluzManager.KEY_NEXT ? 1 : order.length - 1;
                select(order[at % order.length]);
                break;
            case BluzManager.KEY_SELECT:
                select(value);
                break;
            case BluzManager.KEY_LOOP:
                if (value >= 0 && value <= 3) {
                    loopMode = value;
                }
                break;
            case BluzManager.KEY_PLIST:
                int[] next = new int[Math.min(value, data.length / 2)];
                for (int i = 0; i < next.length; i++) {
                    next[i] = ((data[2 * i] & 0xFF) << 8 | (data[2 * i + 1] & 0xFF)) % NAMES.length;
                }
                if (next.length > 0) {
                    order = next;
                }
                break;
        }
    }

    private void select(int song) {
        if (song >= 0 && song < NAMES.length) {
            index = song;
            base = 0;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    private BluzTypes.MusicInfo info() {
        return new BluzTypes.MusicInfo(playing ? BluzManager.STATE_PLAYING : BluzManager.STATE_PAUSED, loopMode, index,
                NAMES.length, getPosition(), DURATIONS[index], NAMES[index]);
    }

    public synchronized int getIndex() {
        return index;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized int getLoopMode() {
        return loopMode;
    }

    /**
     * In ms; it moves on with the main looper's clock while playing.
     */
    public synchronized int getPosition() {
        long played = playing ? SystemClock.uptimeMillis() - startedAt : 0;
        return (int) Math.min(base + played, DURATIONS[index]);
    }
}
