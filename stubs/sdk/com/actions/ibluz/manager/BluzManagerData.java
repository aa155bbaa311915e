// Stand-in for the Actions Bluetooth SDK's BluzManagerData: listener types and music entries.
package com.actions.ibluz.manager;

import java.util.List;

public final class BluzManagerData {

    private BluzManagerData() {
    }

    public interface OnCustomDataListener {
        void onReady(byte[] data);
    }

    public interface OnLyricEntryReadyListener {
        void onReady(byte[] lyric);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnMusicUIChangedListener {
        void onLoopChanged(int mode);

        void onStateChanged(int state);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    public static class MusicEntry {
        public final int index;
        public final String name;
        public final int duration;

        public MusicEntry(int index, String name, int duration) {
            this.index = index;
            this.name = name;
            this.duration = duration;
        }
    }

    public static class PListEntry {
        public final int index;
        public final String name;

        public PListEntry(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }
}
