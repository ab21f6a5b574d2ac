package com.brarivik.paxz.tools;

/**
 * Input checks.
 */
public class ToolsDataValidate {

    /** True when the string holds something besides white space. */
    public static boolean isValidStr(String str) {
        return str != null && str.trim().length() > 0;
    }
}
