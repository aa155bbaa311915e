/*
 * Holds one reply's command code, two arguments and payload as public final fields. Because the
 * constructor is private, it is built only through Factory.create, and the payload array is stored
 * as given.
 */
package bluz;

/**
 * A reply that BluzClient has no typed listener for.
 */
public class CustomData {

  public final int what;
  public final int arg1;
  public final int arg2;
  public final byte[] data;

  private CustomData(int what, int arg1, int arg2, byte[] data) {
    this.what = what;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.data = data;
  }

  public static class Factory {
    public static CustomData create(int what, int arg1, int arg2, byte[] data) {
      return new CustomData(what, arg1, arg2, data);
    }
  }
}
