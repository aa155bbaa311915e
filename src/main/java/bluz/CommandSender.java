package bluz;

import android.util.Log;

import com.actions.ibluz.factory.IBluzIO;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Frames each command as cmd (2 bytes), argv (4), argc (4), data length (4) and the data, big
 * endian, over an IBluzIO. Its thread reads the frames coming back and hands them to the callback
 * (data is never null). While disabled nothing is sent or delivered.
 */
public class CommandSender extends Thread implements CommandChannel {

  private static final int HEADER_SIZE = 14;

  private final IBluzIO io;
  private volatile Callback callback;
  private volatile boolean enabled = true;

  public CommandSender(IBluzIO io) {
    super("CommandSender");
    this.io = io;
    setDaemon(true);
  }

  @Override
  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public void send(int cmd, int argv, int argc, byte[] data) {
    int length = data == null ? 0 : data.length;
    ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + length);
    frame.putShort((short) cmd).putInt(argv).putInt(argc).putInt(length);
    if (length > 0) {
      frame.put(data);
    }
    write(frame.array());
  }

  /**
   * Writes bytes as they are, so they must already be whole frames.
   */
  @Override
  public void write(byte[] bytes) {
    if (!enabled) {
      return;
    }
    try {
      synchronized (io) {
        io.write(bytes);
      }
    } catch (IOException e) {
      Log.w("CommandSender", "write failed: " + e.getMessage());
    }
  }

  @Override
  public void run() {
    byte[] header = new byte[HEADER_SIZE];
    try {
      while (readFully(header)) {
        ByteBuffer b = ByteBuffer.wrap(header);
        int what = b.getShort() & 0xFFFF;
        int argv = b.getInt();
        int argc = b.getInt();
        byte[] data = new byte[b.getInt()];
        if (!readFully(data)) {
          break;
        }
        Callback c = callback;
        if (enabled && c != null) {
          c.onReceive(what, argv, argc, data);
        }
      }
    } catch (IOException e) {
      Log.w("CommandSender", "read failed: " + e.getMessage());
    }
  }

  private boolean readFully(byte[] buffer) throws IOException {
    int offset = 0;
    while (offset < buffer.length) {
      int n = io.read(buffer, offset, buffer.length - offset);
      if (n < 0) {
        return false;
      }
      offset += n;
    }
    return true;
  }
}
