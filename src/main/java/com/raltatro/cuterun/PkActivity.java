/*
 * Runs a head-to-head tapping match between the local player's hero, drawn at the bottom, and an
 * opponent hero at the top whose taps are replayed from a list of recorded timestamps. Creation
 * reads both users and both hero names from the intent extras, builds the arm, cheer and head
 * animations, binds the views, and posts a delayed message to TimeHandler that starts music and a
 * 3-2-1 countdown. After the countdown, player taps on the bottom layout and timed replay messages
 * each launch a ball and enlarge the other side's head, until one side reaches its limit and an
 * explosion plays. Two seconds later the result panel grants random gold and experience,
 * recomputes the hero's level and tier, and saves the user record. The flags isClick, isEnd and
 * isHavePause gate taps, the one-time result step and the pause-as-loss rule across these steps.
 */
package com.raltatro.cuterun;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.HeroLevelDataEntity;
import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.service.MusicService;
import com.raltatro.cuterun.util.BitmapUtil;
import com.raltatro.cuterun.util.Const;
import com.raltatro.cuterun.util.FileUtil;
import com.raltatro.cuterun.view.CheerBallView;
import com.raltatro.cuterun.view.GradientProgressBar;
import com.raltatro.cuterun.view.WinJumpView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Listens to its own callbacks: taps on the bottom layout, balls stopping at the end of the outer
 * CheerBallViews, and the again, confirm and share buttons of the result WinJumpView.
 */
public class PkActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks, View.OnClickListener, WinJumpView.OnButtonAgainClickListener, WinJumpView.OnButtonConfirmClickListener, CheerBallView.OnOutBallStop, WinJumpView.OnShareClickListener {

    CheerBallView cheerBallView;
    CheerBallView cheerBallViewTop;
    ImageView ivGuideRow;
    ImageView ivCheerTop;
    ImageView ivCheerTopTop;
    private ImageView ivPathTop;
    private ImageView ivPathBottom;
    private ImageView ivPath2Top;
    private ImageView ivPath2Bottom;
    private ImageView ivCountTimer;
    ImageView ivHead;
    ImageView ivBody;
    ImageView ivLeftHand;
    ImageView ivRightHand;
    ImageView ivLeftLeg;
    ImageView ivRightLeg;
    ImageView ivHeadTop;
    ImageView ivBodyTop;
    ImageView ivLeftHandTop;
    ImageView ivRightHandTop;
    ImageView ivLeftLegTop;
    ImageView ivRightLegTop;
    private ImageView ivCheerBottom;
    private ImageView ivCheerBottomTop;
    /**
     * Inner ball views receive only balls forwarded by onOutBallStop; initView calls setOut(false)
     * on both.
     */
    private CheerBallView cheerBallBottomIn;
    private CheerBallView cheerBallTopIn;
    private RelativeLayout rlBottom;
    private RelativeLayout rlTop;
    private RelativeLayout rlWin;
    private TextView tvAddGold;
    private TextView tvAddExperience;
    private AnimationDrawable adBottom;
    private AnimationDrawable adTop;
    private GradientProgressBar gradientProgressBar;
    private TextView tvLevel;
    private ImageView ivBodyWin;
    private ImageView ivLeftHandWin;
    private ImageView ivRightHandWin;
    private ImageView ivLeftLegWin;
    private ImageView ivRightLegWin;
    private TextView tvUserName;
    private UserEntity userEntity;
    private WinJumpView winJump;
    private TextView tvDiamond;
    private TextView tvGold;
    private ImageView ivWinOrFailed;
    private ImageView ivBubbleTop;
    private TextView tvBubbleTop;
    private ImageView ivBubbleBottom;
    private TextView tvBubbleBottom;
    private ImageView ivBoomBottom;
    private ImageView ivBoomTop;
    private ImageView ivHeadWin;
    private List<Long> clicksCount;
    private HeroEntity heroEntity;
    private ImageView ivBoom;

    private Animation animHeadScale;
    private Animation animHeadScaleTop;

    /**
     * Counts replayed opponent taps; despite the name, it drives growth of the bottom hero's head
     * (ivHead) and the loss explosion.
     */
    private int bottomCurrentCount = 0;
    /**
     * Counts the player's taps; each one past the fifth enlarges the top, opponent head, and a
     * high enough count triggers the win explosion.
     */
    private int topCurrentCount = 0;
    /**
     * Head scale factors start at 1.0 and rise by scaleIncreasing per tap past the fifth; each
     * Current value is set equal to its Scale value after every rise.
     */
    private float headBigCurrent = 1.0f;
    private float headBigScale = 1.0f;
    private float headBigCurrentTop = 1.0f;
    private float headBigScaleTop = 1.0f;
    /**
     * True only from the end of the countdown until an explosion, pause or Back exit; taps and
     * replay steps are ignored while false.
     */
    private boolean isClick = false;
    /**
     * Set by the first showWinOrFailed call so rewards and the save run once per match; onResume
     * clears it on a fresh start.
     */
    private boolean isEnd = false;
    private Animation animHeadShakeTop;
    private Animation animHeadShake;

    /**
     * Countdown frames decoded in timeCountDown; TimeHandler shows them from the last index down
     * to the first.
     */
    private Bitmap[] bitmaps;
    private Animation timeCountAnim;

    /**
     * Tap limit: a side explodes when its count already exceeds 100 at the moment of a tap, which
     * is the 102nd player tap; the replay loop also ends at index 99 of topClick.
     */
    private int bombCount = 100;
    /**
     * Tap count at which the endless shake is appended to the matching head set, once per match.
     */
    private int shakeCount = 5;
    private Animation animationRight;

    private Animation animationLeft;

    /**
     * Per-tap growth of a head factor; ten taps past the fifth give 1.001.
     */
    private float scaleIncreasing = 0.0001f;

    private Animation animationCheerTop;

    /**
     * Horizontal shake amplitude in pixels: the head slides from -10 to +10 and back.
     */
    private int headShakeRange1 = 10;

    /**
     * Milliseconds for one shake sweep; the shake repeats in reverse without end.
     */
    private int shakeTime = 96;

    private AnimationSet animHeadSetTop;
    private AnimationSet animGuideRow;

    private AnimationSet animHeadSet;
    private AnimationSet animationSetLeft;
    private AnimationSet animationSetRight;
    private AnimationSet animationSetLeftTop;
    private AnimationSet animationSetRightTop;
    private Animation animationCheerTopTop;
    private List<HeroEntity> heroEntities;
    private int addGold;
    private int addExperience;
    /**
     * Milliseconds for one half of an arm swing or cheer hop; initData sets it to 80, and it must
     * run before initDataTop or the top animations would get a duration of zero.
     */
    private int cheerTime;
    /**
     * Opponent tap timestamps in milliseconds; the replay uses only the gaps between neighbours,
     * not their absolute values.
     */
    private List<Long> topClick;
    private Random random;
    private int soundId;
    private SoundPool soundPool;
    private TimeHandler timeHandler;
    private HeroEntity heroEntityPk;
    private UserEntity userEntityPk;
    /**
     * Replay cursor into topClick; topClickStart holds the timestamp at this index.
     */
    private int startClickIndex;
    private long topClickStart;
    /**
     * Set by onPause so the following onResume treats the interrupted match as a loss.
     */
    private boolean isHavePause = false;
    /**
     * Screenshot path written by onShareClick just before showShare attaches it.
     */
    private String savePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk);
        // Order matters: initData sets cheerTime, the heroes and the animations that initDataTop
        // and initView read, and initView must bind rlBottom before addListener registers it.
        flashAnimation();
        initData();
        initDataTop();
        initView();
        addListener();
    }

    /**
     * Plays a one-off flash: the image shrinks from 60 times its size to normal over 600 ms, grows
     * back once through the reverse repeat, and is hidden after 1200 ms in total.
     */
    private void flashAnimation() {
        ivFlash = (ImageView) findViewById(R.id.iv_flash);
        Animation animation = new ScaleAnimation(60f, 1f, 60f, 1f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(600);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        ivFlash.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivFlash.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private ImageView ivFlash;

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation takes the else branch and hides the result panel; a
        // resume after onPause shows a loss. showWinOrFailed does nothing if this match had
        // already ended.
        if (isHavePause) {
            isHavePause = false;
            showWinOrFailed(false);
        } else {
            rlWin.setVisibility(View.GONE);
            isEnd = false;
        }
    }

    @Override
    public void onButtonAgainClick() {
        // Starts a new opponent search and closes this match screen so Back does not return to it.
        startActivity(new Intent(this, HeroMatchingActivity.class));
        finish();
    }

    @Override
    public void onButtonConfirmClick() {//返回按钮
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onShareClick() {
        // The screenshot is written to shot.jpg in the image folder, and savePath is set first
        // because showShare reads the image from that path.
        Bitmap bitmap = BitmapUtil.shotActivityNoBar(this);
        String imgName = "shot.jpg";
        File saveFile = FileUtil.getSaveFile(Const.SAVE_IMG, imgName);
        savePath = saveFile.getAbsolutePath();
        FileUtil.saveBitmapToFile(saveFile, bitmap);
        showShare();
    }

    @Override
    public void onOutBallStop(boolean isBottom) {//收到游戏球发来的碰撞消息
        // A ball finishing the bottom outer path continues in the top inner view and vice versa,
        // so each side's taps travel on to the other hero's head.
        if (isBottom) {
            cheerBallTopIn.addBall(isBottom);
        } else {
            cheerBallBottomIn.addBall(isBottom);
        }
    }

    @Override
    public void exit() {

    }

    private void addWinData() {

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {//按返回键要提示
        // Back does not close the screen here; doubleExit decides what to do from the match state.
        doubleExit();
    }

    /**
     * Decodes the three countdown frames and starts the chain on TimeHandler: messages 3, 2 and 1
     * each show one frame with a 0.3-to-1.0 zoom and post the next one second later, and message 4
     * ends the countdown.
     */
    private void timeCountDown() {
        bitmaps = new Bitmap[3];
        bitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable
                .time_count1);
        bitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable
                .time_count2);
        bitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable
                .time_count3);
        ivCountTimer.setVisibility(View.VISIBLE);
        timeCountAnim = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        timeCountAnim.setDuration(1000);
        timeHandler.sendEmptyMessage(3);
    }

    /**
     * Builds the opponent's animations as mirror images of initData's: arms rotate from 180 to 120
     * degrees about swapped pivots, the cheer sprite hops up 100 px instead of down, and the head
     * scales about a pivot at 45 percent of its height. Each swing plays forward and then reverses
     * once, so one cheer lasts two cheerTime periods, 160 ms. animationLeft and animationRight are
     * reassigned here; the bottom sets built in initData keep their own instances.
     */
    private void initDataTop() {
        animationSetLeftTop = new AnimationSet(this, null);
        animationLeft = new RotateAnimation(180f, 120f, Animation.RELATIVE_TO_SELF, 0.25f, Animation
                .RELATIVE_TO_SELF, 0.45f);
        animationLeft.setDuration(cheerTime);
        animationLeft.setRepeatCount(1);
        animationLeft.setRepeatMode(Animation.REVERSE);
        animationSetLeftTop.addAnimation(animationLeft);

        animationSetRightTop = new AnimationSet(this, null);
        animationRight = new RotateAnimation(-180f, -120f, Animation
                .RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.45f);
        animationRight.setDuration(cheerTime);
        animationRight.setRepeatCount(1);
        animationRight.setRepeatMode(Animation.REVERSE);
        animationSetRightTop.addAnimation(animationRight);

        animationCheerTopTop = new TranslateAnimation(0, 0, 0, -100);
        animationCheerTopTop.setDuration(cheerTime);
        animationCheerTopTop.setRepeatMode(Animation.REVERSE);
        animationCheerTopTop.setRepeatCount(1);

        animHeadSetTop = new AnimationSet(this, null);
        animHeadScaleTop = new ScaleAnimation(headBigCurrent, headBigCurrent,
                headBigScale, headBigScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.45f);
        animHeadScaleTop.setFillAfter(true);
        animHeadScaleTop.setDuration(cheerTime);
        animHeadSetTop.addAnimation(animHeadScaleTop);

        animHeadShakeTop = new TranslateAnimation(-headShakeRange1, headShakeRange1, 0, 0);
        animHeadShakeTop.setDuration(shakeTime);
        animHeadShakeTop.setRepeatCount(Animation.INFINITE);
        animHeadShakeTop.setRepeatMode(Animation.REVERSE);
    }

    /**
     * Expects the extras user1, user2, heroEntity and heroEntityPk. Each hero name must match an
     * entry in the respective user's hero list; otherwise the hero field stays null and initView
     * dereferences it when reading the level.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        userEntity = (UserEntity) bundle.getSerializable("user1");
        heroEntities = userEntity.getHeroEntityList();
        userEntityPk = (UserEntity) bundle.getSerializable("user2");
        List<HeroEntity> heroEntitiesPk = userEntityPk.getHeroEntityList();

        String name = bundle.getString("heroEntity");
        topClick = userEntityPk.getClicks();
        random = new Random();
        timeHandler = new TimeHandler();
        // Message 8 starts the music and the countdown 600 ms after creation.
        timeHandler.sendEmptyMessageDelayed(8, 600);
        // When the opponent has no recorded taps, a synthetic replay of 100 taps 250 ms apart is
        // built: 250, 500, and so on up to 25000.
        if (topClick == null) {
            long click = 0;
            topClick = new ArrayList<>();
            for (int i = 0; i < bombCount; i++) {
                click += 250;
                topClick.add(click);
            }
        }
        startClickIndex = 0;
        // The first timestamp is only a base; each replay delay is the difference to the following
        // entry.
        topClickStart = topClick.get(startClickIndex);
        // Linear search by name; the first matching hero is used.
        for (int i = 0; i < heroEntities.size(); i++) {
            HeroEntity hh = heroEntities.get(i);
            String name1 = hh.getHeroName();
            if (name.equals(name1)) {
                heroEntity = hh;
                break;
            }
        }
        String namePk = bundle.getString("heroEntityPk");
        for (int i = 0; i < heroEntitiesPk.size(); i++) {
            HeroEntity hh = heroEntitiesPk.get(i);
            String name1 = hh.getHeroName();
            if (name1.equals(namePk)) {
                heroEntityPk = hh;
                break;
            }
        }
        // Both sides use 80 ms per swing half, so one arm cheer finishes in 160 ms.
        cheerTime = 80;
        animationSetLeft = new AnimationSet(this, null);
        // The player's arms rotate from 180 to 240 degrees and back; the top side turns the other
        // way with swapped pivots to mirror them.
        animationLeft = new RotateAnimation(180f, 240f, Animation.RELATIVE_TO_SELF,
                0.75f, Animation.RELATIVE_TO_SELF, 0.55f);
        animationLeft.setDuration(cheerTime);
        animationLeft.setRepeatCount(1);
        animationLeft.setRepeatMode(Animation.REVERSE);
        animationSetLeft.addAnimation(animationLeft);

        animationSetRight = new AnimationSet(this, null);
        animationRight = new RotateAnimation(-180f, -240f, Animation.RELATIVE_TO_SELF,
                0.25f, Animation.RELATIVE_TO_SELF, 0.55f);
        animationRight.setDuration(cheerTime);
        animationRight.setRepeatCount(1);
        animationRight.setRepeatMode(Animation.REVERSE);
        animationSetRight.addAnimation(animationRight);

        // Moves the player's cheer sprite 100 px down and back; the opponent's moves up instead.
        animationCheerTop = new TranslateAnimation(0, 0, 0, 100);
        animationCheerTop.setDuration(cheerTime);
        animationCheerTop.setRepeatMode(Animation.REVERSE);
        animationCheerTop.setRepeatCount(1);

        animHeadSet = new AnimationSet(this, null);
        // Begins as an identity scale with both factors at 1.0 and fillAfter, so the head keeps
        // the size the set last applied; later taps append larger scales.
        animHeadScale = new ScaleAnimation(headBigCurrent, headBigCurrent,
                headBigScale, headBigScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.6f);
        animHeadScale.setFillAfter(true);
        animHeadScale.setDuration(cheerTime);
        animHeadSet.addAnimation(animHeadScale);

        animHeadShake = new TranslateAnimation(-headShakeRange1, headShakeRange1, 0, 0);
        animHeadShake.setDuration(shakeTime);
        animHeadShake.setRepeatCount(Animation.INFINITE);
        animHeadShake.setRepeatMode(Animation.REVERSE);

        // The guide arrow bobs 60 px down and back without end.
        animGuideRow = new AnimationSet(this, null);
        // A duration set on an AnimationSet is pushed to its children, so each sweep of the arrow
        // takes 200 ms.
        animGuideRow.setDuration(200);
        Animation animGuideRowTranslate = new TranslateAnimation(0, 0, 0, 60);
        animGuideRowTranslate.setRepeatCount(Animation.INFINITE);
        animGuideRowTranslate.setRepeatMode(Animation.REVERSE);
        animGuideRow.addAnimation(animGuideRowTranslate);

        clicksCount = new ArrayList<>();
        // Up to 30 cheer sounds may overlap on the music stream; soundId identifies the cheer clip
        // for play calls in onClick.
        soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(getApplicationContext(), R.raw.cheer, 1);
    }

    /**
     * Binds both halves of the arena, the four ball views and the result panel, and loads each
     * hero's part images for its current tier. The ball views are surface views placed above the
     * window with a translucent format, so the arena shows through their unpainted areas.
     */
    private void initView() {
        ImageView ivBg = (ImageView) findViewById(R.id.iv_pk_bg);
        Glide.with(this).load(R.drawable.pk_bg).into(ivBg);
        ivBoom = (ImageView) findViewById(R.id.iv_boom);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        ivBody = (ImageView) findViewById(R.id.iv_body);
        ivLeftHand = (ImageView) findViewById(R.id.iv_left_hand);
        ivRightHand = (ImageView) findViewById(R.id.iv_right_hand);
        ivLeftLeg = (ImageView) findViewById(R.id.iv_left_leg);
        ivRightLeg = (ImageView) findViewById(R.id.iv_right_leg);
        ivCheerTop = (ImageView) findViewById(R.id.iv_cheer_top);
        Glide.with(this).load(R.drawable.cheer_top).into(ivCheerTop);
        ivCheerBottom = (ImageView) findViewById(R.id.iv_cheer_bottom);
        Glide.with(this).load(R.drawable.cheer_bottom).into(ivCheerBottom);
        ivGuideRow = (ImageView) findViewById(R.id.iv_guide_row);
        Glide.with(this).load(R.drawable.guide_row).into(ivGuideRow);
        ivGuideRow.startAnimation(animGuideRow);
        ivPathBottom = (ImageView) findViewById(R.id.iv_path_bottom);
        Glide.with(this).load(R.drawable.ball_path_bottom).into(ivPathBottom);
        ivPathTop = (ImageView) findViewById(R.id.iv_path_top);
        Glide.with(this).load(R.drawable.ball_path2_bottom).into(ivPathTop);
        cheerBallView = (CheerBallView) findViewById(R.id.cbv_path);
        cheerBallView.setZOrderOnTop(true);
        cheerBallView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        cheerBallView.setOnOutBallStopListener(this);
        cheerBallTopIn = (CheerBallView) findViewById(R.id.cbv_path_head_top);
        cheerBallTopIn.setZOrderOnTop(true);
        cheerBallTopIn.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        cheerBallTopIn.setOut(false);
        cheerBallBottomIn = (CheerBallView) findViewById(R.id.cbv_path_head_bottom);
        cheerBallBottomIn.setZOrderOnTop(true);
        cheerBallBottomIn.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        cheerBallBottomIn.setOut(false);
        ivBubbleBottom = (ImageView) findViewById(R.id.iv_bubble_bottom);
        tvBubbleBottom = (TextView) findViewById(R.id.tv_bubble_bottom);
        ivBoomBottom = (ImageView) findViewById(R.id.iv_boom_bottom);
        int level = heroEntity.getHeroLevel();
        // Tiers 1 to 3 select level entries 0 to 2; any other tier leaves the part views as laid
        // out. Legs load only when the left-leg path is non-empty, and the right-leg path is then
        // loaded as well.
        switch (level) {
            case 1:
                HeroLevelDataEntity heroLevelDataEntity = heroEntity.getHeroLevelEntities().get(0);
                Glide.with(this).load(heroLevelDataEntity.getHeadPath1()).into(ivHead);
                Glide.with(this).load(heroLevelDataEntity.getBodyPath()).into(ivBody);
                Glide.with(this).load(heroLevelDataEntity.getLeftHandPath()).into(ivLeftHand);
                Glide.with(this).load(heroLevelDataEntity.getRightHandPath()).into(ivRightHand);
                if (!TextUtils.isEmpty(heroLevelDataEntity.getLeftLegPath())) {
                    Glide.with(this).load(heroLevelDataEntity.getLeftLegPath()).into(ivLeftLeg);
                    Glide.with(this).load(heroLevelDataEntity.getRightLegPath()).into(ivRightLeg);
                }
                break;
            case 2:
                heroLevelDataEntity = heroEntity.getHeroLevelEntities().get(1);
                Glide.with(this).load(heroLevelDataEntity.getHeadPath1()).into(ivHead);
                Glide.with(this).load(heroLevelDataEntity.getBodyPath()).into(ivBody);
                Glide.with(this).load(heroLevelDataEntity.getLeftHandPath()).into(ivLeftHand);
                Glide.with(this).load(heroLevelDataEntity.getRightHandPath()).into(ivRightHand);
                if (!TextUtils.isEmpty(heroLevelDataEntity.getLeftLegPath())) {
                    Glide.with(this).load(heroLevelDataEntity.getLeftLegPath()).into(ivLeftLeg);
                    Glide.with(this).load(heroLevelDataEntity.getRightLegPath()).into(ivRightLeg);
                }
                break;
            case 3:
                heroLevelDataEntity = heroEntity.getHeroLevelEntities().get(2);
                Glide.with(this).load(heroLevelDataEntity.getHeadPath1()).into(ivHead);
                Glide.with(this).load(heroLevelDataEntity.getBodyPath()).into(ivBody);
                Glide.with(this).load(heroLevelDataEntity.getLeftHandPath()).into(ivLeftHand);
                Glide.with(this).load(heroLevelDataEntity.getRightHandPath()).into(ivRightHand);
                if (!TextUtils.isEmpty(heroLevelDataEntity.getLeftLegPath())) {
                    Glide.with(this).load(heroLevelDataEntity.getLeftLegPath()).into(ivLeftLeg);
                    Glide.with(this).load(heroLevelDataEntity.getRightLegPath()).into(ivRightLeg);
                }
                break;
        }


        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        ivHeadTop = (ImageView) findViewById(R.id.iv_head_top);
        ivBodyTop = (ImageView) findViewById(R.id.iv_body_top);
        // The top figure's left fields bind to the views whose ids read right, and the reverse, so
        // each stored part image lands in the mirrored slot of the opponent layout.
        ivLeftHandTop = (ImageView) findViewById(R.id.iv_right_hand_top);
        ivRightHandTop = (ImageView) findViewById(R.id.iv_left_hand_top);
        cheerBallViewTop = (CheerBallView) findViewById(R.id.cbv_path_top);
        ivLeftLegTop = (ImageView) findViewById(R.id.iv_right_leg_top);
        ivRightLegTop = (ImageView) findViewById(R.id.iv_left_leg_top);
        cheerBallViewTop.setZOrderOnTop(true);
        cheerBallViewTop.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        cheerBallViewTop.setOnOutBallStopListener(this);
        ivCheerTopTop = (ImageView) findViewById(R.id.iv_cheer_top_top);
        Glide.with(this).load(R.drawable.cheer_top).into(ivCheerTopTop);
        ivCheerBottomTop = (ImageView) findViewById(R.id.iv_cheer_bottom_top);
        Glide.with(this).load(R.drawable.cheer_bottom).into(ivCheerBottomTop);
        ivPath2Top = (ImageView) findViewById(R.id.iv_path2_top);
        Glide.with(this).load(R.drawable.ball_path2_top).into(ivPath2Top);
        ivPath2Bottom = (ImageView) findViewById(R.id.iv_path2_bottom);
        Glide.with(this).load(R.drawable.ball_path_top).into(ivPath2Bottom);
        ivCountTimer = (ImageView) findViewById(R.id.iv_count_down);
        ivBubbleTop = (ImageView) findViewById(R.id.iv_bubble_top);
        tvBubbleTop = (TextView) findViewById(R.id.tv_bubble_top);
        ivBoomTop = (ImageView) findViewById(R.id.iv_boom_top);

        int levelPk = heroEntityPk.getHeroLevel();
        switch (levelPk) {
            case 1:
                HeroLevelDataEntity heroLevelDataEntityPk = heroEntityPk.getHeroLevelEntities().get(0);
                Glide.with(this).load(heroLevelDataEntityPk.getHeadPath1()).into(ivHeadTop);
                Glide.with(this).load(heroLevelDataEntityPk.getBodyPath()).into(ivBodyTop);
                Glide.with(this).load(heroLevelDataEntityPk.getLeftHandPath()).into(ivLeftHandTop);
                Glide.with(this).load(heroLevelDataEntityPk.getRightHandPath()).into(ivRightHandTop);
                if (!TextUtils.isEmpty(heroLevelDataEntityPk.getLeftLegPath())) {
                    Glide.with(this).load(heroLevelDataEntityPk.getLeftLegPath()).into(ivLeftLegTop);
                    Glide.with(this).load(heroLevelDataEntityPk.getRightLegPath()).into(ivRightLegTop);
                }
                break;
            case 2:
                heroLevelDataEntityPk = heroEntityPk.getHeroLevelEntities().get(1);
                Glide.with(this).load(heroLevelDataEntityPk.getHeadPath1()).into(ivHeadTop);
                Glide.with(this).load(heroLevelDataEntityPk.getBodyPath()).into(ivBodyTop);
                Glide.with(this).load(heroLevelDataEntityPk.getLeftHandPath()).into(ivLeftHandTop);
                Glide.with(this).load(heroLevelDataEntityPk.getRightHandPath()).into(ivRightHandTop);
                if (!TextUtils.isEmpty(heroLevelDataEntityPk.getLeftLegPath())) {
                    Glide.with(this).load(heroLevelDataEntityPk.getLeftLegPath()).into(ivLeftLegTop);
                    Glide.with(this).load(heroLevelDataEntityPk.getRightLegPath()).into(ivRightLegTop);
                }
                break;
            case 3:
                heroLevelDataEntityPk = heroEntityPk.getHeroLevelEntities().get(2);
                Glide.with(this).load(heroLevelDataEntityPk.getHeadPath1()).into(ivHeadTop);
                Glide.with(this).load(heroLevelDataEntityPk.getBodyPath()).into(ivBodyTop);
                Glide.with(this).load(heroLevelDataEntityPk.getLeftHandPath()).into(ivLeftHandTop);
                Glide.with(this).load(heroLevelDataEntityPk.getRightHandPath()).into(ivRightHandTop);
                if (!TextUtils.isEmpty(heroLevelDataEntityPk.getLeftLegPath())) {
                    Glide.with(this).load(heroLevelDataEntityPk.getLeftLegPath()).into(ivLeftLegTop);
                    Glide.with(this).load(heroLevelDataEntityPk.getRightLegPath()).into(ivRightLegTop);
                }
                break;
        }

        // Lookups are scoped to rlWin because ids such as iv_head are also used by the bottom
        // hero; searching inside the panel picks the panel's copies.
        rlWin = (RelativeLayout) findViewById(R.id.rl_win);
        tvGold = (TextView) rlWin.findViewById(R.id.tv_win_gold);
        tvDiamond = (TextView) rlWin.findViewById(R.id.tv_win_diamond);
        ivWinOrFailed = (ImageView) rlWin.findViewById(R.id.iv_win);
        tvUserName = (TextView) rlWin.findViewById(R.id.tv_username);
        tvAddGold = (TextView) rlWin.findViewById(R.id.tv_gold_add);
        tvAddExperience = (TextView) rlWin.findViewById(R.id.tv_experience);
        tvLevel = (TextView) rlWin.findViewById(R.id.tv_level);
        gradientProgressBar = (GradientProgressBar) rlWin.findViewById(R.id.gp_win);
        ivHeadWin = (ImageView) rlWin.findViewById(R.id.iv_head);
        ivBodyWin = (ImageView) rlWin.findViewById(R.id.iv_body);
        ivLeftHandWin = (ImageView) rlWin.findViewById(R.id.iv_left_hand);
        ivRightHandWin = (ImageView) rlWin.findViewById(R.id.iv_right_hand);
        ivLeftLegWin = (ImageView) rlWin.findViewById(R.id.iv_left_leg);
        ivRightLegWin = (ImageView) rlWin.findViewById(R.id.iv_right_leg);
        winJump = (WinJumpView) rlWin.findViewById(R.id.wj_win);
        winJump.setZOrderOnTop(true);
        winJump.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        winJump.setOnButtonAgainClickListener(this);
        winJump.setOnButtonConfirmClickListener(this);
        winJump.setOnShareClickListener(this);
    }

    /**
     * 显示分享界面
     */
    private void showShare() {
        String url = userEntity.getDownUrl();
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("跑萌");
        oks.setTitleUrl(url);
        oks.setText("可爱的萌宠\n趣味在线pk\n跑萌运动健康类养成APP，快来下载吧\n" + url);
        oks.setImagePath(savePath);//确保SDcard下面存在此张图片
        oks.setUrl(url);
        oks.setComment("超好玩，多种场景任意选择");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bottom:
                if (isClick) {
                    if ((topCurrentCount % 18 == 0) && (topCurrentCount != 0)) {
                        //每点击18次显示一条气泡提示
                        int noticeIndex = random.nextInt(Const.PK_NOTICES_ME.length);
                        tvBubbleBottom.setText(Const.PK_NOTICES_ME[noticeIndex]);
                        Glide.with(this).load(R.drawable.bubble).into(ivBubbleBottom);
                        ivBubbleBottom.setVisibility(View.VISIBLE);
                        tvBubbleBottom.setVisibility(View.VISIBLE);
                        // Hides the bubble after 2 seconds; the next bubble, 18 taps later, reuses
                        // the same views.
                        tvBubbleBottom.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ivBubbleBottom.setVisibility(View.GONE);
                                tvBubbleBottom.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    // true marks a ball launched from the bottom; onOutBallStop forwards it to the
                    // top inner view.
                    cheerBallView.addBall(true);
                    // Plays the cheer at half volume on both channels, priority 1, no loop and
                    // normal rate.
                    soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1.0f);
                    if (topCurrentCount > bombCount) {
                        // startBoom clears isClick, but the rest of this tap still runs, so the
                        // winning tap is still counted and animated.
                        startBoom(true);
                    }
                    // A win stores these times on the user through setClicks, the same field this
                    // screen reads from the opponent for its replay.
                    clicksCount.add(System.currentTimeMillis());
                    topCurrentCount++;
                    if (topCurrentCount == shakeCount) {
                        animHeadSetTop.addAnimation(animHeadShakeTop);
                    }
                    if (topCurrentCount > 5) {
                        ivHeadTop.startAnimation(animHeadSetTop);
                        // Each tap past the fifth raises the top factor by 0.0001 and appends a
                        // new fixed ScaleAnimation with that factor to the same set, so the set
                        // gains one child per tap; after tap 6 the factor is 1.0001.
                        headBigScaleTop += scaleIncreasing;
                        headBigCurrentTop = headBigScaleTop;
                        animHeadScaleTop = new ScaleAnimation(headBigCurrentTop, headBigCurrentTop,
                                headBigScaleTop, headBigScaleTop, Animation
                                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.35f);
                        animHeadSetTop.addAnimation(animHeadScaleTop);
                        animHeadSetTop.setFillAfter(true);
                    }
                    ivLeftHand.startAnimation(animationSetLeft);
                    ivRightHand.startAnimation(animationSetRight);
                    ivCheerTop.startAnimation(animationCheerTop);
                }
                break;
        }
    }

    /**
     * Replays one opponent tap, mirroring onClick but growing the bottom head and launching from
     * the top ball view; it plays no sound and records no time. TimeHandler message 5 calls it on
     * the recorded schedule.
     */
    public void onTopClick() {
        if (isClick) {
            if ((bottomCurrentCount % 18 == 0) && (bottomCurrentCount != 0)) {
                //每点击18次显示一条气泡提示
                int noticeIndex = random.nextInt(Const.PK_NOTICES_ENEMY.length);
                tvBubbleTop.setText(Const.PK_NOTICES_ENEMY[noticeIndex]);
                Glide.with(this).load(R.drawable.bubble).into(ivBubbleTop);
                ivBubbleTop.setVisibility(View.VISIBLE);
                tvBubbleTop.setVisibility(View.VISIBLE);
                tvBubbleTop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivBubbleTop.setVisibility(View.GONE);
                        tvBubbleTop.setVisibility(View.GONE);
                    }
                }, 2000);
            }
            cheerBallViewTop.addBall(false);
            // With the synthetic 100-tap replay the count reaches at most 100, so the loss
            // explosion comes from message 5 rather than from here.
            if (bottomCurrentCount > bombCount) {
                startBoom(false);
            }
            bottomCurrentCount++;
            if (bottomCurrentCount == shakeCount) {
                animHeadSet.addAnimation(animHeadShake);
            }
            if (bottomCurrentCount > 5) {
                ivHead.startAnimation(animHeadSet);
                headBigScale += scaleIncreasing;
                headBigCurrent = headBigScale;
                animHeadScale = new ScaleAnimation(headBigCurrent, headBigScale,
                        headBigCurrent, headBigScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                        .RELATIVE_TO_SELF, 0.65f);
                animHeadSet.addAnimation(animHeadScale);
                animHeadSet.setFillAfter(true);
            }
            ivLeftHandTop.startAnimation(animationSetLeftTop);
            ivRightHandTop.startAnimation(animationSetRightTop);
            ivCheerTopTop.startAnimation(animationCheerTopTop);
        }
    }

    private AnimationDrawable animationDrawable;

    /**
     * Shows the central white blast plus a blast over the losing side, which is the top hero when
     * the player wins, and after 2 seconds posts message 6 for a win or 7 for a loss to hide them
     * and show the result. Clearing isClick stops further taps and ends the replay loop in message
     * 5. The test_boom drawables must be frame animations, since getDrawable is cast to
     * AnimationDrawable.
     */
    private void startBoom(boolean isWin) {
        ivBoom.setVisibility(View.VISIBLE);
        ivBoom.setImageResource(R.drawable.test_boom_white);
        animationDrawable = (AnimationDrawable) ivBoom.getDrawable();
        if (isWin) {
            ivBoomTop.setVisibility(View.VISIBLE);
            ivBoomTop.setImageResource(R.drawable.test_boom);
            adTop = (AnimationDrawable) ivBoomTop.getDrawable();
            adTop.start();
            animationDrawable.start();
            timeHandler.sendEmptyMessageDelayed(6, 2000);
        } else {
            ivBoomBottom.setVisibility(View.VISIBLE);
            ivBoomBottom.setImageResource(R.drawable.test_boom);
            adBottom = (AnimationDrawable) ivBoomBottom.getDrawable();
            adBottom.start();
            animationDrawable.start();
            timeHandler.sendEmptyMessageDelayed(7, 2000);
        }
        isClick = false;
    }

    /**
     * Registers the player's tap target; the opponent side gets no listener and is driven by
     * TimeHandler.
     */
    private void addListener() {
        rlBottom.setOnClickListener(this);
    }

    /**
     * Guarded by isEnd: stops the balls, shows the panel with a win or loss image and music,
     * grants rewards, updates experience and tier, draws the hero with a result-specific head, and
     * saves the user.
     */
    private void showWinOrFailed(boolean isWin) {
        if (!isEnd) {
            isEnd = true;
            stopCheerBall();
            winJump.setWin(isWin);
            rlWin.setVisibility(View.VISIBLE);
            Uri uri = null;
            if (isWin) {
                Glide.with(this).load(R.drawable.win).into(ivWinOrFailed);
                Animation animation = new TranslateAnimation(0, 0, -20, 20);
                animation.setDuration(600);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                ivWinOrFailed.startAnimation(animation);
                // Only a win stores this match's tap times on the user.
                userEntity.setClicks(clicksCount);
                uri = Uri.parse("android.resource://" + getPackageName() + "/2131230726");
            } else {
                Glide.with(this).load(R.drawable.fail).into(ivWinOrFailed);
                // Measured in multiples of its own height, the failure image starts 1080 heights
                // above its place, slides down over 2 seconds, and then stays in place through
                // fillAfter.
                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1080.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(2000);
                animation.setRepeatCount(0);
                animation.setFillAfter(true);
                ivWinOrFailed.startAnimation(animation);
                uri = Uri.parse("android.resource://" + getPackageName() + "/2131230721");
            }
            startMusic(uri, 0.5f);
            Random random = new Random();
            if (isWin) {
                // nextInt(90) returns 0 to 89, so a win yields 60 to 149 gold and, drawn
                // separately, 60 to 149 experience; a loss yields 30 to 59 of each.
                addGold = random.nextInt(90) + 60;
                addExperience = random.nextInt(90) + 60;
            } else {
                addGold = random.nextInt(30) + 30;
                addExperience = random.nextInt(30) + 30;
            }
            int gold = userEntity.getTotalGold() + addGold;
            tvAddExperience.setText("+" + addExperience);
            tvAddGold.setText("+" + addGold);

            setGoldCoin(gold);
            tvUserName.setText(userEntity.getUsername());
            int empirical = heroEntity.getEmpiricalValue();
            empirical += addExperience;
            // Every 200 points is one experience level: with 350 stored and 100 gained, empirical
            // is 450 and newLevel is 2. Only a higher level is written back and announced.
            int newLevel = empirical / 200;
            if (newLevel > heroEntity.getEmiricalLevel()) {
                heroEntity.setEmiricalLevel(newLevel);
                Toast.makeText(this, "升级了，当前等级" + newLevel, Toast.LENGTH_SHORT).show();
            }
            tvLevel.setText("Lv." + heroEntity.getEmiricalLevel());

            // Progress is the remainder above the stored level; for 450 at level 2 it is 50.
            int progress = empirical - heroEntity.getEmiricalLevel() * 200;
            gradientProgressBar.setProgressValue(progress);
            heroEntity.setEmpiricalValue(empirical);
            // The tier follows the experience level: 11 to 19 gives tier 2 and 20 to 29 gives tier
            // 3, while 10 or below, and 30 or above, leave the tier unchanged.
            if (newLevel > 10 && newLevel < 20) {
                heroEntity.setHeroLevel(2);
            } else if (newLevel >= 20 && newLevel < 30) {
                heroEntity.setHeroLevel(3);
            }

            String headPath = null;
            String bodyPath = null;
            String leftLeg = null;
            String leftHand = null;
            String rightLeg = null;
            String rightHand = null;
            HeroLevelDataEntity heroLevelDataEntity;
            int level = heroEntity.getHeroLevel();
            // Tier 1 falls back to the plain head when the win or loss head path is empty; tiers 2
            // and 3 use the win or loss head as stored.
            switch (level) {
                case 1:
                    heroLevelDataEntity = heroEntity.getHeroLevelEntities().get(0);
                    if (isWin) {
                        headPath = heroLevelDataEntity.getHeadPath2();
                    } else {
                        headPath = heroLevelDataEntity.getHeadPath3();
                    }
                    if (TextUtils.isEmpty(headPath)) {
                        headPath = heroLevelDataEntity.getHeadPath1();
                    }
                    bodyPath = heroLevelDataEntity.getBodyPath();
                    leftHand = heroLevelDataEntity.getLeftHandPath();
                    rightHand = heroLevelDataEntity.getRightHandPath();
                    leftLeg = heroLevelDataEntity.getLeftLegPath();
                    rightLeg = heroLevelDataEntity.getRightLegPath();
                    break;
                case 2:
                    heroLevelDataEntity = heroEntity.getHeroLevelEntities().get(1);
                    if (isWin) {
                        headPath = heroLevelDataEntity.getHeadPath2();
                    } else {
                        headPath = heroLevelDataEntity.getHeadPath3();
                    }
                    bodyPath = heroLevelDataEntity.getBodyPath();
                    leftHand = heroLevelDataEntity.getLeftHandPath();
                    rightHand = heroLevelDataEntity.getRightHandPath();
                    leftLeg = heroLevelDataEntity.getLeftLegPath();
                    rightLeg = heroLevelDataEntity.getRightLegPath();
                    break;
                case 3:
                    heroLevelDataEntity = heroEntity.getHeroLevelEntities().get(2);
                    if (isWin) {
                        headPath = heroLevelDataEntity.getHeadPath2();
                    } else {
                        headPath = heroLevelDataEntity.getHeadPath3();
                    }
                    bodyPath = heroLevelDataEntity.getBodyPath();
                    leftHand = heroLevelDataEntity.getLeftHandPath();
                    rightHand = heroLevelDataEntity.getRightHandPath();
                    leftLeg = heroLevelDataEntity.getLeftLegPath();
                    rightLeg = heroLevelDataEntity.getRightLegPath();
                    break;
            }

            Glide.with(this).load(headPath).into(ivHeadWin);
            Glide.with(this).load(bodyPath).into(ivBodyWin);
            Glide.with(this).load(leftHand).into(ivLeftHandWin);
            Glide.with(this).load(rightHand).into(ivRightHandWin);
            if (!TextUtils.isEmpty(leftLeg)) {
                Glide.with(this).load(leftLeg).into(ivLeftLegWin);
                Glide.with(this).load(rightLeg).into(ivRightLegWin);
            }
            // heroEntity is an element of heroEntities, so its new experience, level and tier are
            // saved with the list. The update runs asynchronously and reports only a failure, with
            // a toast.
            userEntity.setTotalGold(gold);
            userEntity.setHeroEntityList(heroEntities);
            userEntity.update(userEntity.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e != null) {
                        Toast.makeText(PkActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * Stops and hides all four ball views; called from showWinOrFailed, onPause and the Back exit
     * path, so it can run more than once per match.
     */
    private void stopCheerBall() {
        cheerBallView.stop();
        cheerBallView.setVisibility(View.INVISIBLE);
        cheerBallViewTop.stop();
        cheerBallViewTop.setVisibility(View.INVISIBLE);
        cheerBallBottomIn.stop();
        cheerBallBottomIn.setVisibility(View.INVISIBLE);
        cheerBallTopIn.stop();
        cheerBallTopIn.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks MusicService to play the given URI at the given volume, passing the URI as a string
     * extra.
     */
    private void startMusic(Uri uri, float volume) {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(MusicService.PLAY);
        intent.putExtra("volume", volume);
        intent.putExtra("musicPath", uri.toString());
        startService(intent);
    }

    private void stopBgMusic() {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(MusicService.STOP);
        startService(intent);
    }

    /**
     * Totals from 100000 upward are shown in units of ten thousand through getSpannableString;
     * smaller totals, such as 99999, are shown as plain digits.
     */
    private void setGoldCoin(int goldCoin) {
        if (goldCoin >= 100000) {
            SpannableString styledText = getSpannableString(goldCoin);
            tvGold.setText(styledText);
        } else {
            tvGold.setText(String.valueOf(goldCoin));
        }
    }

    @NonNull
    private SpannableString getSpannableString(double totalGold) {
        String result = String.format("%.1f", totalGold / 10000);
        String spanText = result + "w";
        SpannableString styledText = new SpannableString(spanText);
        int spanLength = spanText.length();
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style_matching_big_text), 0, spanLength - 1, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style_matching_small_text), spanLength - 1, spanLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
        stopCheerBall();
        isClick = false;
        isHavePause = true;
        stopBgMusic();
    }

    /**
     * 拦截后退事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * True during the two-second window after the first Back press in a running match.
     */
    private boolean isExit = false;

    /**
     * In a running match, the first Back press only warns and sets isExit, which message 12 clears
     * after 2 seconds; a second press within that window posts message 13. Once the result is
     * shown, a single press is enough. During the countdown, or between an explosion and the
     * result, isClick and isEnd are both false and Back does nothing.
     */
    private void doubleExit() {
        if (isClick && !isExit) {
            isExit = true;
            Toast.makeText(this, "不管宠物了吗？再次点击退出", Toast.LENGTH_SHORT).show();
            timeHandler.sendEmptyMessageDelayed(12, 2000);
        } else if (isClick || isEnd) {
            timeHandler.sendEmptyMessage(13);
        }
    }

    /**
     * Reads the boom array resource into resource ids, storing -1 for entries that are not
     * resources, and recycles the TypedArray before returning.
     */
    private int[] getRes() {
        TypedArray typedArray = getResources().obtainTypedArray(R.array.boom);
        int len = typedArray.length();
        int[] resId = new int[len];
        for (int i = 0; i < len; i++) {
            resId[i] = typedArray.getResourceId(i, -1);
        }
        typedArray.recycle();
        return resId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    /**
     * Handler created in onCreate on the main thread, so all timed steps run there, keyed by
     * message code: 8 starts music and the countdown, 3 to 2 to 1 to 4 runs the countdown, 5
     * replays opponent taps, 6 and 7 end the explosions, and 12 and 13 to 14 handle Back.
     */
    class TimeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A message is obtained on every call but sent only by cases 1 to 3; a Message can be
            // sent only once, so each step takes a new one.
            Message message = timeHandler.obtainMessage();
            switch (msg.what) {
                case 1:
                    ivCountTimer.setImageBitmap(bitmaps[0]);
                    ivCountTimer.startAnimation(timeCountAnim);
                    message.what = 4;
                    sendMessageDelayed(message, 1000);
                    addWinData();
                    break;
                case 2:
                    ivCountTimer.setImageBitmap(bitmaps[1]);
                    ivCountTimer.startAnimation(timeCountAnim);
                    message.what = 1;
                    sendMessageDelayed(message, 1000);
                    break;
                case 3:
                    ivCountTimer.setImageBitmap(bitmaps[2]);
                    ivCountTimer.startAnimation(timeCountAnim);
                    message.what = 2;
                    sendMessageDelayed(message, 1000);
                    break;
                case 4:
                    ivCountTimer.setVisibility(View.GONE);
                    // Taps count from this point, and the first replay tap fires at once.
                    isClick = true;
                    timeHandler.sendEmptyMessage(5);
                    break;
                case 5:
                    onTopClick();
                    if (isClick) {
                        // With bombCount 100 the replay stops at index 99: that call is the 100th
                        // replay tap, and it explodes as a loss. Otherwise the next replay is
                        // scheduled after the gap between recorded taps, for example 250 ms with
                        // the synthetic list.
                        if (startClickIndex > bombCount - 2) {
                            startBoom(false);
                        } else {
                            long delay = topClick.get(startClickIndex + 1) - topClickStart;
                            topClickStart = topClick.get(startClickIndex + 1);
                            startClickIndex++;
                            sendEmptyMessageDelayed(5, delay);
                        }
                    }
                    break;
                case 6://PK胜利爆炸动画之后
                    animationDrawable.stop();
                    adTop.stop();
                    ivBoomTop.setVisibility(View.INVISIBLE);
                    ivBoom.setVisibility(View.INVISIBLE);
                    showWinOrFailed(true);
                    break;
                case 7://PK失败爆炸动画之后
                    animationDrawable.stop();
                    adBottom.stop();
                    ivBoomBottom.setVisibility(View.INVISIBLE);
                    ivBoom.setVisibility(View.INVISIBLE);
                    showWinOrFailed(false);
                    break;
                case 8:
                    // Countdown music at volume 0.3, then the 3-2-1 countdown begins.
                    Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131230725");
                    startMusic(uri, 0.3f);
                    timeCountDown();
                    break;
                case 12:
                    isExit = false;
                    break;
                case 13:
                    // Disables taps so a replay message already queued does not continue the loop,
                    // then waits 300 ms through message 14 before opening the main screen.
                    isClick = false;
                    stopCheerBall();
                    ivHead.clearAnimation();
                    ivHeadTop.clearAnimation();
                    timeHandler.sendEmptyMessageDelayed(14, 300);
                    break;
                case 14:
                    startActivity(new Intent(PkActivity.this, MainActivity.class));
                    break;
            }
        }
    }
}
