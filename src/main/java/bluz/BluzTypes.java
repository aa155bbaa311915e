/*
 * Defines the listener interfaces for command replies and the fixed-layout records those replies
 * carry. Each record is parsed from a byte array at a given offset, and most can be written back
 * with toBytes. Most fields go through four static helpers: get and put move big-endian integers
 * of 1 to 4 bytes, and text and putText move zero-padded UTF-8 names of a fixed width. Records
 * with a static size give the byte length of one record, so consecutive records sit at offset + k
 * * size(). The class keeps no state.
 */
package bluz;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Listener types and the fixed-size records of the command replies. Numbers are big endian and
 * names are UTF-8, zero padded.
 */
public final class BluzTypes {

  private BluzTypes() {
  }

  public interface OnMusicListListener {
    void onMusicList(List<MusicListEntry> lists);
  }

  public interface OnSupportModesListener {
    void onSupportModes(List<ModeEntry> modes);
  }

  public interface OnSongListListener {
    void onSongList(List<SongEntry> songs);
  }

  public interface OnMusicDetailListener {
    void onMusicDetail(MusicDetail detail);
  }

  public interface OnMusicFolderListener {
    void onMusicFolders(List<MusicFolder> folders);
  }

  public interface OnProgressListener {
    void onProgress(ProgressHeader header, MusicProgressInfo music, ExtraProgressInfo extra, SpiProgressInfo spi,
                    BtTrackInfo btTrack, BtAudioProgressInfo btAudio);
  }

  public interface OnMusicInfoListener {
    void onMusicInfo(MusicInfo info);
  }

  public interface OnAudioInfoListener {
    void onAudioInfo(int arg1, byte[] data);
  }

  public interface OnAlbumListener {
    void onAlbums(List<AlbumEntry> albums);
  }

  public interface OnAlbumInfoListener {
    void onAlbumInfo(AlbumInfo info);
  }

  public interface OnLyricListener {
    void onLyrics(List<LyricEntry> lyrics);
  }

  public interface OnCustomInfoListener {
    void onInfo(int what, int arg1, int arg2, byte[] data);
  }

  public interface OnCustomDataListener {
    void onCustomData(CustomData data);
  }

  /**
   * Folds n bytes into one number, shifting the earlier bytes up 8 bits each; bytes 0x01 0x02 with
   * n = 2 give 258. Widths of 1 to 3 bytes always come out non-negative, a 4-byte value with its
   * top bit set comes back negative, n = 0 gives 0, and reading past the array end throws
   * ArrayIndexOutOfBoundsException.
   */
  static int get(byte[] d, int offset, int n) {
    int v = 0;
    for (int i = 0; i < n; i++) {
      v = (v << 8) | (d[offset + i] & 0xFF);
    }
    return v;
  }

  /**
   * Fills the field from its last byte backwards while shifting v right, so 258 with n = 2 becomes
   * 0x01 0x02. Bits above the low n bytes are dropped, so 70000 written in 2 bytes is stored as
   * 4464.
   */
  static void put(byte[] d, int offset, int n, int v) {
    for (int i = n - 1; i >= 0; i--, v >>= 8) {
      d[offset + i] = (byte) v;
    }
  }

  /**
   * Stops at the first zero byte or after n bytes, whichever comes first, so a name that fills all
   * n bytes needs no terminator.
   */
  static String text(byte[] d, int offset, int n) {
    int end = offset;
    while (end < offset + n && d[end] != 0) {
      end++;
    }
    return new String(d, offset, end - offset, StandardCharsets.UTF_8);
  }

  /**
   * Copies at most n bytes of the encoding and leaves the rest of the field as it was, so callers
   * pass a freshly allocated array to get zero padding. A longer name is cut at n bytes, and a
   * null string throws NullPointerException.
   */
  static void putText(byte[] d, int offset, int n, String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    System.arraycopy(b, 0, d, offset, Math.min(b.length, n));
  }

  /** mode (1), state (1). */
  public static class ModeEntry {
    /**
     * Both fields are read as unsigned single bytes, 0 to 255.
     */
    public final int mode;
    public final int state;

    public ModeEntry(byte[] data, int offset) {
      mode = get(data, offset, 1);
      state = get(data, offset + 1, 1);
    }

    public static int size() {
      return 2;
    }

    public byte[] toBytes() {
      return new byte[]{(byte) mode, (byte) state};
    }
  }

  /** index (2), name (30): the layout of songs, folders and music details. */
  public static class NamedEntry {
    public final int index;
    public final String name;

    public NamedEntry(int index, String name) {
      this.index = index;
      this.name = name;
    }

    /**
     * Reads a 2-byte index and then a 30-byte name. A record at offset 64 spans bytes 64 to 95,
     * and the next one starts at 64 + size() = 96.
     */
    public NamedEntry(byte[] data, int offset) {
      this(get(data, offset, 2), text(data, offset + 2, 30));
    }

    public static int size() {
      return 32;
    }

    /**
     * A new array starts zeroed, which pads a short name so that text finds its end when the
     * record is read back; only the low 16 bits of index are kept.
     */
    public byte[] toBytes() {
      byte[] d = new byte[32];
      put(d, 0, 2, index);
      putText(d, 2, 30, name);
      return d;
    }
  }

  public static class SongEntry extends NamedEntry {
    public SongEntry(int index, String name) {
      super(index, name);
    }

    public SongEntry(byte[] data, int offset) {
      super(data, offset);
    }
  }

  public static class MusicFolder extends NamedEntry {
    public MusicFolder(byte[] data, int offset) {
      super(data, offset);
    }
  }

  public static class MusicDetail extends NamedEntry {
    public MusicDetail(int index, String name) {
      super(index, name);
    }

    public MusicDetail(byte[] data, int offset) {
      super(data, offset);
    }
  }

  /** volume (1), eq (1). */
  public static class SettingInfo {
    public final int volume;
    public final int eq;

    public SettingInfo(int volume, int eq) {
      this.volume = volume;
      this.eq = eq;
    }

    public byte[] toBytes() {
      return new byte[]{(byte) volume, (byte) eq};
    }
  }

  /** flags (1), connection interval in ms (2). */
  public static class BleCtrlInfo {
    public final int flags;
    public final int interval;

    public BleCtrlInfo(int flags, int interval) {
      this.flags = flags;
      this.interval = interval;
    }

    /**
     * Lays out 3 bytes: flags 1 and interval 30 become 0x01 0x00 0x1E.
     */
    public byte[] toBytes() {
      byte[] d = new byte[3];
      put(d, 0, 1, flags);
      put(d, 1, 2, interval);
      return d;
    }
  }

  /** address (6). */
  public static class BleEndpointInfo {
    public final byte[] address;

    /**
     * Copies the array, so later changes to the caller's array do not reach this record; its
     * length is not checked.
     */
    public BleEndpointInfo(byte[] address) {
      this.address = address.clone();
    }

    public byte[] toBytes() {
      return address.clone();
    }
  }

  /** type (1), state (1); the type selects the record that follows. */
  public static class ProgressHeader {
    public final int type;
    public final int state;

    public ProgressHeader(int type, int state) {
      this.type = type;
      this.state = state;
    }

    public ProgressHeader(byte[] data, int offset) {
      this(get(data, offset, 1), get(data, offset + 1, 1));
    }

    public static int size() {
      return 2;
    }

    public byte[] toBytes() {
      return new byte[]{(byte) type, (byte) state};
    }
  }

  /** position (4), duration (4), both in ms. */
  public static class Progress {
    public final int position;
    public final int duration;

    public Progress(int position, int duration) {
      this.position = position;
      this.duration = duration;
    }

    /**
     * Reads two 4-byte values; a position or duration above Integer.MAX_VALUE comes back negative.
     */
    public Progress(byte[] data, int offset) {
      this(get(data, offset, 4), get(data, offset + 4, 4));
    }

    public byte[] toBytes() {
      byte[] d = new byte[8];
      put(d, 0, 4, position);
      put(d, 4, 4, duration);
      return d;
    }
  }

  public static class MusicProgressInfo extends Progress {
    public MusicProgressInfo(int position, int duration) {
      super(position, duration);
    }

    public MusicProgressInfo(byte[] data, int offset) {
      super(data, offset);
    }
  }

  public static class ExtraProgressInfo extends Progress {
    public ExtraProgressInfo(byte[] data, int offset) {
      super(data, offset);
    }
  }

  public static class SpiProgressInfo extends Progress {
    public SpiProgressInfo(byte[] data, int offset) {
      super(data, offset);
    }
  }

  public static class BtAudioProgressInfo extends Progress {
    public BtAudioProgressInfo(byte[] data, int offset) {
      super(data, offset);
    }
  }

  /** track index (2), track count (2). */
  public static class BtTrackInfo {
    public final int index;
    public final int count;

    public BtTrackInfo(byte[] data, int offset) {
      index = get(data, offset, 2);
      count = get(data, offset + 2, 2);
    }
  }

  /** state (1), loop mode (1), index (2), song count (2), position (4), duration (4), name (30). */
  public static class MusicInfo {
    public final int state;
    public final int loopMode;
    public final int index;
    public final int count;
    public final int position;
    public final int duration;
    public final String name;

    public MusicInfo(int state, int loopMode, int index, int count, int position, int duration, String name) {
      this.state = state;
      this.loopMode = loopMode;
      this.index = index;
      this.count = count;
      this.position = position;
      this.duration = duration;
      this.name = name;
    }

    /**
     * The offsets follow the layout: state at o, loop mode at o + 1, index at o + 2, count at o +
     * 4, position at o + 6, duration at o + 10, and the name from o + 14 to o + 43, 44 bytes in
     * all.
     */
    public MusicInfo(byte[] d, int o) {
      this(get(d, o, 1), get(d, o + 1, 1), get(d, o + 2, 2), get(d, o + 4, 2), get(d, o + 6, 4),
          get(d, o + 10, 4), text(d, o + 14, 30));
    }

    /**
     * Writes the same 44-byte layout the array constructor reads, so a record reads back equal
     * unless its name is longer than 30 bytes.
     */
    public byte[] toBytes() {
      byte[] d = new byte[44];
      put(d, 0, 1, state);
      put(d, 1, 1, loopMode);
      put(d, 2, 2, index);
      put(d, 4, 2, count);
      put(d, 6, 4, position);
      put(d, 10, 4, duration);
      putText(d, 14, 30, name);
      return d;
    }
  }

  /** The album index comes in arg1 and the name is the whole payload. */
  public static class AlbumInfo {
    public final int index;
    public final String name;

    /**
     * The name runs from the start of the payload to its first zero byte or its end; a null
     * payload throws NullPointerException.
     */
    public AlbumInfo(int arg1, byte[] data) {
      index = arg1;
      name = text(data, 0, data.length);
    }
  }

  /** time in ms (4), text (28). */
  public static class LyricEntry {
    public final int time;
    public final String text;

    public LyricEntry(int time, String text) {
      this.time = time;
      this.text = text;
    }

    /**
     * Reads 32 bytes like NamedEntry but split 4 + 28 instead of 2 + 30.
     */
    public LyricEntry(byte[] data, int offset) {
      this(get(data, offset, 4), text(data, offset + 4, 28));
    }

    public static int size() {
      return 32;
    }

    public byte[] toBytes() {
      byte[] d = new byte[32];
      put(d, 0, 4, time);
      putText(d, 4, 28, text);
      return d;
    }
  }

  /** index (2), name (30), then one flag byte per supported feature. */
  public static class AlbumEntry {
    public final int index;
    public final String name;
    public final byte[] features;

    /**
     * The feature flags start at offset + 32, right after the name, so with 3 features one record
     * is 35 bytes. A negative featureCount is treated as zero, and data shorter than offset + 32 +
     * featureCount throws an IndexOutOfBoundsException.
     */
    public AlbumEntry(byte[] data, int offset, int featureCount) {
      index = get(data, offset, 2);
      name = text(data, offset + 2, 30);
      features = new byte[Math.max(featureCount, 0)];
      System.arraycopy(data, offset + 32, features, 0, features.length);
    }

    /**
     * Clamps featureCount the same way the constructor does, so stepping by size(featureCount)
     * lands on the next record.
     */
    public static int size(int featureCount) {
      return 32 + Math.max(featureCount, 0);
    }
  }

  /** list id (4), song count (4). */
  public static class MusicListEntry {
    public final int id;
    public final int count;

    public MusicListEntry(byte[] data, int offset) {
      id = get(data, offset, 4);
      count = get(data, offset + 4, 4);
    }

    public static int size() {
      return 8;
    }
  }
}
