package com.brarivik.paxz.tools;

import java.util.List;

/**
 * 256Hz 心电带通滤波（0.5Hz~40Hz）：二阶巴特沃斯高通与二阶巴特沃斯低通级联（双线性变换的 biquad），
 * 滤波器状态在各次调用之间保留，使连续的数据包连成一条信号。
 */
public class EcgBandPass {

    public static final double FS = 256;
    public static final double LOW_CUT = 0.5;
    public static final double HIGH_CUT = 40;

    private static final Biquad highPass = new Biquad(LOW_CUT, true);
    private static final Biquad lowPass = new Biquad(HIGH_CUT, false);

    public static synchronized double[] filter(List<Double> list) {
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
