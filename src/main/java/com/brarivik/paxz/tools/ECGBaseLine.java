/*
 * Shares one static ring buffer and running sum across all callers, with no way to reset them, so
 * two separate recordings fed in turn run together.
 */
package com.brarivik.paxz.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 去除心电基线漂移：输出 = 窗口中心的采样 - 窗口内的均值（1 秒的滑动均值，256Hz）。
 * 采样在各次调用之间连续，输出比输入晚半个窗口。
 */
public class ECGBaseLine {

    /** 窗口长度（奇数，257 点 ≈ 1 秒） */
    public static final int WINDOW = 257;

    private static final double[] ring = new double[WINDOW];
    private static int count = 0;
    private static double sum = 0;

    /**
     * @param mv 新的毫伏采样
     * @return 去基线后的采样；窗口尚未填满、还给不出任何点时返回 null
     */
    public static synchronized List<Double> operatorNew(double[] mv) {
        List<Double> out = new ArrayList<>();
        for (double v : mv) {
            int pos = count % WINDOW;
            // Keeps the running sum current by adding the new sample and dropping the one it
            // overwrites, which is 0 until the ring has wrapped once.
            sum += v - ring[pos];
            ring[pos] = v;
            count++;
            if (count >= WINDOW) {
                // 窗口中心：最新点之前 WINDOW/2 个点
                double center = ring[(count - 1 - WINDOW / 2) % WINDOW];
                out.add(center - sum / WINDOW);
            }
        }
        return out.isEmpty() ? null : out;
    }
}
