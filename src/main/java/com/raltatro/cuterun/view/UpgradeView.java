package com.raltatro.cuterun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.raltatro.cuterun.util.BitmapUtil;
import com.raltatro.cuterun.util.ExceptionUtil;
import com.raltatro.cuterun.util.ScreenUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 每升级完一层游戏界面出现泡泡的动画效果
 */

public class UpgradeView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    SurfaceHolder mSurfaceHolder;
    Canvas mCanvas;
    volatile boolean isDrawing;

    private int everyY;

    private int circleHeight;//圈圈的高度

    Paint mPaint=new Paint();
    Bitmap[] bitmaps=new Bitmap[1];//圈圈的位图

    private int refreshTime=12;

    private int totalTime=3000;//总时长

    private int repeatCount=3;//圈圈走完运动轨迹的总次数

    /**
     * 3000/3/12 in integer arithmetic gives 83 frames.
     */
    private int totalFram=totalTime/repeatCount/refreshTime;//总帧数

    // addUpgrade appends on the UI thread while the drawing thread iterates and removes.
    private List<UpgradePath> pathList=new CopyOnWriteArrayList<>();

    /**
     * Field initialisers run after the SurfaceView constructor returns, so getContext() is already
     * set. Size is 120 by 150 times the screen scale.
     */
    private int mViewWidth=ScreenUtil.getScreenScale(getContext())*120;//view的宽度
    private int mViewHeight=ScreenUtil.getScreenScale(getContext())*150;//view的高度

    private volatile boolean isRun=false;

    public UpgradeView(Context context) {
        super(context);
        initData();
    }

    public UpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    /**
     * Every constructor registers the holder callback. Without it, isDrawing never becomes true
     * and run() exits at once.
     */
    public UpgradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    private void initData(){
        mSurfaceHolder=getHolder();
        mSurfaceHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);

    }

    private void drawing(){
        mCanvas=mSurfaceHolder.lockCanvas();
        if (mCanvas!=null){
            mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            for (int i=0;i<pathList.size();i++){
                UpgradePath path=pathList.get(i);
                mPaint.setAlpha(path.getCurrentAlpha());
                // Each frame rescales the shared bitmap to this path's current scale.
                Bitmap bitmap=BitmapUtil.resizeBitmapScale(bitmaps[0],path.getCurrentScale());
                int startX=(mViewWidth-bitmap.getWidth())/2;
                int y=path.getmY();

                // A path is dropped once it has moved fully above the top edge.
                if (y<-bitmap.getHeight()){
                    pathList.remove(i);
                    i--;
                }else{
                    mCanvas.drawBitmap(bitmap, startX, path.getmY(), mPaint);
                    path.initPath();
                }
            }

            mSurfaceHolder.unlockCanvasAndPost(mCanvas);
            // Runs only after a successful lock, pacing frames at refreshTime (12 ms) plus draw
            // time.
            try {
                Thread.sleep(refreshTime);
            } catch (InterruptedException e) {
                ExceptionUtil.handleException(e);
            }
        }
    }

    @Override
    public void run() {
        // Stops when the surface is destroyed or stop() is called. addUpgrade starts a new thread
        // only while isRun is false, so it is cleared on exit.
        while (isDrawing&&isRun){
            drawing();
        }
        isRun=false;

    }


    public void stop(){
        isRun=false;
    }

    /**
     * 添加一条泡泡的运行路径，并在未运行时启动绘制线程
     * @param resID
     */
    public void addUpgrade(int resID){
        //加载位图
        bitmaps[0]=BitmapUtil.resizeBitmapX(getContext(),resID,60);
        // bitmaps[0] is shared, so every path in flight draws the latest image. The bubble crosses
        // in totalFram frames. Example: height 450 and bitmap 90 give everyY 540/83 = 6.
        everyY=(mViewHeight+bitmaps[0].getHeight())/totalFram;
        UpgradePath path=new UpgradePath();
        path.setCircleHeight(bitmaps[0].getHeight());
        path.setEveryY(everyY);
        path.setmY(mViewHeight);
        path.setTotalCount(totalFram);
        path.setCircleWidth(bitmaps[0].getWidth());
        // Advanced once before adding, so the first drawn y is already one step above the bottom.
        path.initPath();
        pathList.add(path);
        if (!isRun){
            isRun=true;
            new Thread(this).start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        isDrawing=true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        isDrawing=false;
    }
}
