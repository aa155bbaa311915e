/*
 * Converts a byte to its unsigned value or two-digit uppercase hex: -1 gives 255 and "FF".
 */
package com.zenvaria.lib.bluetooth.commands;

public final class ByteUtils {

    private ByteUtils() {
    }

    public static String toHexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }
}
