/*
 * Writes debug and error messages under one tag; String.valueOf makes a null message log as the
 * text "null".
 */
package com.brarivik.paxz.tools;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class LogUtil {

    private static final String TAG = "paxz";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
