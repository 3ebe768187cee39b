/*
 * Computes a hero's position frame by frame along a jump. Each jumpOnce call advances a frame
 * counter and feeds the fraction of frames done into a half-cycle CycleInterpolator, a sine that
 * goes from 0 up to 1 and back to 0. That value lifts y off a baseline that sinks by limitHeight
 * each frame, while x shifts by a fixed speed. Callers must set totalHeight before startY, and
 * numFram before stepping.
 */
package com.raltatro.cuterun.view;

import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;

public class JumpHeroPath {
    private Bitmap hero;
    private boolean isLeft =false; //向左起跳，向右落地

    private int vX=20;//x轴运行速度
    private int startX;
    private int startY;
    private int nowX;
    private int nowY;


    private int returnHeight;
    private int totalHeight;//下降总高度
    private int numFram;//运行总次数
    private int limitHeight=0;//每帧下降的高度


    private int currentFram=0;//当前运行的次数
    private int totalWidth;
    private float everyFramInput;//每帧插值器输入的变化


    private CycleInterpolator interpolator=new CycleInterpolator(0.5f);

    private int duration;//整个动画时间
    private boolean isRun;

    public JumpHeroPath(Bitmap bitmap){
        this.hero=bitmap;
        isRun=false;
    }

    /**
     * Frame n uses input n/numFram, so the lift is totalHeight*sin(π·n/numFram). Example: startY
     * 100, totalHeight 200, limitHeight 0 and numFram 10 give a baseline of 300. At frame 5 the
     * lift is 200 and nowY is 100; at frame 10 the lift is 0 and nowY is back at 300.
     */
    public void jumpOnce(int width){
        // isRun is cleared on the call that begins with all numFram frames already done, and that
        // same call still advances the counter and the position.
        if (currentFram==numFram){
            isRun=false;
        }
        currentFram++;
        float input=everyFramInput*currentFram;
        float height=interpolator.getInterpolation(input);
        // The baseline moves by limitHeight every frame, so a nonzero value tilts the whole arc.
        returnHeight=returnHeight+limitHeight;
        nowY=returnHeight-(int)(totalHeight*height);
        // With isLeft true the hero moves vX pixels right each frame; otherwise it moves left.
        if (isLeft){
            nowX=nowX+vX;
        }else{
            nowX=nowX-vX;
        }
    }

    /**
     * Only the flag and the counter restart, while nowX, nowY and the baseline keep their last
     * values, so setStartX and setStartY are called again to start a jump from a new spot.
     */
    public void reset(){
        isRun=true;
        currentFram=0;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean left) {
        isLeft = left;
    }

    public Bitmap getHero() {
        return hero;
    }

    public void setHero(Bitmap hero) {
        this.hero = hero;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
        this.nowX = startX;
    }

    public int getStartY() {
        return startY;
    }

    /**
     * The baseline is startY plus totalHeight as it stands now, so setTotalHeight has to be called
     * first; nowY itself starts at startY.
     */
    public void setStartY(int startY) {
        this.startY = startY;
        this.nowY = startY;
        this.returnHeight=startY+totalHeight;
    }

    public int getNowX() {
        return nowX;
    }

    public void setNowX(int nowX) {
        this.nowX = nowX;
    }

    public int getNowY() {
        return nowY;
    }

    public void setNowY(int nowY) {
        this.nowY = nowY;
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

    /**
     * everyFramInput is 1/numFram, so the interpolator input reaches 1 on the last frame; numFram
     * must be positive.
     */
    public void setNumFram(int numFram) {
        this.numFram = numFram;
        this.everyFramInput=1.0f/numFram;
    }

    public int getLimitHeight() {
        return limitHeight;
    }

    public void setLimitHeight(int limitHeight) {
        this.limitHeight = limitHeight;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    public CycleInterpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(CycleInterpolator interpolator) {
        this.interpolator = interpolator;
    }
}
