/*
 * Draws a row of outlined white circles and one red filled circle that marks the current page.
 * onSizeChanged sets where the row starts so that it is centred. change moves the filled circle
 * along the row for a position plus a fractional offset and redraws.
 */
package com.raltatro.cuterun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 *  主页  的 引导界面 的 上面的 指示 的 小圆点
 *
 */

public class GuideCircleView extends View  {
	

	private int circleNum = 3;
	private int distance = 6;
	private int radius = 12;
	
	public GuideCircleView(Context context) {
		super(context);
	}


	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float strokeStartPos;
	private float fillStartPos;
	private int height;


	public GuideCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 控件大小改变了
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一个圆的位置
		int dis = distance*(circleNum-1)/ 2;
		// With distance 6, dis is 3 * (circleNum - 1), so the first centre sits 4 * (circleNum -
		// 1) * radius left of w / 2, which is half the row's span. Three circles of radius 12 on
		// width 1080 give centres at 444, 540 and 636.
		fillStartPos = strokeStartPos= (w / 2) - (circleNum - 1 + dis) * radius;
		height = h;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);

		for (int i = 0; i < circleNum; i++) {
			// With the defaults, centres are (distance + 2) * radius = 96 px apart.
			int strokeDistance = (distance+2) * i * radius;
			canvas.drawCircle(strokeStartPos + strokeDistance, height / 2, radius, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);

		canvas.drawCircle(fillStartPos, height / 2, radius, paint);
	}


	public void change(int position, float offset) {
		// Example: position 1 and offset 0.5 put the filled circle at 444 + 1.5 * 96 = 588,
		// halfway between the second and third outlines.
		fillStartPos = strokeStartPos + ((position + offset) * (distance+2) * radius);
		invalidate();
	}



	public int getCircleNum() {
		return circleNum;
	}

	public void setCircleNum(int circleNum) {
		// Positions are recomputed only in onSizeChanged and nothing is redrawn here, so this must
		// be set before layout.
		this.circleNum = circleNum;
	}


	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

}
