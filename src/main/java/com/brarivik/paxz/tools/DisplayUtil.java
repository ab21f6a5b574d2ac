/*
 * Converts dp to pixels by screen density, adding 0.5 before truncating to round; for example,
 * 10dp at density 2.75 gives 28.
 */
package com.brarivik.paxz.tools;

import android.content.Context;

/**
 * Unit conversions for the screen.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
