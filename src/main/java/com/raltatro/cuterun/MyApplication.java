/*
 * Keeps the process-wide application object and context in static fields, both set in onCreate,
 * which also starts the Bmob SDK. Code that reads these fields must run after the application has
 * been created.
 */
package com.raltatro.cuterun;

import android.app.Application;
import android.content.Context;

import cn.bmob.v3.Bmob;

public class MyApplication extends Application {
    /**
     * Bmob 应用密钥(替身SDK，无真实密钥)
     */
    private static final String BMOB_APP_KEY = "cuterun";
    public static Context applicationContext;
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = this;
        //初始化Bmob
        Bmob.initialize(this, BMOB_APP_KEY);
    }
}
