/*
 * Scales, rotates, crops and downloads bitmaps. The resource-based resizers decode the resource,
 * then compute a factor that makes the chosen side equal to dp times the rounded screen density.
 * They pass that factor to scale, which applies scaling and then rotation in one filtered
 * createBitmap call. The screenshot helper draws the window's decor view and drops the rows above
 * the visible frame.
 */
package com.raltatro.cuterun.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

/**
 * 图片工具类 每次都返回新的Bitmap
 */
public class BitmapUtil {

    /**
     * 截屏 去掉状态栏
     */
    public static Bitmap shotActivityNoBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // frame.top is where the visible area begins, so a 1920-row capture with a 72-pixel status
        // bar becomes 1848 rows starting at row 72.
        return Bitmap.createBitmap(bitmap, 0, frame.top, bitmap.getWidth(), bitmap.getHeight() - frame.top);
    }

    /**
     * 下载网络图片 失败返回null 需在子线程调用
     */
    public static Bitmap decodeUriAsBitmapFromNet(String url) {
        // try-with-resources closes the stream in every case. Any exception goes to ExceptionUtil
        // and gives null, and decodeStream itself can also return null.
        try (InputStream is = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
            return null;
        }
    }

    /**
     * 按高度缩放到dp 宽度等比
     */
    public static Bitmap resizeBitmap(Context context, int resId, int dp) {
        return rotateBitmap(context, resId, dp, 0);
    }

    public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int dp) {
        // Example: at density 3, with dp 40 and a bitmap 60 px high, the scale is 120/60 = 2.
        return scale(bitmap, dp * ScreenUtil.getScreenScale(context) / (float) bitmap.getHeight(), 0);
    }

    /**
     * 按高度缩放后旋转
     */
    public static Bitmap rotateBitmap(Context context, int resId, int dp, float degrees) {
        Bitmap bitmap = decode(context, resId);
        // Rotation comes after scaling, and createBitmap sizes the result to fit the rotated
        // bounds.
        return scale(bitmap, dp * ScreenUtil.getScreenScale(context) / (float) bitmap.getHeight(), degrees);
    }

    /**
     * 台阶图标 高24dp
     */
    public static Bitmap resizeBitmap2(Context context, int resId) {
        return resizeBitmap(context, resId, 24);
    }

    /**
     * 按钮 按高度缩放
     */
    public static Bitmap resizeBitmap3(Context context, int resId, int dp) {
        return resizeBitmap(context, resId, dp);
    }

    public static Bitmap resizeBitmapScale(Bitmap bitmap, float scale) {
        return scale(bitmap, scale, 0);
    }

    /**
     * 按宽度缩放到dp 高度等比
     */
    public static Bitmap resizeBitmapX(Context context, int resId, int dp) {
        Bitmap bitmap = decode(context, resId);
        // Example: at density 2, with dp 50 and a bitmap 200 px wide, the scale is 100/200 = 0.5.
        return scale(bitmap, dp * ScreenUtil.getScreenScale(context) / (float) bitmap.getWidth(), 0);
    }

    private static Bitmap decode(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * A degrees value of 0 leaves only the scaling; filtering is on for smoother output.
     */
    private static Bitmap scale(Bitmap bitmap, float scale, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
