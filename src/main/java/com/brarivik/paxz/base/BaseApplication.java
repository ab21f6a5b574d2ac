/*
 * Keeps the running Application in a static field for BaseActivity and BaseFragment. obtainUser
 * loads the signed-in user's JSON from FILE_NAME_USER / KEY_USER and parses it with fastjson.
 */
package com.brarivik.paxz.base;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.brarivik.paxz.model.ModelUser;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.tools.ToolsDataValidate;

/**
 * The application; keeps the signed-in user as JSON under FILE_NAME_USER / KEY_USER.
 */
public class BaseApplication extends Application {

    public static final String FILE_NAME_USER = "FILE_NAME_USER";
    public static final String KEY_USER = "KEY_USER";

    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in Application.onCreate, which runs before any activity, so activities and fragments
        // can rely on it.
        instance = this;
    }

    public ModelUser obtainUser() {
        String json = ToolsContext.obtainStringValueByKey(this, FILE_NAME_USER, KEY_USER);
        if (!ToolsDataValidate.isValidStr(json)) {
            return null;
        }
        try {
            // A parse failure returns null instead of throwing, so a corrupt stored value behaves
            // as if no user were stored.
            return JSON.parseObject(json, ModelUser.class);
        } catch (Exception e) {
            return null;
        }
    }
}
