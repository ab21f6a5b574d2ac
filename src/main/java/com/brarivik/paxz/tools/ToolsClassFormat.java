/*
 * Rounds half up using the exact binary value of the double, so 2.675 to two digits gives 2.67
 * rather than 2.68.
 */
package com.brarivik.paxz.tools;

import java.math.BigDecimal;

public class ToolsClassFormat {

    /** 四舍五入保留 digits 位小数 */
    public static float getNearFloat(int digits, double value) {
        return new BigDecimal(value).setScale(digits, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
