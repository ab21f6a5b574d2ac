package com.brarivik.paxz.bluetooth;

/** Byte and signal helpers for the Bluetooth data. */
public class BluetoothTools {

    /** a followed by b in a new array; a may be null. */
    public static byte[] combineByte(byte[] a, byte[] b) {
        if (a == null) {
            a = new byte[0];
        }
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
