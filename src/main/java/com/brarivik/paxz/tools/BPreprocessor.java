package com.brarivik.paxz.tools;

/**
 * 单导心电采集包预处理：把波形包的 ADC 字节换算成毫伏。
 */
public class BPreprocessor {

    /** 8 位 ADC 的零点 */
    public static final int ADC_ZERO = 128;
    /** 每个 ADC 单位对应的毫伏数（±128 对应 ±2.56mV） */
    public static final double MV_PER_ADC = 0.02;

    /**
     * @param packet 类型字节 + 采样字节（每字节一个无符号采样）
     * @return 各采样点的毫伏值
     */
    public static double[] obtainMvArrByAdc(byte[] packet) {
        double[] mv = new double[Math.max(0, packet.length - 1)];
        for (int i = 1; i < packet.length; i++) {
            mv[i - 1] = ((packet[i] & 0xFF) - ADC_ZERO) * MV_PER_ADC;
        }
        return mv;
    }
}
