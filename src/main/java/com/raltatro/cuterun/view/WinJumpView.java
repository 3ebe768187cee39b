/*
 * A SurfaceView that, once its surface exists, runs a background loop drawing nine jumping sprites
 * on randomized paths and, after a short delay, three stacked button images whose touch areas fire
 * listener callbacks. surfaceCreated starts a thread whose run loop calls drawing while isDrawing
 * is true, and surfaceDestroyed clears that flag and joins the thread. Each frame restarts any
 * stopped path with a random start, side, speed and frame count, then advances every path one
 * step. Button touches are ignored until the frame counter passes 800 ms, and are handled only
 * when all three listeners are set.
 */
package com.raltatro.cuterun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.util.BitmapUtil;
import com.raltatro.cuterun.util.ExceptionUtil;
import com.raltatro.cuterun.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 游戏结束界面View
 */
public class WinJumpView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    //控制绘制线程的循环
    volatile boolean isDrawing;

    /**
     * Created and started in surfaceCreated, and joined in surfaceDestroyed.
     */
    private Thread drawThread;

    /**
     * 每帧刷新间隔(毫秒)
     */
    private int refreshTime = 12;

    /**
     * Locked and posted within a single drawing call on the draw thread.
     */
    Canvas mCanvas;
    SurfaceHolder mSurfaceHolder;
    Paint mPaint;


    /**
     * Sprite frames, one per JumpHeroPath and in the same index order.
     */
    Bitmap[] bitmaps;
    /**
     * Again, share and exit images; button size and hit boxes come from index 0 alone.
     */
    Bitmap[] buttonBiamaps;

    /**
     * view的宽度
     */
    private int mViewWidth;
    /**
     * view的高度
     */
    private int mViewHeight;

    /**
     * 随机数
     */
    private Random random;

    /**
     * 跳跃小人的路线
     */
    private List<JumpHeroPath> jumpHeros;

    private int buttonWidth;
    private int buttonHeight;
    /**
     * One eighth of the height left after stacking three buttons, used as the vertical gap unit
     * for button positions.
     */
    private int divHeight;
    /**
     * Left x that centres a button horizontally, also used as the left edge of the hit box.
     */
    private int buttonWidthDir;

    /**
     * 动画时间
     */
    private int animTime = 1000;

    /**
     * 小人的宽度
     */
    private int heroWidth;

    /**
     * Holds only the last random side chosen; each path keeps its own copy through setLeft.
     */
    private boolean isLeft = true;

    /**
     * Grows by refreshTime per frame rather than by measured time, so 800 is passed on the 67th
     * frame (67 * 12 = 804); nothing here resets it, so the buttons stay shown once they appear.
     */
    private int showButtonTime = 0;

    private boolean canClick = false;

    /**
     * When false, sprites are neither drawn nor advanced, but the buttons still appear.
     */
    private boolean isWin = true;

    private OnButtonAgainClickListener onButtonAgainClickListener;

    private OnButtonConfirmClickListener onButtonConfirmClickListener;

    private OnShareClickListener onShareClickListener;

    /**
     * Width is the screen width and height is 190 times the screen scale, not the measured view
     * size; all three constructors set up the same state.
     */
    public WinJumpView(Context context) {
        super(context);
        bitmaps = new Bitmap[9];
        buttonBiamaps = new Bitmap[3];
        mViewWidth = ScreenUtil.getScreenWidth(getContext());
        mViewHeight = 190 * ScreenUtil.getScreenScale(getContext());
        random = new Random();
        jumpHeros = new ArrayList<>();
        initData();
    }

    public WinJumpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmaps = new Bitmap[9];
        buttonBiamaps = new Bitmap[3];
        mViewWidth = ScreenUtil.getScreenWidth(getContext());
        mViewHeight = 190 * ScreenUtil.getScreenScale(getContext());
        random = new Random();
        jumpHeros = new ArrayList<>();
        initData();
    }

    public WinJumpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmaps = new Bitmap[9];
        buttonBiamaps = new Bitmap[3];
        mViewWidth = ScreenUtil.getScreenWidth(getContext());
        mViewHeight = 190 * ScreenUtil.getScreenScale(getContext());
        random = new Random();
        jumpHeros = new ArrayList<>();
        initData();
    }

    /**
     * Worked layout: if mViewHeight = 570 and buttonHeight = 126, divHeight = (570 - 378) / 8 =
     * 24, so the buttons start at y = 120, 270 and 420.
     */
    private void initData() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);

        bitmaps[0] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_01, 100);
        // Used to shift left-side start points by half a sprite.
        heroWidth = bitmaps[0].getWidth();
        bitmaps[1] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_02, 100);
        bitmaps[2] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_03, 100);
        bitmaps[3] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_04, 100);
        bitmaps[4] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_05, 100);
        bitmaps[5] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_06, 100);
        bitmaps[6] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_07, 100);
        bitmaps[7] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_08, 100);
        bitmaps[8] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_09, 100);

        buttonBiamaps[0] = BitmapUtil.resizeBitmap3(getContext(), R.drawable.again, 42);
        buttonBiamaps[1] = BitmapUtil.resizeBitmap3(getContext(), R.drawable.share, 42);
        buttonBiamaps[2] = BitmapUtil.resizeBitmap3(getContext(), R.drawable.exit, 42);
        buttonWidth = buttonBiamaps[0].getWidth();
        buttonHeight = buttonBiamaps[0].getHeight();
        buttonWidthDir = (mViewWidth - buttonWidth) / 2;
        divHeight = mViewHeight - buttonHeight * 3;
        divHeight /= 8;

        // One path per sprite, each told the view size.
        for (int i = 0; i < bitmaps.length; i++) {
            JumpHeroPath jumpHero = new JumpHeroPath(bitmaps[i]);
            jumpHero.setTotalWidth(mViewWidth);
            jumpHero.setTotalHeight(mViewHeight);
            jumpHeros.add(jumpHero);
        }
    }


    /**
     * 绘制跳跃的小人和按钮
     */
    private void drawing() {
        mCanvas = mSurfaceHolder.lockCanvas();
        if (null != mCanvas) {
            // Erases the previous frame to fully transparent before redrawing.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清除屏幕原先画的

            try {

                for (int i = 0; i < jumpHeros.size(); i++) {
                    if (isWin) {

                        JumpHeroPath heroPath = jumpHeros.get(i);
                        int x = 0;
                        int y = 0;
                        // A running path is drawn where it now is; a stopped one is re-randomized
                        // and started again.
                        if (heroPath.isRun()) {
                            x = heroPath.getNowX();
                            y = heroPath.getNowY();
                        } else {

                            // 500 to 799 ms, turned into frames at 12 ms each, e.g. 600 / 12 = 50
                            // frames.
                            animTime = random.nextInt(300) + 500;
                            heroPath.setNumFram(animTime / refreshTime);
                            // Speed is 5 to 24, limit height 0 to 9 and start y 0 to 99.
                            int vx = random.nextInt(20) + 5;
                            heroPath.setvX(vx);
                            int limitHeight = random.nextInt(10);
                            heroPath.setLimitHeight(limitHeight);
                            y = random.nextInt(100);
                            int w = mViewWidth / 2;
                            isLeft = random.nextBoolean();
                            if (isLeft) {
                                // Left half: x in [0, w) minus half a sprite, so it can begin
                                // partly past the left edge; the right half uses [w, 2w).
                                x = random.nextInt(w);

                                x = x - heroWidth / 2;
                                heroPath.setLeft(true);
                            } else {
                                heroPath.setLeft(false);
                                x = random.nextInt(w) + w;

                            }
                            heroPath.setStartX(x);
                            heroPath.setStartY(y);
                            heroPath.reset();
                            // Only for this restart frame, the drawn y is pushed down by the view
                            // height plus the limit height, while the path keeps its 0 to 99 start
                            // y.
                            y = y + mViewHeight + limitHeight;
                        }

                        mCanvas.drawBitmap(heroPath.getHero(), x, y, null);
                        // Advanced after drawing, so the next frame reads the updated position.
                        heroPath.jumpOnce(i);
                    }
                }


                showButtonTime += refreshTime;
                if (showButtonTime > 800) {
                    canClick = true;
                    // These three y positions match the touch bands checked in onTouchEvent.
                    mCanvas.drawBitmap(buttonBiamaps[0], buttonWidthDir, divHeight * 5, null);
                    mCanvas.drawBitmap(buttonBiamaps[1], buttonWidthDir, divHeight * 6 + buttonHeight, null);
                    mCanvas.drawBitmap(buttonBiamaps[2], buttonWidthDir, divHeight * 7 + buttonHeight * 2, null);
                }
                mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                // The sleep after posting sets the frame pacing; an exception here skips it.
                Thread.sleep(refreshTime);
            } catch (Exception e) {
                ExceptionUtil.handleException(e);
            }

        }


    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set before the thread starts, so the run loop enters at once.
        isDrawing = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isDrawing = false;
        // Waits for the frame in progress, so no thread draws after the surface is gone.
        try {
            // Blocks the caller until run returns, which can take up to one frame and its sleep.
            drawThread.join();
        } catch (InterruptedException e) {
            ExceptionUtil.handleException(e);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the buttons have been drawn, touches get only the default handling.
        if (!canClick) {
            return super.onTouchEvent(event);
        }
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If any listener is missing, no button reacts.
                if (onButtonAgainClickListener == null || onButtonConfirmClickListener == null || onShareClickListener == null) {
                    break;
                }

                // Strict bounds: with width 1080 and buttonWidth 400, left is 340 and right is
                // 1080 - 340 = 740.
                boolean witdhOK = (touchX > buttonWidthDir && touchX < (mViewWidth - buttonWidthDir)) ? true : false;

                // Each band spans one button height from its drawn top, with strict bounds, so a
                // touch exactly on an edge misses.
                boolean heightOK1 = (touchY > divHeight * 5 && (touchY < divHeight * 5 + buttonHeight)) ? true : false;
                boolean heightOK2 = (touchY > (divHeight * 6 + buttonHeight) && (touchY < (divHeight * 6 + buttonHeight * 2))) ? true : false;
                boolean heightOK3 = (touchY > (divHeight * 7 + buttonHeight * 2) && (touchY < (divHeight * 7 + buttonHeight * 3))) ? true : false;
                if (witdhOK && heightOK1) {
                    onButtonAgainClickListener.onButtonAgainClick();
                }

                if (witdhOK && heightOK2) {
                    onShareClickListener.onShareClick();
                }

                if (witdhOK && heightOK3) {
                    onButtonConfirmClickListener.onButtonConfirmClick();
                }
                break;
            default:
                return super.onTouchEvent(event);
        }


        // The default result is returned in every case; callbacks fire only on ACTION_DOWN.
        return super.onTouchEvent(event);
    }

    @Override
    public void run() {
        // Each pass draws one frame; the loop ends on the pass after surfaceDestroyed clears the
        // flag.
        while (isDrawing) {
            drawing();
        }
    }


    /**
     * Called when a down touch falls on the top button.
     */
    public interface OnButtonAgainClickListener {
        void onButtonAgainClick();
    }

    /**
     * Called when a down touch falls on the bottom button.
     */
    public interface OnButtonConfirmClickListener {
        void onButtonConfirmClick();
    }

    /**
     * Called when a down touch falls on the middle button.
     */
    public interface OnShareClickListener {
        void onShareClick();
    }

    public void setOnButtonAgainClickListener(OnButtonAgainClickListener onButtonAgainClickListener) {
        this.onButtonAgainClickListener = onButtonAgainClickListener;
    }


    public void setOnButtonConfirmClickListener(OnButtonConfirmClickListener onButtonConfirmClickListener) {
        this.onButtonConfirmClickListener = onButtonConfirmClickListener;
    }


    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }


    public boolean isWin() {
        return isWin;
    }

    public void setWin(boolean win) {
        isWin = win;
    }
}
