/*
 * Concatenates byte arrays and band-passes ECG samples through two static second-order sections,
 * the high-pass feeding the low-pass, each designed in the Biquad constructor for FS. The
 * sections' delay state is shared by every caller for the life of the process, and
 * obtainFilterXdtDataBandPass is synchronized so concurrent calls cannot interleave updates to it.
 */
package com.brarivik.paxz.bluetooth;

import java.util.List;

/** Byte and signal helpers for the Bluetooth data. */
public class BluetoothTools {

    /** 256Hz 采样率；带通 0.5Hz~40Hz */
    private static final double FS = 256;

    /**
     * Static, so the z1 and z2 state carries over between calls, and nothing here ever resets it.
     */
    private static final Biquad highPass = new Biquad(0.5, true);
    private static final Biquad lowPass = new Biquad(40, false);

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

    /**
     * 256Hz 心电带通滤波（0.5Hz~40Hz）：二阶巴特沃斯高通与二阶巴特沃斯低通级联（双线性变换的 biquad），
     * 返回等长数组；滤波状态在各次调用间保留，使连续的数据包连成一条信号。
     */
    public static synchronized double[] obtainFilterXdtDataBandPass(List<Double> list) {
        double[] out = new double[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = lowPass.step(highPass.step(list.get(i)));
        }
        return out;
    }

    /** 直接 II 型转置结构的二阶节，Q = 1/√2 */
    private static class Biquad {
        private final double b0, b1, b2, a1, a2;
        private double z1, z2;

        Biquad(double fc, boolean high) {
            double w0 = 2 * Math.PI * fc / FS;
            // This is sin(w0)/(2Q), since 2/√2 = √2 = 2Q; for example, fc 40 gives w0 ≈ 0.982 and
            // alpha ≈ 0.588.
            double alpha = Math.sin(w0) / (2 / Math.sqrt(2));
            double cos = Math.cos(w0);
            double a0 = 1 + alpha;
            double k = high ? (1 + cos) / 2 : (1 - cos) / 2;
            b0 = k / a0;
            b1 = (high ? -2 * k : 2 * k) / a0;
            b2 = k / a0;
            a1 = -2 * cos / a0;
            a2 = (1 - alpha) / a0;
        }

        double step(double x) {
            double y = b0 * x + z1;
            z1 = b1 * x - a1 * y + z2;
            z2 = b2 * x - a2 * y;
            return y;
        }
    }
}
