package com.brarivik.paxz.bluetooth;

import com.brarivik.paxz.tools.EcgBandPass;

import java.util.List;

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

    /** 256Hz 心电带通滤波（0.5Hz~40Hz），返回等长数组；滤波状态在各次调用间保留 */
    public static double[] obtainFilterXdtDataBandPass(List<Double> list) {
        return EcgBandPass.filter(list);
    }
}
