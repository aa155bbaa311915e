/*
 * Client-side front end for a device command channel: public methods turn calls into integer
 * command codes with up to two int arguments and an optional byte payload, and every one of them
 * funnels through sendRaw into a single CommandSender that the constructor creates and starts.
 * Replies come back through onReceive. Three reply codes are handled at once on the receiving
 * thread, and every other code is posted to a Handler bound to the constructing thread's Looper.
 * Most register methods store a listener and then send a query. Several listeners are cleared
 * after their first reply, while others stay set until replaced. The count from the feature reply
 * is kept and later sizes album records.
 */
package bluz;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.actions.ibluz.factory.IBluzIO;

import java.util.ArrayList;

public class BluzClient implements CommandChannel.Callback {

  private BluzTypes.OnMusicListListener musicListListener = null;
  private BluzTypes.OnSupportModesListener supportModesListener = null;
  private BluzTypes.OnSongListListener songListListener = null;
  private BluzTypes.OnMusicDetailListener musicDetailListener = null;
  private BluzTypes.OnMusicFolderListener musicFolderListener = null;
  private BluzTypes.OnProgressListener progressListener = null;
  private BluzTypes.OnMusicInfoListener musicInfoListener = null;
  private BluzTypes.OnAudioInfoListener audioInfoListener = null;
  private BluzTypes.OnAlbumListener albumListener = null;
  private BluzTypes.OnAlbumInfoListener albumInfoListener = null;
  private BluzTypes.OnLyricListener lyricListener = null;
  private BluzTypes.OnCustomInfoListener customInfoListener = null;
  private BluzTypes.OnCustomInfoListener featureListener = null;
  private BluzTypes.OnCustomDataListener customDataListener = null;

  private CommandSender commandSender = null;

  /**
   * Stays -1 until a 16642 answer arrives while featureListener is set; the album handler passes
   * it to both AlbumEntry.size and the AlbumEntry constructor, so album records are laid out by
   * the last reported count.
   */
  private int featureCount = -1;

  /**
   * Must run on a thread with a Looper, since initHandler uses the no-argument Handler
   * constructor. The sender is started and given this callback before the handler exists, so a
   * handler-routed reply arriving in between is only logged and dropped.
   */
  public BluzClient(IBluzIO bluzIO) {
    Log.v("BluzClient", "BluzClient create  ibluz version: 1.3.4");
    commandSender = new CommandSender(bluzIO);
    commandSender.start();
    commandSender.setCallback(this);

    initHandler();

  }

  public void reset() {
    sendSimpleCommand(17170);
  }

  /**
   * Listed modes map to fixed codes, and any other mode becomes 20480 plus its low byte, e.g. mode
   * 7 gives 20487, and mode 263 (0x107) also gives 20487 because only the low byte counts.
   */
  public void setMode(int mode) {
    int userMode;
    switch (mode) {
      case 0: {
        userMode = 20490;
        break;
      }
      case 1: {
        userMode = 20495;
        break;
      }
      case 2: {
        userMode = 20496;
        break;
      }
      case 3: {
        userMode = 20492;
        break;
      }
      case 4: {
        userMode = 20493;
        break;
      }

      case 5: {
        userMode = 20501;
        break;
      }
      case 8: {
        userMode = 20494;
        break;
      }
      case 10: {
        userMode = 20497;
        break;
      }
      case 9: {
        userMode = 20498;
        break;
      }
      case 13: {
        userMode = 20499;
        break;
      }
      case 21: {
        userMode = 20500;
        break;
      }
      default: {

        userMode = 20480 + (mode & 0xFF);
        break;
      }
    }

    sendSimpleCommand(userMode);

  }

  public void sendRawCommand(int command, int argv, int argc, byte[] data) {

    sendRaw(command, argv, argc, data);

  }

  /**
   * The album listener is never cleared, so every later 16658 reply reaches it until another call
   * replaces it.
   */
  public void requestAlbums(int timeOffset, int iIndex, BluzTypes.OnAlbumListener srcListener) {

    albumListener = srcListener;
    sendCommandWithParam(20754, timeOffset, iIndex);

  }

  public void requestLyrics(int timeOffset, int iIndex, BluzTypes.OnLyricListener srcListener) {

    lyricListener = srcListener;
    sendCommandWithParam(20756, timeOffset, iIndex);

  }

  /**
   * needAck travels as 1 or 0 in the second argument slot; a null entry sends no payload.
   */
  public void sendBytesCommand(int key, boolean needAck, BluzTypes.ModeEntry entry) {

    int ackFlag = needAck ? 1 : 0;
    sendRaw(21296, key, ackFlag, entry == null ? null : entry.toBytes());

  }

  public void sendMusicDetail(BluzTypes.MusicDetail musicDetail) {

    sendRaw(21298, 0, 0, musicDetail.toBytes());

  }

  /**
   * Code 21248 is shared by several setters that differ only in the first argument: 0 here, 1
   * volume, 2 setFlagE, 3 endpoint info and 4 control info.
   */
  public void sendSettingInfo(BluzTypes.SettingInfo settingInfo) {

    sendCommandWithData(21248, 0, settingInfo.toBytes());

  }

  public void sendBleCtrlInfo(BluzTypes.BleCtrlInfo bleCtrlInfo) {

    // Unlike the other 21248 senders, this passes 0 rather than Integer.MIN_VALUE as the second
    // argument.
    sendRaw(21248, 4, 0, bleCtrlInfo.toBytes());

  }


  public void sendBleEndpointInfo(BluzTypes.BleEndpointInfo bleEndpointInfo) {

    sendCommandWithData(21248, 3, bleEndpointInfo.toBytes());

  }

  /**
   * One-shot: the 16688 handler clears this listener after its single call, so each new query
   * needs a fresh registration; the music info, audio info, music list, song list and music detail
   * listeners behave the same way.
   */
  public void registerSupportModesListener(BluzTypes.OnSupportModesListener srcSupportModesListener) {

    supportModesListener = srcSupportModesListener;
    sendSimpleCommand(20784);

  }

  public void setCustomDataListener(BluzTypes.OnCustomDataListener srcCustomDataListener) {
    customDataListener = srcCustomDataListener;
  }

  /**
   * This listener stays set, and each 16642 answer while it is set overwrites featureCount, which
   * changes how later album replies are split into records.
   */
  public void registerFeatureListener(BluzTypes.OnCustomInfoListener srcFeatureListener) {

    featureListener = srcFeatureListener;
    Log.i("BluzClient", "send QUE_SUPPORT_FEATURE");
    sendSimpleCommand(20738);

  }

  /**
   * The lock pairs with the one in dealNonMainThread, where folder replies take and clear this
   * listener on the receiving thread rather than the handler thread.
   */
  public void registerMusicFolderListener(BluzTypes.OnMusicFolderListener srcMusicFolderListener) {

    synchronized (this) {
      musicFolderListener = srcMusicFolderListener;
    }
    sendSimpleCommand(20739);
  }


  public void registerAudioInfoListener(BluzTypes.OnAudioInfoListener srcAudioInfoListener) {

    audioInfoListener = srcAudioInfoListener;
    sendSimpleCommand(20753);
  }

  public void registerMusicInfoListener(BluzTypes.OnMusicInfoListener srcMusicInfoListener) {

    musicInfoListener = srcMusicInfoListener;
    sendSimpleCommand(20752);
  }

  public void registerMusicListListener(BluzTypes.OnMusicListListener srcMusicListListener) {

    musicListListener = srcMusicListListener;
    sendSimpleCommand(20768);

  }


  public void registerAlbumInfoListener(BluzTypes.OnAlbumInfoListener srcAlbumInfoListener) {
    albumInfoListener = srcAlbumInfoListener;
    sendSimpleCommand(20755);
  }


  public void registerSongListListener(BluzTypes.OnSongListListener srcSongListListener) {

    songListListener = srcSongListListener;
    sendSimpleCommand(20785);
  }

  public void registerMusicDetailListener(BluzTypes.OnMusicDetailListener srcMusicDetailListener) {

    musicDetailListener = srcMusicDetailListener;
    sendSimpleCommand(20787);
  }

  /**
   * The progress listener stays registered: every 16640 reply is parsed and delivered until the
   * listener is replaced.
   */
  public void registerProgressListener(BluzTypes.OnProgressListener srcProgressListener) {

    progressListener = srcProgressListener;
    sendSimpleCommand(20736);
  }

  public void setEnabled(boolean enabled) {

    commandSender.setEnabled(enabled);
  }

  /**
   * Bytes go to commandSender.write rather than send, so no command code or arguments accompany
   * them.
   */
  public void sendBytes(byte[] data) {

    commandSender.write(data);
  }

  public void requestStatusA() {

    sendSimpleCommand(17196);

  }

  public void setVolumeLevel(int level) {

    sendCommandWithParam(21248, 1, level);

  }

  public void requestStatusB() {

    sendSimpleCommand(17197);

  }

  public void setFlagC(int flag) {

    sendCommandWithParam(21250, 0, flag);

  }

  public void requestStatusD() {

    sendSimpleCommand(17187);

  }

  public void setFlagD(int flag) {

    sendCommandWithParam(21250, 1, flag);

  }

  public void requestStatusE() {

    sendSimpleCommand(17188);

  }

  public void setFlagE(int flag) {

    sendCommandWithParam(21248, 2, flag);

  }

  public void requestStatusF() {

    sendSimpleCommand(17191);

  }

  public void setFlagF(int flag) {

    sendCommand(21297, flag);

  }

  public void queryFeatures() {

    sendCommand(21249, 0);

  }

  public void setFlagG(int flag) {

    sendCommand(21281, flag);

  }

  /**
   * requestStatusG, requestStatusK and requestStatusN all send 17163, and requestStatusH and
   * requestStatusL both send 17164.
   */
  public void requestStatusG() {

    sendSimpleCommand(17163);
  }

  public void requestStatusH() {

    sendSimpleCommand(17164);
  }

  public void requestStatusI() {

    sendSimpleCommand(17165);

  }

  public void setFlagH(int bitMap) {

    sendCommand(21280, bitMap);

  }

  public void setFlagI(int value) {

    sendCommand(21265, value);

  }

  public void requestStatusJ() {

    sendSimpleCommand(17166);

  }

  public void setFlagJ(int value) {
    sendCommandWithParam(21264, 0, value);
  }

  public void requestStatusK() {
    sendSimpleCommand(17163);
  }


  /**
   * Fills the same one-shot folder listener as registerMusicFolderListener but queries with code
   * 20786 and -1 as the argument; both folder reply codes feed this listener.
   */
  public void registerMusicFolderListenerAndQuery(BluzTypes.OnMusicFolderListener srcMusicFolderListener) {
    synchronized (this) {
      musicFolderListener = srcMusicFolderListener;
    }
    sendCommand(20786, -1);
  }

  public void sendDataBytes(byte[] sendBytes) {
    sendCommandData(21266, sendBytes);
  }

  public void requestStatusL() {
    sendSimpleCommand(17164);
  }

  public void requestStatusM() {
    sendSimpleCommand(17176);
  }

  public void requestStatusN() {

    sendSimpleCommand(17163);
  }

  /**
   * These helpers differ only in which slots receive Integer.MIN_VALUE; sendRaw hands all four
   * values to the sender as given.
   */
  private void sendSimpleCommand(int cmd) {

    sendRaw(cmd, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
  }

  private void sendCommand(int cmd, int value) {

    sendRaw(cmd, value, Integer.MIN_VALUE, null);
  }

  private void sendCommandWithParam(int cmd, int argv, int argc) {

    sendRaw(cmd, argv, argc, null);
  }

  private void sendCommandWithData(int cmd, int value, byte[] data) {

    sendRaw(cmd, value, Integer.MIN_VALUE, data);
  }

  private void sendCommandData(int cmd, byte[] data) {

    sendRaw(cmd, Integer.MIN_VALUE, Integer.MIN_VALUE, data);
  }

  private void sendRaw(int cmd, int argv, int argc, byte[] data) {

    commandSender.send(cmd, argv, argc, data);
  }

  private Handler handler = null;

  /**
   * The no-argument Handler binds to the Looper of the thread running initHandler, which is the
   * constructor's thread, so all posted replies and their listener calls run there.
   */
  @SuppressLint("HandlerLeak")
  private void initHandler() {

    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {

        byte[] data = (byte[]) msg.obj;


        // Progress replies are left out of this log line.
        if (msg.what != 16640) {
          Log.v("BluzClient", "msg what:" + msg.what);
        }

        switch (msg.what) {
          case 16688: {
            if (supportModesListener != null) {

              ArrayList<BluzTypes.ModeEntry> modes = new ArrayList<BluzTypes.ModeEntry>();

              // Builds one ModeEntry per ModeEntry.size() bytes, starting at offset 0.
              for (int i = 0; i < data.length; i += BluzTypes.ModeEntry.size()) {

                modes.add(new BluzTypes.ModeEntry(data, i));

              }
              supportModesListener.onSupportModes(modes);

              supportModesListener = null;
            }
            break;
          }
          case 16640: {

            if (progressListener != null) {

              BluzTypes.MusicProgressInfo musicProgressInfo = null;
              BluzTypes.SpiProgressInfo spiProgressInfo = null;
              BluzTypes.ExtraProgressInfo extraProgressInfo = null;
              BluzTypes.BtTrackInfo btTrackInfo = null;
              BluzTypes.BtAudioProgressInfo btAudioProgressInfo = null;

              // The header is always read at offset 0, and the payload is read only if bytes
              // remain past it, so a header-only reply reaches onProgress with all five detail
              // objects null. Otherwise exactly one is set: type 13 or 21 yields btTrackInfo, and
              // an unlisted type such as 1 yields musicProgressInfo.
              BluzTypes.ProgressHeader header = new BluzTypes.ProgressHeader(data, 0);

              if (data.length > BluzTypes.ProgressHeader.size()) {


                int realDataOffset = 0 + BluzTypes.ProgressHeader.size();
                // the header's type byte selects how the rest is read
                switch (header.type) {
                  case 3: {
                    spiProgressInfo = new BluzTypes.SpiProgressInfo(data, realDataOffset);
                    break;
                  }
                  case 4: {
                    extraProgressInfo = new BluzTypes.ExtraProgressInfo(data, realDataOffset);
                    break;
                  }
                  case 5: {
                    btAudioProgressInfo = new BluzTypes.BtAudioProgressInfo(data, realDataOffset);
                    break;
                  }
                  case 13:
                  case 21: {
                    btTrackInfo = new BluzTypes.BtTrackInfo(data, realDataOffset);
                    break;
                  }
                  default: {
                    musicProgressInfo = new BluzTypes.MusicProgressInfo(data, realDataOffset);
                  }
                }

              }

              progressListener.onProgress(header, musicProgressInfo, extraProgressInfo, spiProgressInfo, btTrackInfo,
                  btAudioProgressInfo);

            }

            break;
          }
          case 16656: {

            if (musicInfoListener != null) {

              BluzTypes.MusicInfo musicInfo = new BluzTypes.MusicInfo(data, 0);
              musicInfoListener.onMusicInfo(musicInfo);
              musicInfoListener = null;
            }
            break;
          }
          case 16657: {

            if (audioInfoListener != null) {

              // Audio info is passed on unparsed, as arg1 plus the raw bytes.
              audioInfoListener.onAudioInfo(msg.arg1, data);
              audioInfoListener = null;
            }
            break;
          }
          case 16659: {

            if (albumInfoListener != null) {

              // Unlike most query listeners, this one is not cleared after the call.
              BluzTypes.AlbumInfo albumInfo = new BluzTypes.AlbumInfo(msg.arg1, data);
              albumInfoListener.onAlbumInfo(albumInfo);
            }
            break;
          }
          case 16660: {

            if (lyricListener != null) {

              ArrayList<BluzTypes.LyricEntry> lyrics = new ArrayList<BluzTypes.LyricEntry>();

              int recordSize = BluzTypes.LyricEntry.size();

              // The lyric count comes in arg2, whereas the album and song replies carry theirs in
              // arg1; boundedCount caps it at the whole records actually present.
              int lyricCount = boundedCount(msg.arg2, data, recordSize);
              for (int i = 0; i < lyricCount; i++) {
                lyrics.add(new BluzTypes.LyricEntry(data, i * recordSize));
              }

              lyricListener.onLyrics(lyrics);
            }

            break;
          }

          case 16658: {

            if (albumListener != null) {

              ArrayList<BluzTypes.AlbumEntry> albums = new ArrayList<BluzTypes.AlbumEntry>();
              // The field is copied once so that the record size and every entry use the same
              // count, even if a feature answer rewrites the field on the receiving thread
              // meanwhile.
              int featureCount = BluzClient.this.featureCount;

              int recordSize = BluzTypes.AlbumEntry.size(featureCount);

              int albumCount = boundedCount(msg.arg1, data, recordSize);
              for (int i = 0; i < albumCount; i++) {
                albums.add(new BluzTypes.AlbumEntry(data, i * recordSize, featureCount));
              }

              albumListener.onAlbums(albums);
            }

            break;
          }
          case 16672: {

            if (musicListListener != null) {

              ArrayList<BluzTypes.MusicListEntry> musicLists = new ArrayList<BluzTypes.MusicListEntry>();

              int recordSize = BluzTypes.MusicListEntry.size();

              // A trailing partial record is dropped: with 50 bytes and a 16-byte record,
              // fixedLength is 48 and three entries are built.
              int fixedLength = data.length - (data.length % recordSize);
              for (int i = 0; i < fixedLength; i += recordSize) {
                musicLists.add(new BluzTypes.MusicListEntry(data, i));
              }

              musicListListener.onMusicList(musicLists);

              musicListListener = null;
            }
            break;
          }
          case 16689: {

            if (songListListener != null) {

              ArrayList<BluzTypes.SongEntry> songs = new ArrayList<BluzTypes.SongEntry>();

              int recordSize = BluzTypes.SongEntry.size();

              // The song count comes in arg1, capped by the payload so that no entry starts past
              // the data.
              int songCount = boundedCount(msg.arg1, data, recordSize);
              for (int i = 0; i < songCount; i++) {
                songs.add(new BluzTypes.SongEntry(data, i * recordSize));
              }

              songListListener.onSongList(songs);
              songListListener = null;
            }

            break;
          }
          case 16691: {

            if (musicDetailListener != null) {

              musicDetailListener.onMusicDetail(new BluzTypes.MusicDetail(data, 0));
              musicDetailListener = null;
            }

            break;
          }

          // Unhandled codes reach both custom listeners when both are set: one gets the raw
          // fields, the other a CustomData built from the same four values.
          default: {
            if (customInfoListener != null) {
              //custom return
              Log.i("BluzClient", "OnCustomInfoListener");
              customInfoListener.onInfo(msg.what, msg.arg1, msg.arg2, (byte[]) msg.obj);
            }
            if (customDataListener != null) {
              Log.v("BluzClient", "handle custom data" + msg.what);
              customDataListener.onCustomData(CustomData.Factory.create(msg.what, msg.arg1, msg.arg2, (byte[]) msg.obj));
            }

            break;
          }
        }

      }
    };

  }

  public void setCustomInfoListener(BluzTypes.OnCustomInfoListener srcCustomInfoListener) {

    customInfoListener = srcCustomInfoListener;

  }

  /**
   * Caps a reported record count at the number of records the payload holds. A non-positive count
   * or null data gives 0, and a non-positive record size returns the count as is. Otherwise count
   * 10 with 100 bytes of 16-byte records gives min(10, 6) = 6.
   */
  private static int boundedCount(int count, byte[] data, int recordSize) {
    if (count <= 0 || data == null) {
      return 0;
    }
    if (recordSize <= 0) {
      return count;
    }
    return Math.min(count, data.length / recordSize);
  }

  // feature and folder answers are handled on the calling thread, all others go through the handler
  private boolean isMainThreadCommand(int command) {
    // A true result means the reply is posted to the handler; false means onReceive processes it
    // directly.
    if (command == 16643 ||
      command == 16690 ||
      command == 16642) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void onReceive(int what, int argv, int argc, byte[] data) {

    if (isMainThreadCommand(what)) {
      if (handler != null) {
        // argv and argc become arg1 and arg2, and data becomes obj, which is how handleMessage
        // reads them back.
        Message msg = handler.obtainMessage(what, argv, argc, data);
        handler.sendMessage(msg);
      } else {
        Log.w("BluzClient", "Handler not ready yet");
      }
    } else {
      Log.i("BluzClient", "notify dealNonMainThread");
      dealNonMainThread(what, argv, argc, data);
    }
  }

  /**
   * Runs on whatever thread invoked onReceive, so the feature and folder listeners are called off
   * the handler thread.
   */
  private void dealNonMainThread(int what, int argv, int argc, byte[] data) {
    switch (what) {
      case 16642: {

        Log.i("BluzClient", "Ans_SUPPORT_FEATURE :" + argv);

        // featureCount changes only while a feature listener is set; without one, the answer is
        // only logged.
        if (featureListener != null) {

          featureCount = argv;

          featureListener.onInfo(what, argv, argc, data);
        }

        break;
      }
      case 16643:
      case 16690: {

        Log.i("BluzClient", "ANS_MUSIC_FOLDER :" + argv);

        // Both folder replies feed the same one-shot listener. The first one takes it and clears
        // it before the callback, so a listener registered meanwhile waits for its own reply.
        BluzTypes.OnMusicFolderListener listener;
        synchronized (this) {
          listener = musicFolderListener;
          musicFolderListener = null;
        }
        if (listener != null) {

          ArrayList<BluzTypes.MusicFolder> folders = new ArrayList<BluzTypes.MusicFolder>();

          int recordSize = BluzTypes.MusicFolder.size();

          // argv is the folder count here, capped at the whole MusicFolder records the payload
          // holds.
          int folderCount = boundedCount(argv, data, recordSize);
          for (int i = 0; i < folderCount; i++) {


            folders.add(new BluzTypes.MusicFolder(data, i * recordSize));
          }

          listener.onMusicFolders(folders);
        }


        break;
      }
      default: {
        Log.w("BluzClient", "invalid command in non main thread:" + what);
        break;
      }
    }
  }


}
