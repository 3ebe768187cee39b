/*
 * Draws a tab indicator under a RadioGroup: a short rounded line of fixed length, centred under a
 * child slot. The slot index can be fractional, so the line slides between tabs. onMeasure splits
 * the width equally among the children, which fixes the slot width, the line's left offset and its
 * y. onCheckedChanged moves the line and redraws, and setCheckedStyle recolours and bolds the text
 * of the chosen button.
 */
package com.raltatro.cuterun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.util.ScreenUtil;

/**
 * 商城顶部导航动画的线条
 */

public class StoreTitleLayout extends RadioGroup{
    /**
     * Colour resource IDs, resolved when used: index 0 for the checked button, 1 for the others.
     */
    private int[] colors={R.color.white,R.color.white_50};//选中和未选中的文字颜色

    private float redLineStartX;//线条开始位置
    private float dis;//线条的长度
    private float position;//当前x位置偏移量的下标
    private float stlDis;//每个item的宽
    private float paintHeight;//paint的高度
    private float width;//view的宽度
    private float height;

    private float drawHeight;//绘制的高度

    private int lineColor;


    public StoreTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        dis=24* ScreenUtil.getScreenScale(getContext());
        position=0;
        paintHeight=12;
        drawHeight=0;
        lineColor=R.color.white;
    }


    /**
     * Every child is cast to RadioButton.
     */
    public void setCheckedStyle(int checkIndex){
        for (int i=0;i<getChildCount();i++){
            RadioButton rb=(RadioButton)getChildAt(i);
            if (checkIndex==i){
                rb.setTextColor(ContextCompat.getColor(getContext(),colors[0]));
                TextPaint paint=rb.getPaint();
                paint.setFakeBoldText(true);
            }else{
                rb.setTextColor(ContextCompat.getColor(getContext(),colors[1]));
                TextPaint paint=rb.getPaint();
                paint.setFakeBoldText(false);
            }
        }
    }

    public void setColors(int lineColor, int[] colors) {
        this.lineColor=lineColor;
        this.colors = colors;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(paintHeight);

        paint.setColor(ContextCompat.getColor(getContext(),lineColor));
        float startX=redLineStartX+position*stlDis;
        float endX=startX+dis;
        canvas.drawLine(startX,drawHeight,endX,drawHeight,paint);
        canvas.restore();

    }

    /**
     * position plus positionOffset picks the slot, so an offset of 0.5 puts the line halfway
     * between two tabs.
     */
    public void onCheckedChanged(int position, float positionOffset){
        this.position=position+positionOffset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        height=View.MeasureSpec.getSize(heightMeasureSpec);
        stlDis=width/getChildCount();
        redLineStartX=stlDis-dis;
        redLineStartX=redLineStartX/2;
        // Placing the stroke's centre half its width above the bottom keeps the 12-pixel line
        // inside the view.
        drawHeight=height-paintHeight/2;
    }
}
