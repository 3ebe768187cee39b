/*
 * Holds the state of one rising image for an animation. Each initPath call computes alpha and
 * scale from a half-cycle CycleInterpolator at input count/totalCount, moves mY up by everyY, then
 * advances count. If setTotalCount is never called, the input step stays 0 and both values stay at
 * their minimum.
 */
package com.raltatro.cuterun.view;

import android.view.animation.CycleInterpolator;

/**
 * 升级界面动画需要用到的，运行轨迹类
 */

public class UpgradePath {
    private int circleWidth;
    private int totalCount;
    private float everyFram;
    private float currentScale;
    private int currentAlpha;
    private int circleHeight;
    private int everyY;

    private int count;

    private int mX;
    private int mY;

    private float scaleRange;
    private float alphaRange;
    private CycleInterpolator cycleInterpolator= new CycleInterpolator(0.5f);

    public UpgradePath(){
        count=0;
        scaleRange=0.4f;
        alphaRange=0.4f;
    }

    /**
     * Alpha and scale are both 0.6 plus sin(π·input), rising from 0.6 to 1.6 at the midpoint and
     * falling back; currentAlpha is that times 100, so 60 to 160. Example: totalCount 83 and count
     * 41 give input 0.494, alpha 159 and scale about 1.6. Past totalCount the sine turns negative
     * and both fall below 0.6.
     */
    public void initPath(){
        float input=everyFram*count;
        double alpha=0.6+cycleInterpolator.getInterpolation(input);
        currentAlpha=(int)(100*alpha);
        double scale=0.6+cycleInterpolator.getInterpolation(input);
        currentScale=(float)scale;

        //高度每次减小everyY
        mY-=everyY;
        count++;
    }


    public int getCircleHeight() {
        return circleHeight;
    }

    public void setCircleHeight(int circleHeight) {
        this.circleHeight = circleHeight;
    }

    public CycleInterpolator getCycleInterpolator() {
        return cycleInterpolator;
    }

    public void setCycleInterpolator(CycleInterpolator cycleInterpolator) {
        this.cycleInterpolator = cycleInterpolator;
    }

    public int getmY() {
        return mY;
    }

    public void setmY(int mY) {
        this.mY = mY;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        // Sets the input step to 1/totalCount so the input reaches 1 after totalCount calls; a
        // later setEveryFram call overrides it.
        this.everyFram=1.0f/totalCount;
    }

    public int getCircleWidth() {
        return circleWidth;
    }

    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getEveryFram() {
        return everyFram;
    }

    public void setEveryFram(float everyFram) {
        this.everyFram = everyFram;
    }

    public int getmX() {
        return mX;
    }

    public void setmX(int mX) {
        this.mX = mX;
    }

    public float getScaleRange() {
        return scaleRange;
    }

    public void setScaleRange(float scaleRange) {
        this.scaleRange = scaleRange;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    public float getAlphaRange() {
        return alphaRange;
    }

    public void setAlphaRange(float alphaRange) {
        this.alphaRange = alphaRange;
    }

    public int getCurrentAlpha() {
        return currentAlpha;
    }

    public void setCurrentAlpha(int currentAlpha) {
        this.currentAlpha = currentAlpha;
    }

    public int getEveryY() {
        return everyY;
    }

    public void setEveryY(int everyY) {
        this.everyY = everyY;
    }
}
