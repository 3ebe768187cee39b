/*
 * Animates balls across a SurfaceView on a background thread. addBall builds a CheerBallPath for
 * each ball with its direction, travel width and end margin, appends it to the shared list, and
 * starts the drawing thread if none is running. Each frame clears the surface and draws every ball
 * with a bitmap chosen by the ball's direction and the view's isOut flag. It then advances each
 * ball with runOnce, and drops finished balls while telling the listener, if one is set. The
 * thread keeps going only while the surface exists and isRun holds, so stop or surfaceDestroyed
 * ends it after the current frame.
 */
package com.raltatro.cuterun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.util.BitmapUtil;
import com.raltatro.cuterun.util.ExceptionUtil;
import com.raltatro.cuterun.util.ScreenUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 为他加油 飞球
 *
 */

public class CheerBallView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private int viewWidth ;

    /**
     * 控件高
     */
    private int viewHeight = ScreenUtil.getScreenScale(getContext())*32;

    private float ballHeight ;

    /**
     * 球的位移宽度
     */
    private int pathWidth ;

   Bitmap[] bitmaps = new Bitmap[2];
    Bitmap[] bitmaps2 = new Bitmap[2];

    private List<CheerBallPath> balls;

    private volatile boolean isRun = false;
    private int refreshTime = 14;

    volatile boolean isDrawing;
    SurfaceHolder mSurfaceHolder;
    Canvas mCanvas;

    /**
     * true 下 false 上
     */
    private boolean isBottom = true;
    private boolean isOut = true;

    /**
     * 球的数量
     */
    private int totalBall = 0;

    /**
     * Every constructor runs initData. The holder callback, bitmaps and ball list exist only after
     * it.
     */
    public CheerBallView(Context context) {
        super(context);
        initData();
    }

    public CheerBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public CheerBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    private void initData() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);

        bitmaps[0] = BitmapUtil.resizeBitmap(getContext(), R.drawable.ball,24);
        bitmaps[1] = BitmapUtil.rotateBitmap(getContext(), R.drawable.ball,24,180);

        // Each ball travels half the screen width; addBall gives this value to the ball as its
        // totalWidth.
        pathWidth = ScreenUtil.getScreenWidth(getContext())/2;
        // The top offset centres the ball vertically as half of the view height minus the ball
        // bitmap height. Example: a 96 px view and a 48 px ball give 24.
        ballHeight = viewHeight - bitmaps[0].getHeight();
        ballHeight = ballHeight/2;

        // addBall appends on the UI thread while the drawing thread iterates and removes.
        balls = new CopyOnWriteArrayList<>();

        bitmaps2[0] = BitmapUtil.resizeBitmap(getContext(), R.drawable.ball2,24);
        bitmaps2[1] = BitmapUtil.rotateBitmap(getContext(), R.drawable.ball2,24,180);
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        isDrawing = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        isDrawing = false;
    }

    @Override
    public void run() {
        // If the surface does not exist yet, the loop ends at once and the new ball waits in the
        // list. An addBall after surfaceCreated then starts a new thread that draws it.
        while (isDrawing&&isRun){
            drawing();
        }
        // Cleared on exit, so the next addBall starts a drawing thread again.
        isRun = false;
    }

    private void drawing(){
        // When no canvas is available the frame is skipped, sleep included, and the loop tries
        // again at once.
        mCanvas = mSurfaceHolder.lockCanvas();
        if (mCanvas!=null){
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // size is read on every pass, so the i-- after a removal keeps the index on the
            // element that slid into slot i.
            for (int i = 0 ; i  < balls.size() ; i++){
                CheerBallPath cheerBallPath = balls.get(i);
                // Finished balls are removed here. The listener gets the direction stored in the
                // ball by addBall.
                if (!cheerBallPath.isRun()){
                    if (onOutBallStop!=null){
                        onOutBallStop.onOutBallStop(cheerBallPath.isBottom());
                    }
                    balls.remove(i);
                    i--;
                    continue;
                }
                // The direction belongs to each ball; isOut belongs to the view.
                if (cheerBallPath.isBottom()){
                    if (isOut){
                        mCanvas.drawBitmap(bitmaps[0],cheerBallPath.getDrawX(),ballHeight,null);
                    }else {
                        mCanvas.drawBitmap(bitmaps[1],cheerBallPath.getDrawX(),ballHeight,null);
                    }
                }else {
                    // Balls of the other direction are mirrored: drawX is measured from the right
                    // edge, using the width stored in onMeasure.
                    if (isOut){
                        mCanvas.drawBitmap(bitmaps2[1],viewWidth-cheerBallPath.getDrawX(),ballHeight,null);
                    }else {
                        mCanvas.drawBitmap(bitmaps2[0],viewWidth-cheerBallPath.getDrawX(),ballHeight,null);
                    }
                }
                // The ball moves after it is drawn, so the frame whose runOnce ends a ball still
                // shows it, and the ball is removed on the next frame.
                cheerBallPath.runOnce();
            }
            mSurfaceHolder.unlockCanvasAndPost(mCanvas);

            try {
                Thread.sleep(refreshTime);
            } catch (InterruptedException e) {
                ExceptionUtil.handleException(e);
            }
        }
    }



    /**
     * This only ends the drawing loop after its current frame. Balls already in the list stay
     * there and resume with the next addBall.
     */
    public void stop(){
        isRun = false;
    }

    /**
     * 加一个球
     */
    public void addBall(boolean isBottom){
        // The last direction; each ball keeps its own through setBottom below.
        this.isBottom = isBottom;
        totalBall ++;
        CheerBallPath cheerBall = new CheerBallPath();
        // Later balls end farther from the left edge. Balls 1 to 20 keep the default 80, 21 to 40
        // get 90, and so on up to 120 after the 80th; the 25th ball gets 90. totalBall only counts
        // up, and dismiss only matters for balls moving left.
        if (totalBall>20&&totalBall<=40){
            cheerBall.setDismiss(90);
        }else if (totalBall>40&&totalBall<=60){
            cheerBall.setDismiss(100);
        }else if (totalBall>60&&totalBall<=80){
            cheerBall.setDismiss(110);
        }else if (totalBall>80){
            cheerBall.setDismiss(120);
        }
        cheerBall.setTotalHeight(viewHeight);
        cheerBall.setTotalWidth(pathWidth);
        cheerBall.setBottom(isBottom);
        // While the view's isOut is false, the ball starts at pathWidth and moves left; otherwise
        // it keeps the rightward start from setBottom.
        if (!isOut){
            cheerBall.setOut(false);
        }
        balls.add(cheerBall);
        // isRun is set before the thread starts, so later addBall calls while it runs only append
        // to the list.
        if (!isRun){
            isRun = true;
            new Thread(this).start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This width is used to mirror balls whose direction is false.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    public boolean isOut() {
        return isOut;
    }

    public void setOut(boolean out) {
        isOut = out;
    }

    private OnOutBallStop onOutBallStop;
    public void setOnOutBallStopListener(OnOutBallStop onOutBallStopListener){
        this.onOutBallStop = onOutBallStopListener;
    }

    public interface OnOutBallStop{
        /**
         * Receives the direction of each ball as it is removed from the list.
         */
        void onOutBallStop(boolean isBottom);
    }
}
