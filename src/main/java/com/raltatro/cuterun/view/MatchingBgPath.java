/*
 * Scrolls a cycle of three background images downward. Each drawOnce moves the current image's top
 * edge down by dis. Once that edge passes the bottom of the view, the next entry of resID is
 * chosen and its top edge is reset to minus that image's height, just above the view. The resID
 * values, not their positions, pick which of the three heights applies, so they must be 0, 1 or 2.
 */
package com.raltatro.cuterun.view;

/**
 * Matching 移動背景的運行路徑和屬性
 */

public class MatchingBgPath {
    private float dis;//每次移動距离
    private float viewHeight;//view的高度

    private float drawX;//x轴开始绘制位置
    private int[] resID;//背景id

    //三張背景圖片需要画的高度
    private float line1Height;
    private float line2Height;
    private float line3Height;

    private int index;//當前的索引
    private int currentIndex;//當前的resID数组当前索引的值
    private float drawHeight;//当前需要绘制的高度

    /**
     * resID must hold at least one entry here, and three once drawOnce switches images, since
     * indices 0 to 2 are read.
     */
    public MatchingBgPath(int[] resID,float dis,float viewHeight,float drawX,float l1H,float l2H,float l3H){
        this.resID=resID;
        this.dis=dis;
        this.viewHeight=viewHeight;
        this.drawX=drawX;

        this.line1Height=l1H;
        this.line2Height=l2H;
        this.line3Height=l3H;

        this.index=0;
        this.currentIndex=resID[index];
        resetDrawHeight(currentIndex);
    }

    /**
     * Starting at minus the image's height places it wholly above the view; a value outside 0 to 2
     * leaves drawHeight unchanged.
     */
    private void resetDrawHeight(int resID){
        switch (resID){
            case 0:
                drawHeight=-line1Height;
                break;
            case 1:
                drawHeight=-line2Height;
                break;
            case 2:
                drawHeight=-line3Height;
                break;

        }
    }

    /**
     * 判断是否需要更换背景
     * 0,1,2,0,1,2
     */
    public void drawOnce(){
        drawHeight=drawHeight+dis;
        // Example: with line1Height 300, dis 10 and viewHeight 800, the top starts at -300 and
        // passes 800 on the 111th call, at 810.
        if (drawHeight>viewHeight){
            index++;
            if (index>2){
                index=0;
            }
            currentIndex=resID[index];
            resetDrawHeight(currentIndex);

        }
    }

    public int[] getResID() {
        return resID;
    }

    /**
     * Replacing the array does not change currentIndex until the next switch.
     */
    public void setResID(int[] resID) {
        this.resID = resID;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    public float getDis() {
        return dis;
    }

    public void setDis(float dis) {
        this.dis = dis;
    }

    public float getLine1Height() {
        return line1Height;
    }

    public void setLine1Height(float line1Height) {
        this.line1Height = line1Height;
    }

    public float getLine2Height() {
        return line2Height;
    }

    public void setLine2Height(float line2Height) {
        this.line2Height = line2Height;
    }

    public float getLine3Height() {
        return line3Height;
    }

    public void setLine3Height(float line3Height) {
        this.line3Height = line3Height;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public float getDrawHeight() {
        return drawHeight;
    }

    public void setDrawHeight(float drawHeight) {
        this.drawHeight = drawHeight;
    }

    public float getDrawX() {
        return drawX;
    }

    public void setDrawX(float drawX) {
        this.drawX = drawX;
    }
}
