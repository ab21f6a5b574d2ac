package com.brarivik.paxz.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen, status bar and SharedPreferences helpers.
 */
public class ToolsContext {

    /** Sets the status bar colour; with layoutUnder the content is drawn beneath the bar. */
    public static void changeStatusBarBg(Activity activity, int color, boolean layoutUnder) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (layoutUnder) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        return DisplayUtil.dip2px(context, dpValue);
    }

    public static DisplayMetrics getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm.setTo(context.getResources().getDisplayMetrics());
        return dm;
    }

    public static int obtainScreenWidth(Context context) {
        return getScreenSize(context).widthPixels;
    }

    /** The value stored under key in the SharedPreferences file, or "". */
    public static String obtainStringValueByKey(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveKeyAndValue(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Stores the list as JSON. */
    public static <T> void setDataList(Context context, String fileName, String key, List<T> list) {
        saveKeyAndValue(context, fileName, key, JSON.toJSONString(list));
    }

    /** Reads a list stored by setDataList; an empty list when nothing is stored. */
    public static <T> List<T> getDataList(Context context, String fileName, String key, Class<T> clazz) {
        String json = obtainStringValueByKey(context, fileName, key);
        List<T> list = ToolsDataValidate.isValidStr(json) ? JSON.parseArray(json, clazz) : null;
        return list == null ? new ArrayList<T>() : list;
    }
}
