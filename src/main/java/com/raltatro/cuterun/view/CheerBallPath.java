/*
 * Moves one ball sideways, one step per runOnce call, and marks it finished by clearing isRun. The
 * owner sets it up with setTotalWidth, setBottom and setOut before the first step. After
 * setOut(false) the ball starts at totalWidth and moves left; otherwise it starts near 0 and moves
 * right. Only drawX changes as it runs; drawY, the interpolator and the other fields are only
 * stored and returned.
 */
package com.raltatro.cuterun.view;

import android.view.animation.LinearInterpolator;

import com.raltatro.cuterun.MyApplication;
import com.raltatro.cuterun.util.ScreenUtil;

public class CheerBallPath {

    /**
     * 插值器
     */
    private LinearInterpolator interpolator = new LinearInterpolator();

    /**
     * 绘图的X方向位移
     */
    private int drawX = 0;
    /**
     * 绘图的Y方向位移
     */
    private int drawY = 0;

    private boolean isScale = true;
    private int totalHeight,totalWidth;
    /**
     * 帧数
     */
    private int numFram;

    /**
     * 每帧X轴的位移
     */
    private int vX = 36;

    /**
     * 是否往上
     */
    private boolean isBottom = true;

    /**
     * 是否移动出去了
     */
    private boolean isOut = true;
    /**
     * 离开边缘多少开始消失
     */
    private int dismiss = 80;
    private boolean isRun = true;

    /**
     * The end test checks the position before this step, and the step still happens after isRun
     * turns false. Example: moving right from drawX 60 with vX 36 and totalWidth 540, the call
     * that sees 564 clears isRun and moves the ball to 600.
     */
    public void runOnce(){
        if (!isOut){
            // A leftward ball ends once it is within dismiss times the screen scale of the left
            // edge, so a larger dismiss ends it sooner.
            if (drawX<dismiss*ScreenUtil.getScreenScale(MyApplication.applicationContext)){
                isRun = false;
            }
            drawX-=vX;
        }else {
            if (drawX>totalWidth){
                isRun = false;
            }
            drawX+=vX;
        }

    }

    public LinearInterpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(LinearInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public int getDrawX() {
        return drawX;
    }

    public void setDrawX(int drawX) {
        this.drawX = drawX;
    }

    public int getDrawY() {
        return drawY;
    }

    public void setDrawY(int drawY) {
        this.drawY = drawY;
    }

    public boolean isScale() {
        return isScale;
    }

    public void setScale(boolean scale) {
        isScale = scale;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public void setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }

    public int getNumFram() {
        return numFram;
    }

    public void setNumFram(int numFram) {
        this.numFram = numFram;
    }

    public int getvX() {
        return vX;
    }

    public void setvX(int vX) {
        this.vX = vX;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }


    public int getTotalWidth() {
        return totalWidth;
    }

    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    public boolean isBottom() {
        return isBottom;
    }

    public void setBottom(boolean bottom) {
        isBottom = bottom;
        // Moves the start 60 px to the right. If setOut(false) follows, it replaces drawX and this
        // shift is lost.
        drawX += 60;
    }

    public boolean isOut() {
        return isOut;
    }

    public void setOut(boolean out) {
        // totalWidth must be set first, because a leftward ball starts at that value. setOut(true)
        // leaves drawX where it is.
        isOut = out;
        if (!isOut){
            drawX = totalWidth;
        }
    }

    public int getDismiss() {
        return dismiss;
    }

    public void setDismiss(int dismiss) {
        this.dismiss = dismiss;
    }
}
