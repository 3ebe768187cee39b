/*
 * Reads the screen width in pixels and the display density from the context's resources.
 */
package com.raltatro.cuterun.util;

import android.content.Context;

/**
 * 屏幕工具类
 */
public class ScreenUtil {

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕密度(取整) dp*scale=px
     */
    public static int getScreenScale(Context context) {
        // Rounded to an int: a density of 2.625 becomes 3, and 1.5 becomes 2.
        return Math.round(context.getResources().getDisplayMetrics().density);
    }
}
