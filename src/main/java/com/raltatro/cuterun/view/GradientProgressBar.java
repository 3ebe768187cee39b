/*
 * Draws a pill-shaped bar. A translucent white track spans the full width, and when progress is
 * above zero, a yellow-to-orange gradient fill covers progress/200 of the width.
 */
package com.raltatro.cuterun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 经验值渐变进度条 每级200经验
 */
public class GradientProgressBar extends View {
    private static final int MAX = 200;
    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();

    public GradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 当前等级内的经验 0..199
     */
    public void setProgressValue(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height gives fully rounded ends.
        float r = getHeight() / 2f;
        //底色
        paint.setShader(null);
        paint.setColor(0x33FFFFFF);
        rectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, r, r, paint);
        if (progress > 0) {
            //渐变进度
            rectF.right = getWidth() * Math.min(progress, MAX) / (float) MAX;
            // The gradient spans only the filled part, so both end colours show at any progress.
            paint.setShader(new LinearGradient(0, 0, rectF.right, 0, 0xFFFFE259, 0xFFFF8A3D, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rectF, r, r, paint);
        }
    }
}
