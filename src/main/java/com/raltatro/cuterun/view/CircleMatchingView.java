/*
 * Shows a matching animation on a SurfaceView. Before start, each frame draws a filled background,
 * then either the image given to onFromPK or three scrolling line columns with a placeholder
 * image, then an overlay. start loads nine jump frames and sets isRun, and the frames then fall
 * from above through the centre, speeding up along an AccelerateInterpolator curve. onMatchingEnd
 * supplies the end image and marks a rival. Once more than 3000 ms of nominal frame time has
 * passed, stopMatching drops the current frame out of view, lowers the end image to the centre,
 * and posts message 0 to the handler 2000 ms later. A thread started in surfaceCreated runs
 * drawing until surfaceDestroyed, and reset returns to the idle frame.
 */
package com.raltatro.cuterun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.util.BitmapUtil;
import com.raltatro.cuterun.util.ExceptionUtil;
import com.raltatro.cuterun.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleMatchingView extends SurfaceView implements SurfaceHolder.Callback, Runnable {


    /**
     * The default view size and range are both multiples of this factor.
     */
    private int scale = ScreenUtil.getScreenScale(getContext());
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Slots 0 to 8 hold the jump frames that start loads and the fall cycles through. Slot 9 holds
     * the image from onMatchingEnd or onFromPK.
     */
    private Bitmap[] bitmaps = new Bitmap[10];
    private int[] bitmapResId = new int[0];

    private int startWidth;
    private int halfHeight;
    private int startHeight;
    private int nextHeight;

    /**
     * Bitmap 的宽
     */
    private int heroWidth;
    /**
     * Bitmap 的高
     */
    private int heroHeight;
    /**
     * 当前图的下标
     */
    private int index;
    /**
     * 下一个图的下标
     */
    private int nextIndex;

    /**
     * 控件的宽
     */
    private int viewWidth = scale * 120;
    /**
     * 控件高
     */
    private int viewHeight = scale * 120;

    private float totalTime = 1600;
    private int refreshTime = 12;
    /**
     * 1600 / 12 truncates to 133 frames, so startFram * everyFram runs from 0 to about 1 as
     * startFram goes from 0 to 133.
     */
    private int totalFram = (int) (totalTime / refreshTime);
    private float everyFram = 1.0f / totalFram;
    /**
     * 开始为0 结束为 totalFram
     */
    private int startFram;
    private int frame;

    private float xDis;
    private Bitmap[] bitmapBg = new Bitmap[3];
    private Bitmap[] bgBitmaps = new Bitmap[2];
    /**
     * 洋娃娃的 Bitmap
     */
    private Bitmap bitmap;
    volatile boolean isDrawing;
    private volatile boolean isRun = false;
    private Thread drawThread;
    /**
     * 是否有对手
     */
    private boolean isHaveRival = false;
    /**
     * Counts refreshTime for each animated frame, not wall-clock time. With 12 ms it passes 3000
     * after 251 frames (3012), so the earliest found frame is the 252nd.
     */
    private int duration = 0;
    private int speed;
    /**
     * 洋娃娃移动的距离区间
     */
    private int range = scale * 40;

    /**
     * 匹配是否结束
     */
    private boolean isMatchingEnd = false;

    /**
     * 图片缩放的dp
     */
    private int viewDp;
    private RectF rectF;

    private float lineWidth;
    private float line1Height;
    private float line2Height;
    private float line3Height;

    // 第一条线的绘制顺序
    private int[] line1 = new int[]{1, 0,2};
    // 第二条线的绘制顺序
    private int[] line2 = new int[]{2,1, 0};
    // 第三条线的绘制顺序
    private int[] line3 = new int[]{0, 2,1};


    private List<MatchingBgPath> listBgs = new ArrayList<>(3);


    private Paint paint;
    SurfaceHolder mSurfaceHolder;
    Canvas mCanvas;
    private Handler handler;
    /**
     * 是否移动出去了
     */
    private boolean isOut = true;
    private boolean isFromMe = false;

    public CircleMatchingView(Context context) {
        super(context);
        initData();
    }

    public CircleMatchingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public CircleMatchingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    /**
     * Returns drawing to the idle frame and clears the match state, so the next start begins again
     * from frame 0. The loaded bitmaps, heroHeight and isFromMe keep their values.
     */
    public void reset() {
        isRun = false;
        startHeight = -heroHeight;
        nextHeight = -heroHeight;
        speed = 0;
        isMatchingEnd = false;
        duration = 0;
        isHaveRival = false;
        nextIndex = 0;
        index = 0;
        startFram = 0;
    }

    /**
     * Runs from every constructor.
     */
    private void initData() {


        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Target size passed to BitmapUtil.resizeBitmap for every image this view loads through
        // it.
        viewDp = 110;

        Drawable drawable1 = ContextCompat.getDrawable(getContext(), R.drawable.shape_rectangle);
        bgBitmaps[0] = getBitmapByDrawable(drawable1);
        drawable1 = ContextCompat.getDrawable(getContext(), R.drawable.shape_rectangle_fill);
        bgBitmaps[1] = getBitmapByDrawable(drawable1);

        drawable1 = ContextCompat.getDrawable(getContext(), R.drawable.shape_matching_line1);
        bitmapBg[0] = getBitmapByDrawable(drawable1);
        // Column spacing in surfaceCreated uses this one width for all three lines.
        lineWidth = bitmapBg[0].getWidth();
        line1Height = bitmapBg[0].getHeight();

        drawable1 = ContextCompat.getDrawable(getContext(), R.drawable.shape_matching_line2);
        bitmapBg[1] = getBitmapByDrawable(drawable1);
        line2Height = bitmapBg[1].getHeight();

        drawable1 = ContextCompat.getDrawable(getContext(), R.drawable.shape_matching_line3);
        bitmapBg[2] = getBitmapByDrawable(drawable1);
        line3Height = bitmapBg[2].getHeight();
    }

    /**
     * Renders the drawable at its intrinsic size. Non-opaque drawables get ARGB_8888 to keep
     * transparency, and opaque ones get the smaller RGB_565. Each drawable must report a positive
     * intrinsic width and height, which createBitmap requires.
     */
    private Bitmap getBitmapByDrawable(Drawable drawable){
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 初始化 创建第二个元素 表演的 结束的洋娃娃
     * (不管用户传过来的是什么)
     * 都创建一个新的 Bitmap 当表演结束的时候使用
     */
    public void onMatchingEnd(Bitmap bitmapPk) {
        // A null bitmap falls back to the win_jump_06 resource. onFromPK writes the same slot 9,
        // so whichever call runs later wins.
        if (bitmapPk != null) {
            bitmaps[9] = BitmapUtil.resizeBitmap(getContext(), bitmapPk, viewDp);
        } else {
            bitmaps[9] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_06, viewDp);
        }
        // stopMatching uses this width to centre a wider end image over the jump frames.
        endWidth = bitmaps[9].getWidth();

        // With a rival set, the fall stops once duration passes 3000.
        isHaveRival = true;

    }

    private int endWidth;

    /**
     * 从Pk 界面过来的
     * @param bitmap 创建洋娃娃
     */
    public void onFromPK(Bitmap bitmap) {
        if (bitmap != null) {
            bitmaps[9] = BitmapUtil.resizeBitmap(getContext(), bitmap, viewDp);
        } else {
            bitmaps[9] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_06, viewDp);
        }
        // These values position the idle frame only while isFromMe is set; start recomputes
        // startWidth and halfHeight from the jump frames.
        startWidth = (viewWidth - bitmaps[9].getWidth())/2;
        // Centres this bitmap vertically; heroHeight is still 0 before start().
        halfHeight = viewHeight - bitmaps[9].getHeight();
        halfHeight = halfHeight / 2;
        // From now on the idle frame shows slot 9 instead of the line columns and placeholder, and
        // reset does not clear this.
        isFromMe = true;

    }

    /**
     * 绘制 洋娃娃 和 背景
     */
    private void drawing() {
        try {
            mCanvas = mSurfaceHolder.lockCanvas();
            if (mCanvas != null) {
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The idle frame is drawn before start and after reset.
                if (!isRun) {
                    mCanvas.drawBitmap(bgBitmaps[1], 0, 0, null);
                    if (isFromMe){
                        mCanvas.drawBitmap(bitmaps[9], startWidth, halfHeight, null);
                    }
                    if (!isFromMe){
                        for (int i = 0; i < listBgs.size(); i++) {
                            MatchingBgPath m = listBgs.get(i);
                            int index = m.getCurrentIndex();
                            mCanvas.drawBitmap(bitmapBg[index], m.getDrawX(), m.getDrawHeight(), null);
                            m.drawOnce();
                        }
                        // Recomputed on every idle frame from the placeholder, so heroHeight holds
                        // the placeholder's height until start replaces it with the first jump
                        // frame's.
                        startWidth = (viewWidth - bitmap.getWidth())/2;
                        heroHeight = bitmap.getHeight();
                        halfHeight = viewHeight - heroHeight;
                        halfHeight = halfHeight / 2;
                        mCanvas.drawBitmap(bitmap, startWidth, halfHeight, null);
                    }
                    mCanvas.drawBitmap(bgBitmaps[0], 0, 0, null);
                    mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                    Thread.sleep(refreshTime);
                    return;
                }

                // 绘制背景
                mCanvas.drawBitmap(bgBitmaps[1], 0, 0, null);

                // 有对手且已匹配超过 3000ms 才算找到
                boolean isFind = true;
                if (!isHaveRival || duration <= 3000) {
                    isFind = false;
                }
                if (!isFind) {
                    duration += refreshTime;
                }

                if (isFind) {
                    // startFram stops growing at 133 long before duration can pass 3000, so it
                    // equals totalFram on the first found frame. frame therefore counts up from 0
                    // as startFram counts down, and stays at 133 once startFram reaches -1.
                    if (startFram >= 0) {
                        frame = totalFram - startFram;
                        startFram--;
                    }
                    float sc = decelerateInterpolator.getInterpolation(frame * everyFram);
                    sc = 1 - sc;
                    speed = (int) (range * sc);
                    // The default DecelerateInterpolator gives 1 - (1 - t)^2, so sc is (1 - t)^2
                    // and falls below 1 for any t above 0, and this check then sets speed to range
                    // * 2. Only frame 0 keeps speed at range: with range 120, speed is 120 on that
                    // frame and 240 on every later one.
                    if (speed < range) {
                        speed = range * 2;
                    }
                    stopMatching();

                } else {

                    // 开始绘制加速
                    speed = (int) (range * accelerateInterpolator.getInterpolation(startFram * everyFram));
                    if (startFram < totalFram) {
                        startFram++;
                    }

                    // 当前资源
                    mCanvas.drawBitmap(bitmaps[index], startWidth, startHeight, null);
                    startHeight = startHeight + speed;


                    // 下一个资源
                    if (startHeight > halfHeight) {
                        nextIndex = index + 1;
                        if (nextIndex == 9) {
                            nextIndex = 0;
                        }

                        nextHeight = nextHeight + speed;
                        mCanvas.drawBitmap(bitmaps[nextIndex], startWidth, nextHeight, null);
                    }

                    // When the next frame passes the centre it becomes current and keeps its
                    // position, so the frame after it starts entering at once; the old current
                    // frame is no longer drawn.
                    if (nextHeight > halfHeight) {
                        index = nextIndex;
                        startHeight = nextHeight;
                        nextHeight = -heroHeight;
                    }

                    mCanvas.drawBitmap(bgBitmaps[0], 0, 0, null);
                    mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                    Thread.sleep(refreshTime);
                }
            }

        }catch (Exception e){
            ExceptionUtil.handleException(e);
        }

    }

    /**
     * The current frame keeps falling at speed / 20, clamped to viewHeight. The end image descends
     * to halfHeight and is clamped there. Example: speed 240 gives 12 px per frame.
     */
    private void stopMatching() throws InterruptedException {
        // 匹配成功动画
        mCanvas.drawBitmap(bitmaps[index], startWidth, startHeight, null);
        startHeight += speed / 20;
        if (startHeight > viewHeight) {
            startHeight = viewHeight;
        }

        nextHeight += speed / 20;
        if (nextHeight > halfHeight) {
            nextHeight = halfHeight;
        }
        // A wider end image is shifted left by half the extra width, so it stays centred over the
        // jump frames. Example: startWidth 40, heroWidth 280 and endWidth 300 give 30. A narrower
        // one keeps startWidth.
        int ww = startWidth;
        if (endWidth>heroWidth){
            ww = startWidth - (endWidth-heroWidth)/2;
        }
        mCanvas.drawBitmap(bitmaps[9],ww, nextHeight, null);
        mCanvas.drawBitmap(bgBitmaps[0], 0, 0, null);
        // The end image settles with its top at halfHeight, which comes from the jump frame
        // height. isMatchingEnd makes the message go out once per match, and setHandler must have
        // been called by then.
        if (nextHeight == halfHeight) {
            if (!isMatchingEnd) {
                isMatchingEnd = true;
                handler.sendEmptyMessageDelayed(0,2000);
            }
        }

        mSurfaceHolder.unlockCanvasAndPost(mCanvas);
        Thread.sleep(refreshTime);
    }



    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (listBgs != null || listBgs.size() > 0) {
            listBgs.clear();
        }

        // 第一条线 最慢
        float bgSpeedY = 24;
        // Four equal gaps surround three columns. Example: viewWidth 360 and lineWidth 60 give
        // xDis 45 and columns at 45, 150 and 255.
        xDis = (viewWidth - lineWidth*3)/4;
        float drawX = xDis;
        // The three columns differ in their order array and their speed value: 22, 27 and 24.
        MatchingBgPath m1 = new MatchingBgPath(line1, bgSpeedY -2, viewHeight,drawX,line1Height,line2Height,line3Height);
        listBgs.add(m1);

        // 第二条线
        drawX = xDis*2 + lineWidth;
        MatchingBgPath m2 = new MatchingBgPath(line2, bgSpeedY +3, viewHeight,drawX,line1Height,line2Height,line3Height);
        listBgs.add(m2);

        // 第三条线
        drawX = xDis*3 + 2*lineWidth;
        MatchingBgPath m3 = new MatchingBgPath(line3, bgSpeedY, viewHeight,drawX,line1Height,line2Height,line3Height);
        listBgs.add(m3);


        // The placeholder is reloaded on each surfaceCreated, before the thread that first draws
        // it starts.
        bitmap = BitmapUtil.resizeBitmap(getContext(), R.drawable.unknow, viewDp);

        isDrawing = true;
        drawThread = new Thread(this);
        // Column positions use viewWidth as it is at this moment, and a new thread starts on every
        // surface creation.
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The loop ends after the frame in progress, which is waited for.
        isDrawing = false;
        try {
            drawThread.join();
        } catch (InterruptedException e) {
            ExceptionUtil.handleException(e);
        }
    }

    @Override
    public void run() {
        // drawing covers both the idle and the running state, so this loop lasts as long as the
        // surface exists.
        while (isDrawing) {
            drawing();
        }
    }

    /**
     * 开始绘制
     */
    public void start() {
        // These slots must be filled before isRun is set, because drawing reads them on the first
        // running frame. Only onMatchingEnd sets the rival that lets a match end.
        bitmaps[0] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_01, viewDp);
        heroHeight = bitmaps[0].getHeight();
        heroWidth = bitmaps[0].getWidth();

        bitmaps[1] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_02, viewDp);
        bitmaps[2] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_03, viewDp);
        bitmaps[3] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_04, viewDp);
        bitmaps[4] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_05, viewDp);
        bitmaps[5] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_06, viewDp);
        bitmaps[6] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_07, viewDp);
        bitmaps[7] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_08, viewDp);
        bitmaps[8] = BitmapUtil.resizeBitmap(getContext(), R.drawable.win_jump_09, viewDp);


        startWidth = viewWidth-heroWidth;
        startWidth = startWidth /2;

        halfHeight = viewHeight - heroHeight;
        halfHeight = halfHeight / 2;

        // Both frames start one frame height above the top, so the first one falls into view from
        // outside.
        startHeight = -heroHeight;
        nextHeight = -heroHeight;

        isRun = true;
    }


    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size replaces the 120-times-scale defaults. start, onFromPK and
        // surfaceCreated use whatever values are current when they run.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    /**
     * Receives the empty message 0, sent 2000 ms after the end image settles.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isOut() {
        return isOut;
    }

    public void setOut(boolean out) {
        isOut = out;
    }
}
