/*
 * Stores strings in the app's private "cuterun" preferences file: each instance opens that file
 * from the application context, reads with an empty-string default and writes without waiting for
 * disk.
 */
package com.raltatro.cuterun.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltatro.cuterun.MyApplication;

/**
 * 本地存储
 */
public class SharePreferencesUtil {
    private SharedPreferences sp;

    public SharePreferencesUtil() {
        // MyApplication.applicationContext must already be set here, or construction fails.
        sp = MyApplication.applicationContext.getSharedPreferences("cuterun", Context.MODE_PRIVATE);
    }

    /**
     * 没有时返回""
     */
    public String getData(String key) {
        return sp.getString(key, "");
    }

    public void saveData(String key, String value) {
        // apply() commits in memory at once and writes to disk in the background, so an immediate
        // getData already sees the value.
        sp.edit().putString(key, value).apply();
    }
}
