package bluz;

/**
 * A two-way command link: each command is (cmd, argv, argc, data).
 */
public interface CommandChannel {

  void send(int cmd, int argv, int argc, byte[] data);

  void write(byte[] bytes);

  void setEnabled(boolean enabled);

  void setCallback(Callback callback);

  interface Callback {
    void onReceive(int what, int argv, int argc, byte[] data);
  }
}
