/*
 * An ImageView drawn through a circular clip, centred in the view, whose diameter equals the
 * shorter side.
 */
package com.raltatro.cuterun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class Circle extends ImageView {
    private Path path = new Path();

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        // Rebuilt on every size change so the clip matches the current bounds; a 200x100 view
        // clips to a circle of radius 50 centred at (100, 50).
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //裁剪成圆形再绘制
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        // restore removes the clip, so later drawing on this canvas is no longer limited to the
        // circle.
        canvas.restore();
    }
}
