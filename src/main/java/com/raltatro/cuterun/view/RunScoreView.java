/*
 * Draws an integer score on a SurfaceView as a row of digit images centred on the view's width,
 * followed by a step icon after the last digit. setScore stores the value and draws one frame at
 * once, on the calling thread, through run(). That draw happens only while the surface callbacks
 * report the surface alive. The digit advance comes from a resized '0' image measured once at
 * setup, and the centre comes from the width recorded in onMeasure.
 */
package com.raltatro.cuterun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.util.BitmapUtil;
import com.raltatro.cuterun.util.ScreenUtil;

public class RunScoreView extends SurfaceView implements SurfaceHolder.Callback,Runnable{
    private static String TAG="RunScore";
    private SurfaceHolder mSurfaceHolder;
    private Canvas mCanvas;


    private boolean isDrawing;

    private int score=0;

    private int viewDp=42;
    private int scoreWidth;//数字图片的宽度
    private int scoreHeight;

    private Bitmap bitmapStep;//台阶图标
    private int stepWidth;

    private int viewWidth;
    private int viewHeight;

    public RunScoreView(Context context) {
        super(context);
    }

    public RunScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public RunScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers this view for surface callbacks, then replaces the scaled estimate of scoreWidth
     * with the real width of a resized '0' image; layout assumes every digit is that wide.
     */
    private void initData(){
        mSurfaceHolder=getHolder();
        mSurfaceHolder.addCallback(this);
        scoreWidth=viewDp* ScreenUtil.getScreenScale(getContext());

        Bitmap bs= BitmapUtil.resizeBitmap(getContext(),R.drawable.score_0,viewDp);
        scoreWidth=bs.getWidth();

        bs.recycle();


        bitmapStep= BitmapUtil.resizeBitmap2(getContext(),R.drawable.step);
        stepWidth=bitmapStep.getWidth();
    }

    private void drawing(){
        mCanvas=mSurfaceHolder.lockCanvas();
        if (mCanvas!=null){
            // Clearing to transparent first keeps digits from a longer earlier score from staying
            // on screen.
            mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            String scoreStr=String.valueOf(score);
            char[] scores=scoreStr.toCharArray();//数字的位数
            int length=scores.length;
            int startX=getStartX(length);
            for (int i=0;i<length;i++){
                char num=scores[i];
                //获取数字对应的bitmap
                Bitmap bitmap= BitmapUtil.resizeBitmap(getContext(),getBitmapByNum(num),viewDp);
                if (bitmap!=null){
                    mCanvas.drawBitmap(bitmap,startX,10,null);
                    startX+=scoreWidth;
                }
                bitmap.recycle();
                // The step icon sits where startX has advanced to after the last digit, with its
                // top at half the icon width plus 20.
                if (i==length-1){
                    //绘制台阶
                    mCanvas.drawBitmap(bitmapStep,startX,stepWidth/2+20,null);
                }
            }
            mSurfaceHolder.unlockCanvasAndPost(mCanvas);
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

    @Override
    public void run() {
        if (isDrawing){
            drawing();
        }
    }

    public void setScore(int score){
        this.score=score;
        run();
    }

    /**
     * Any other character, such as a minus sign, falls back to the zero image.
     */
    private int getBitmapByNum(char num){
        int id=R.drawable.score_0;

        switch (num){
            case '0':
                id=R.drawable.score_0;
                break;
            case '1':
                id=R.drawable.score_1;
                break;
            case '2':
                id=R.drawable.score_2;
                break;
            case '3':
                id=R.drawable.score_3;
                break;
            case '4':
                id=R.drawable.score_4;
                break;
            case '5':
                id=R.drawable.score_5;
                break;
            case '6':
                id=R.drawable.score_6;
                break;
            case '7':
                id=R.drawable.score_7;
                break;
            case '8':
                id=R.drawable.score_8;
                break;
            case '9':
                id=R.drawable.score_9;
                break;
        }

        return id;
    }

    /**
     * Subtracts half the row width, len*scoreWidth/2, from the view centre. Example: viewWidth
     * 400, scoreWidth 40 and three digits give 200-60 = 140, with digits at 140, 180 and 220 and
     * the step at 260. Lengths over six give 0, and viewWidth is 0 until onMeasure runs.
     */
    private int getStartX(int len){
        int x=0;
        int height=viewWidth/2;
        switch (len){
            case 1:
                x=height-scoreWidth/2;
                break;
            case 2:
                x=height-scoreWidth;
                break;
            case 3:
                x=height-scoreWidth*3/2;
                break;
            case 4:
                x=height-scoreWidth*2;
                break;
            case 5:
                x=height-scoreWidth*5/2;
                break;
            case 6:
                x=height-scoreWidth*3;
                break;
        }
        return x;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        viewWidth= View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight=View.MeasureSpec.getSize(heightMeasureSpec);
    }
}
