/*
 * Runs the main game screen: a pager of the user's heroes, gold and diamond counters, and a Box2D
 * fragment where tapping a hero spends steps and launches stars and diamonds that pay out when
 * destroyed. Step counts come from StepService through a Messenger exchange. onStart binds the
 * service, starting it if needed, and onServiceConnected sends the first request. MainHandler then
 * shows each reply after subtracting the steps already spent and requests again 500 ms later. The
 * same handler also receives login, registration and back-key timer results as numbered messages.
 * saveUserData copies the local counters into userEntity before each Bmob update; this runs on
 * pause, or before another screen is opened.
 */
package com.raltatro.cuterun;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badoo.mobile.util.WeakHandler;
import com.raltatro.cuterun.adapter.VPHeroAdapter;
import com.raltatro.cuterun.biz.BmobBiz;
import com.raltatro.cuterun.box2d.Box2DFragment;
import com.raltatro.cuterun.box2d.Box2dEffectView;
import com.raltatro.cuterun.entity.CuteRunData;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.service.MusicService;
import com.raltatro.cuterun.service.StepService;
import com.raltatro.cuterun.util.Const;
import com.raltatro.cuterun.util.DateUtil;
import com.raltatro.cuterun.util.DbUtils;
import com.raltatro.cuterun.view.PhotoPopWindow;
import com.raltatro.cuterun.view.RunScoreView;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Random;

/**
 * Implements the hero-tap, Box2D fragment, ball-destroy, click and Bmob file callbacks, so events
 * from the pager, the physics fragment and the buttons all end up changing this activity's fields.
 */
public class MainActivity extends BaseActivity implements VPHeroAdapter.OnHeroClick, AndroidFragmentApplication.Callbacks, Box2dEffectView.OnBallDestroy, View.OnClickListener, BmobBiz.OnBmobFileLoadListener {
    /**
     * Set to a MainHandler in initView. It receives login, register and back-key messages and is
     * passed to the adapter and PhotoPopWindow. This makes it one of two MainHandler instances;
     * the other backs mGetReplyMessenger.
     */
    private Handler handler;
    private VPHeroAdapter adapter;
    private ViewPager vpHero;
    private ImageView ivThemeStore, ivPk, ivLock, ivRankNotice;
    private TextView tvGoldCoin, tvDiamond;
    private FrameLayout mBoxContainer;
    /**
     * Taken from userEntity after login, register or onStart. The pager arrows compare index with
     * its size, so it must be set before those arrows are used.
     */
    private List<HeroEntity> heroEntities;
    private ImageView ivGold, ivDiamond;
    private RelativeLayout rlWelcome, rlRegister, rLogin;
    private EditText etNickName, etPassword, etRegisterUsername, etRegisterPassword, etRegisterConfirm;
    private Button btnNickName, btnRegister;
    private TextView tvLogin, tvRegister, tvBubble, tvUserName;
    private ImageView ivBubble, ivLoginText, ivRegisterText, ivDialog, ivLeft, ivRight;
    /**
     * Last intent delivered through onNewIntent, read by onStart for its currentHero extra. It
     * stays null until a new intent arrives, and then the pager keeps its position.
     */
    private Intent intent;
    private UserEntity userEntity;
    private Random random;
    private PhotoPopWindow photoPopWindow;


    /**
     * Raw step count from the last service reply, plus 1000 on the account's creation day; spent
     * steps are not yet subtracted.
     */
    private int saveStep = 0;    //从服务得到步数
    /**
     * Steps still available, equal to saveStep minus costStep and floored at 0. saveUserData
     * stores it in userEntity, and onStart shows it before the first reply arrives.
     */
    private static int showStep = 0;//主界面展示的步数
    /**
     * Steps spent on hero taps. It is loaded from userEntity on login or start, reset to 0 on
     * registration, and raised by onHeroClick. Because it is static, it outlives a recreated
     * activity in the same process.
     */
    private static int costStep = 0;//每次启动程序后暂时用来保存步数的变量

    private int goldCoin = 0;
    private String diamond = "0";

    /**
     * Static flag for the double-back exit. The first back press sets it, and message 12 clears it
     * two seconds later.
     */
    private static boolean isExit = false;

    /**
     * 暂停时是否保存用户数据
     */
    private boolean isStop = true;
    /**
     * True when the latest reply left saveStep minus costStep at 0 or more, so exactly 0 still
     * counts. It decides whether a tap spends steps and launches a star or only shows a notice
     * bubble.
     */
    private boolean isHaveStep = false;
    /**
     * Tracks which welcome panel is up: true for login, false for register. The tv_login and
     * tv_register clicks toggle it.
     */
    private boolean isLogin = true;

    /**
     * Current pager position, written by onPageSelected and by onStart; the arrow buttons move
     * from it.
     */
    private int index = 0;
    /**
     * Counts step-spending taps. When it is a multiple of 5, the tap costs 5 steps and the star
     * runnable passes false to addStar.
     */
    private int counter = 0;
    /**
     * Side flag for the next Box2D item. It flips after every star and every diamond, so items
     * alternate.
     */
    private boolean isLeft = false;
    /**
     * Set by addDiamond so that the next run of m_runnableSendStar adds one diamond before its
     * star.
     */
    private boolean isDiamond;

    private ImageView ivBg;

    private String downLoadUrl;

    private Box2DFragment box2DFragment;

    private SoundPool soundPool;//声音管理器
    private int soundId;//音频Id
    private ImageView ivLoginBg;
    private RunScoreView rsScore;


    /**
     * Posted on mWeakHandler 20 ms after a tap or a diamond trigger. It adds any pending diamond
     * first, then always adds one star. The star's second argument is false only when counter is a
     * multiple of 5. Example: with isLeft false and isDiamond true, the diamond gets false, the
     * star gets true, and isLeft ends false again.
     */
    private Runnable m_runnableSendStar = new Runnable() {
        @Override
        public void run() {
            if (isDiamond) {
                isDiamond = false;
                box2DFragment.addDiamond(isLeft, true);
                isLeft = !isLeft;
            }
            if (counter % 5 == 0) {
                box2DFragment.addStar(isLeft, false);
            } else {
                box2DFragment.addStar(isLeft, true);
            }
            isLeft = !isLeft;
        }
    };

    private void initData() {
        //创建数据库
        DbUtils.createDb(this, Const.USER_DB_NAME);
        // Allows up to 20 streams at once, so rapid hero taps can overlap. soundId is the handle
        // onHeroClick plays.
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(getApplicationContext(), R.raw.jump, 1);
    }


   /*
    *设置后台服务
    *flag为是否要开启服务
    */
    private void setupService(boolean flag) {
        // Binding with BIND_AUTO_CREATE keeps the service alive while the connection exists. The
        // extra startService call keeps it running after unbinding; it is made only when flag says
        // the service was not already running.
        Intent intent = new Intent(this, StepService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        if (flag) {
            startService(intent);
        }
    }

    /**
     * 检查服务是否已运行
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        // Scans the running-services list for a component whose class name equals serviceName. An
        // empty list returns false.
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services are returned, so a service beyond that count reads as
        // not running and gets started again.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * Each resume restarts looping background music through MusicService at volume 0.2.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Button clicks clear isStop before opening another screen. Resetting it here means that
        // returning to this screen re-enables saving on pause.
        isStop = true;
        //播放背景音乐
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131230723");
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(MusicService.PLAY);
        intent.putExtra("volume", 0.2f);
        intent.putExtra("musicPath", uri.toString());
        intent.putExtra("isLoop", true);
        photoPopWindow.dismiss();
        startService(intent);
    }

    private Messenger messenger;  //这个对象主要是发送消息到服务中
    private Messenger mGetReplyMessenger = new Messenger(new MainHandler());  //此对象负责在服务中获取向主线程发送的消息

    /**
     * Delay in milliseconds between a step reply and the next request.
     */
    private long TIME_INTERVAL = 500;

    /**
     * A Handler built with no arguments binds to the creating thread's looper. Both instances are
     * created on the main thread, so the messages handled here can update views. MSG_FROM_SERVER
     * and REQUEST_SERVER drive step polling. Message 0 is register success and 1 is register
     * failure; 13 is login success and 14 is login failure. Message 12 clears the back-key flag.
     */
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Const.MSG_FROM_SERVER:
                    //更新步数
                    saveStep = msg.getData().getInt("step");
                    // The label shows the service count before the first-day bonus below is added.
                    String step = "今日步数：" + saveStep;
                    tvUserName.setText(step);
                    if (userEntity != null) {
                        // On the account's creation day, 1000 extra steps are granted. Example:
                        // the service reports 300, creatDate is today and costStep is 200, so
                        // saveStep becomes 1300 and showStep 1100.
                        boolean isToday = DateUtil.getTodayDate().equals(userEntity.getCreatDate());
                        if (isToday) {
                            saveStep += 1000;
                        }
                    }
                    //减去已消耗的步数costStep
                    showStep = saveStep - costStep;
                    // When more steps were spent than earned, the score shows 0 and taps stop
                    // spending. For example, saveStep 100 with costStep 150 gives -50, which is
                    // clamped to 0.
                    if (showStep < 0) {
                        showStep = 0;
                        isHaveStep = false;
                    } else {
                        isHaveStep = true;
                    }
                    adapter.setHaveStep(isHaveStep);
                    rsScore.setScore(showStep);
                    // Schedules the next request on this same handler instance 500 ms later.
                    // Polling therefore repeats for as long as the service keeps replying with
                    // MSG_FROM_SERVER.
                    sendEmptyMessageDelayed(Const.REQUEST_SERVER, TIME_INTERVAL);
                    break;
                case Const.REQUEST_SERVER:
                    //向StepService发消息
                    try {
                        // replyTo tells the service where to send its answer. messenger is only
                        // set in onServiceConnected, so this case depends on the connection
                        // already existing.
                        Message msg2 = Message.obtain(null, Const.MSG_FROM_CLIENT);
                        msg2.replyTo = mGetReplyMessenger;
                        messenger.send(msg2);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                //注册成功
                case 0:
                    btnRegister.setClickable(true);
                    userEntity = (UserEntity) msg.obj;

                    goldCoin = userEntity.getTotalGold();
                    diamond = userEntity.getTotalDiamond();
                    setGoldCoin(goldCoin);
                    tvDiamond.setText(diamond);
                    rlWelcome.setVisibility(View.GONE);
                    // A new account has spent no steps yet.
                    costStep = 0;
                    Glide.with(MainActivity.this).load(R.drawable.main_hero_store).dontAnimate().into(ivThemeStore);
                    ivThemeStore.setVisibility(View.VISIBLE);
                    // Marks that a user is present, which lets onPause save data and clear the
                    // handlers.
                    isNoUser = true;
                    heroEntities = userEntity.getHeroEntityList();
                    // Total steps start at 0 for a new account, before the first saveUserData
                    // runs.
                    userEntity.setTotalStep(0);
                    userEntity.setUsername(etRegisterUsername.getText().toString());
                    userEntity.setPassword(etRegisterPassword.getText().toString());
                    userEntity.login(new SaveListener<UserEntity>() {
                        @Override
                        public void done(UserEntity userEntity, BmobException e) {
                            if (e != null) {
                                Toast.makeText(MainActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    etNickName.setVisibility(View.GONE);
                    Glide.with(MainActivity.this).load(R.drawable.dialog_main).into(ivDialog);
                    ivDialog.setVisibility(View.VISIBLE);

                    // Scales the store button between 80% and 120% around its centre, reversing
                    // each 600 ms cycle with no end. onStart clears the animation once the user's
                    // hero list is not empty.
                    ScaleAnimation animationThemeStore = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animationThemeStore.setDuration(600);
                    animationThemeStore.setRepeatMode(Animation.REVERSE);
                    animationThemeStore.setRepeatCount(Animation.INFINITE);
                    ivThemeStore.startAnimation(animationThemeStore);
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(etRegisterUsername.getWindowToken(), 0);

                    break;
                // Arrives 2000 ms after the first back press and clears isExit, so a later single
                // press asks again instead of exiting.
                case 12:
                    isExit = false;
                    break;
                // Registration failed. This case re-enables both buttons and clears the login
                // fields.
                case 1:
                    btnNickName.setClickable(true);
                    btnRegister.setClickable(true);
                    Toast.makeText(MainActivity.this, "乐园已存在", Toast.LENGTH_SHORT).show();
                    etNickName.setText("");
                    etPassword.setText("");
                    break;
                // Login succeeded. This case hides the keyboard and resets the day's spent steps
                // if the last save fell on another date. It then marks the user as able to PK,
                // uploads that, and shows the main screen with the user's heroes and totals.
                case 13:
                    InputMethodManager m = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    btnNickName.setClickable(true);
                    rlWelcome.setVisibility(View.GONE);
                    userEntity = (UserEntity) msg.obj;
                    isNoUser = true;
                    // saveUserData writes currentDate, so a different date means a new day, and
                    // spent steps start again from 0.
                    if (!DateUtil.getTodayDate().equals(userEntity.getCurrentDate())) {
                        //如果不是今天的日期,恢复每日步数为零
                        userEntity.setCostStep(0);
                    }
                    userEntity.setCanPk(true);
                    // The update result is not inspected; the local fields below are filled either
                    // way.
                    userEntity.update(userEntity.getObjectId(), new UpdateListener() {

                        @Override
                        public void done(BmobException e) {

                        }

                    });
                    goldCoin = userEntity.getTotalGold();
                    diamond = userEntity.getTotalDiamond();
                    setGoldCoin(goldCoin);
                    tvDiamond.setText(diamond);
                    // Read after the possible reset above, so a new day starts with costStep 0.
                    costStep = userEntity.getCostStep();
                    Glide.with(MainActivity.this).load(R.drawable.main_pk).into(ivPk);
                    Glide.with(MainActivity.this).load(R.drawable.main_lock).into(ivLock);
                    Glide.with(MainActivity.this).load(R.drawable.main_hero_store).into(ivThemeStore);
                    ivThemeStore.setVisibility(View.VISIBLE);
                    ivPk.setVisibility(View.VISIBLE);
                    ivLock.setVisibility(View.VISIBLE);
                    heroEntities = userEntity.getHeroEntityList();
                    adapter.addData(heroEntities);
                    rsScore.setVisibility(View.VISIBLE);
                    //查询数据库
                    BmobQuery<CuteRunData> bmobQuery = new BmobQuery<>();
                    // Fetches one fixed CuteRunData record and copies its download URL into
                    // userEntity when the query succeeds. A failed query leaves the URL unchanged.
                    bmobQuery.getObject("bWznSSSU", new QueryListener<CuteRunData>() {
                        @Override
                        public void done(CuteRunData object, BmobException e) {
                            if (e == null) {
                                userEntity.setDownUrl(object.getDownUrl());
                            }
                        }
                    });
                    break;
                // Login failed. This case clears both fields and re-enables the login button.
                case 14:
                    etNickName.setText("");
                    etPassword.setText("");
                    btnNickName.setClickable(true);
                    Toast.makeText(MainActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unbound in onDestroy. onServiceConnected starts the polling loop by sending the first
     * MSG_FROM_CLIENT.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Wraps the service binder so requests can be sent. MainHandler handles the
                // replies as MSG_FROM_SERVER through mGetReplyMessenger.
                messenger = new Messenger(service);
                Message msg = Message.obtain(null, Const.MSG_FROM_CLIENT);
                msg.replyTo = mGetReplyMessenger;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The call order matters. initData creates the database and sound pool. initView builds the
     * handler and adapter that addListener and later callbacks use. initBox2d attaches the physics
     * fragment, and setAnimators loads the panel animations the welcome links need.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initData();
        initView();
        addListener();
        initBox2d();
        setAnimators();
    }

    /**
     * 保存文件加载完成后返回的路径
     */
    @Override
    public void onFileLoadEnd(String bmobFilePath) {
        userEntity.setHeaderPath(bmobFilePath);
    }

    /**
     * Below 100000 the plain number is shown. From 100000 up, the compact "w" form is used; for
     * example, 123456 shows as 12.3w.
     */
    private void setGoldCoin(int goldCoin) {
        if (goldCoin >= 100000) {
            SpannableString styledText = getSpannableString(goldCoin);
            tvGoldCoin.setText(styledText);
        } else {
            tvGoldCoin.setText(String.valueOf(goldCoin));
        }
    }

    @NonNull
    private SpannableString getSpannableString(double totalGold) {
        String result = String.format("%.1f", totalGold / 10000);
        String spanText = result + "w";
        SpannableString styledText = new SpannableString(spanText);
        int spanLength = spanText.length();
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style_main_big_text), 0, spanLength - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style_main_small_text), spanLength - 1, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    /**
     * On each start this makes sure StepService is running and bound, then reloads the cached Bmob
     * user. It shows the welcome panels if there is no user, or the main screen if there is one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startServiceForStrategy();
        userEntity = UserEntity.getCurrentUser(UserEntity.class);
        //没有登陆
        if (userEntity == null) {
            rlWelcome.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.login_text).into(ivLoginText);
            Glide.with(this).load(R.drawable.register_text).into(ivRegisterText);
            ivLoginBg = (ImageView) rlWelcome.findViewById(R.id.iv_welcome_bg);
            Glide.with(this).load(R.drawable.login_bg).into(ivLoginBg);
            ivPk.setVisibility(View.INVISIBLE);
            ivLock.setVisibility(View.INVISIBLE);
            ivThemeStore.setVisibility(View.INVISIBLE);
            rsScore.setVisibility(View.INVISIBLE);
        } else {
            //已经登陆用户
            boolean isNotToday = !DateUtil.getTodayDate().equals(userEntity.getCurrentDate());
            if (isNotToday) {
                //如果不是今天的日期,恢复每日步数为零
                userEntity.setCostStep(0);
                userEntity.update(userEntity.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if (e == null) {
                            handler.sendEmptyMessage(11);
                        }
                    }
                });
                ivRankNotice.setVisibility(View.VISIBLE);
            } else {
                ivRankNotice.setVisibility(View.GONE);
            }
            //读取用户数据
            dateJudgment();
            // With no heroes, the welcome dialog is shown. Otherwise the store pulse stops and the
            // saved step score is shown.
            if (userEntity.getHeroEntityList().size() == 0) {
                Glide.with(this).load(R.drawable.dialog_main).into(ivDialog);
                ivDialog.setVisibility(View.VISIBLE);
            } else {
                ivThemeStore.clearAnimation();
                ivDialog.setVisibility(View.GONE);
                // Shows the last saved showStep until the first service reply replaces it.
                rsScore.setScore(userEntity.getShowStep());
            }
            //            获取读取bgPath
            String bgPath = userEntity.getCurrentScenePath();
            if (!TextUtils.isEmpty(bgPath)) {
                Glide.with(this).load(bgPath).into(ivBg);
            }
            //根据传入的currentHero更新切换的位置
            if (intent != null) {
                String currentHero = intent.getStringExtra("currentHero");
                // heroEntities was just set by dateJudgment, so its size is the current user's
                // hero count.
                if (index == 0 && heroEntities.size() > 0) {
                    ivRight.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(currentHero)) {
                    for (int i = 0; i < heroEntities.size(); i++) {
                        String name = heroEntities.get(i).getHeroName();
                        if (currentHero.equals(name)) {
                            index = i;
                            break;
                        }
                    }
                    // The left arrow is hidden only at index 0. The right arrow is forced visible
                    // unless index is the last hero, in which case it is left unchanged.
                    vpHero.setCurrentItem(index);
                    if (index == heroEntities.size() - 1) {
                        ivLeft.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
                    } else {
                        ivLeft.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
                        ivRight.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Keeps the delivered intent so a later onStart can read its currentHero extra; getIntent is
     * not changed by this.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.intent = intent;
    }

    /**
     * 读取已登录用户的数据并显示主界面
     */
    private void dateJudgment() {
        isNoUser = true;
        // Restores spent steps from the saved user, so polling subtracts them from the service
        // count.
        costStep = userEntity.getCostStep();
        rlWelcome.setVisibility(View.GONE);
        Glide.with(this).load(R.drawable.main_pk).into(ivPk);
        Glide.with(this).load(R.drawable.main_lock).into(ivLock);
        Glide.with(this).load(R.drawable.main_hero_store).into(ivThemeStore);
        ivThemeStore.setVisibility(View.VISIBLE);
        ivPk.setVisibility(View.VISIBLE);
        ivThemeStore.setVisibility(View.VISIBLE);
        ivLock.setVisibility(View.VISIBLE);
        heroEntities = userEntity.getHeroEntityList();
        goldCoin = userEntity.getTotalGold();
        diamond = userEntity.getTotalDiamond();
        setGoldCoin(goldCoin);
        tvDiamond.setText(diamond);
        adapter.addData(heroEntities);
        rsScore.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the screen on while this window is shown. It then attaches the Box2D fragment with
     * this activity as its destroy listener and stretches the fragment's container to full size.
     */
    private void initBox2d() {
        mBoxContainer = (FrameLayout) findViewById(R.id.fl_container);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        box2DFragment = new Box2DFragment();
        // The listener is registered before the fragment is added, so destroyed balls and diamonds
        // reach onBallDestroy and onDiamondDestroy.
        box2DFragment.setOnBallDestroy(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, box2DFragment).commit();
        showBox2dFgmFullScreen();
    }

    /**
     * 将装载Box2D  碰撞效果的容器设置为显示为全屏大小
     */
    private void showBox2dFgmFullScreen() {
        // The cast assumes the container's parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBoxContainer.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mBoxContainer.setLayoutParams(params);
    }

    private void initView() {
        random = new Random();
        // handler must exist before the adapter and PhotoPopWindow are built, because both receive
        // it.
        handler = new MainHandler();
        userEntity = UserEntity.getCurrentUser(UserEntity.class);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        rsScore = (RunScoreView) findViewById(R.id.rs_score);
        // Puts the score surface above the window and makes it transparent, so the background
        // shows through.
        rsScore.setZOrderOnTop(true);//top
        rsScore.getHolder().setFormat(PixelFormat.TRANSPARENT);
        vpHero = (ViewPager) findViewById(R.id.vp_hero);
        adapter = new VPHeroAdapter(this, mWeakHandler, handler);
        vpHero.setAdapter(adapter);
        ivPk = (ImageView) findViewById(R.id.iv_pk);
        ivThemeStore = (ImageView) findViewById(R.id.iv_theme_store);
        tvGoldCoin = (TextView) findViewById(R.id.tv_gold_coin);
        ivGold = (ImageView) findViewById(R.id.iv_gold);
        Glide.with(this).load(R.drawable.goid).into(ivGold);
        tvDiamond = (TextView) findViewById(R.id.tv_diamond);
        ivDiamond = (ImageView) findViewById(R.id.iv_diamond);
        Glide.with(this).load(R.drawable.diamond).into(ivDiamond);
        ivLock = (ImageView) findViewById(R.id.iv_lock);
        ivRankNotice = (ImageView) findViewById(R.id.iv_pk_notice);
        Glide.with(this).load(R.drawable.main_lock_notice).into(ivRankNotice);

        rlWelcome = (RelativeLayout) findViewById(R.id.il_welcome);
        rLogin = (RelativeLayout) findViewById(R.id.il_login);
        etNickName = (EditText) findViewById(R.id.et_login_username);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        btnNickName = (Button) findViewById(R.id.btn_login);
        rlRegister = (RelativeLayout) findViewById(R.id.il_register);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        etRegisterUsername = (EditText) findViewById(R.id.et_register_username);
        etRegisterPassword = (EditText) findViewById(R.id.et_register_password);
        etRegisterConfirm = (EditText) findViewById(R.id.et_password_confirm);
        btnRegister = (Button) findViewById(R.id.btn_register);
        ivBubble = (ImageView) findViewById(R.id.iv_bubble);
        tvBubble = (TextView) findViewById(R.id.tv_bubble);
        ivLoginText = (ImageView) findViewById(R.id.iv_login_text);
        ivRegisterText = (ImageView) findViewById(R.id.iv_register_text);
        photoPopWindow = new PhotoPopWindow(this, handler);
        ivDialog = (ImageView) findViewById(R.id.iv_welcome_dialog);
        tvUserName = (TextView) findViewById(R.id.tv_username_title);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        Glide.with(this).load(R.drawable.direction).into(ivLeft);
        Glide.with(this).load(R.drawable.direction).into(ivRight);
        // The background is the user's saved scene path when that path is non-empty, and the
        // default canyon image otherwise.
        if (userEntity == null) {
            Glide.with(this).load(R.drawable.canyon_bg).into(ivBg);
        } else {
            String bgPath = userEntity.getCurrentScenePath();
            if (!TextUtils.isEmpty(bgPath)) {
                Glide.with(this).load(bgPath).into(ivBg);
            } else {
                Glide.with(this).load(R.drawable.canyon_bg).into(ivBg);
            }
        }

    }

    private void addListener() {
        vpHero.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The arrows follow the page: the right one hides on the last page and the left
                // one on the first. With a single hero, the last-page branch wins, so only the
                // left arrow shows.
                index = position;
                if (position == heroEntities.size() - 1) {
                    ivRight.setVisibility(View.INVISIBLE);
                    ivLeft.setVisibility(View.VISIBLE);
                } else {
                    if (position == 0) {
                        ivLeft.setVisibility(View.INVISIBLE);
                        ivRight.setVisibility(View.VISIBLE);
                    } else {
                        ivLeft.setVisibility(View.VISIBLE);
                        ivRight.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //设置监听
        btnNickName.setOnClickListener(this);
        adapter.setOnHeroClick(this);
        ivPk.setOnClickListener(this);
        ivThemeStore.setOnClickListener(this);
        ivLock.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                // index is the page before the move. On page 0 the arrow hides, and ViewPager
                // clamps the request for item -1 to 0.
                if (index == 0) {
                    ivLeft.setVisibility(View.INVISIBLE);
                }
                ivRight.setVisibility(View.VISIBLE);
                vpHero.setCurrentItem(index - 1);

                break;
            case R.id.iv_right:
                if (index == heroEntities.size() - 1) {
                    ivRight.setVisibility(View.INVISIBLE);
                }
                ivLeft.setVisibility(View.VISIBLE);
                vpHero.setCurrentItem(index + 1);
                break;
            // Requires at least one hero. It saves and uploads the counters before opening
            // matching, and clears isStop so onPause does not save a second time.
            case R.id.iv_pk:
                if (userEntity.getHeroEntityList().size() == 0) {
                    Toast.makeText(this, "你还没有萌宠，快去商店选择一只吧", Toast.LENGTH_SHORT).show();
                } else {
                    saveUserData();
                    userEntity.update(userEntity.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {

                        }
                    });
                    isStop = false;
                    startActivity(new Intent(this, HeroMatchingActivity.class));
                }
                break;
            // Saves and uploads the counters before opening the store, with isStop cleared for the
            // same reason as the PK button.
            case R.id.iv_theme_store:
                saveUserData();
                userEntity.update(userEntity.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {

                    }
                });
                isStop = false;
                startActivity(new Intent(this, HeroStroeActivity.class));
                break;
            // Saves and uploads the counters, then opens MeActivity with the current scene preview
            // path under Const.ACTIVITY_TRANSACTION.
            case R.id.iv_lock:
                saveUserData();
                userEntity.update(userEntity.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {

                    }
                });
                isStop = false;
                Intent intent = new Intent(this, MeActivity.class);

                intent.putExtra("haveScene", true);
                intent.putExtra(Const.ACTIVITY_TRANSACTION, userEntity.getCurrentScenePrePath());
                startActivity(intent);
                break;
            case R.id.btn_login:
                //登录的逻辑
                btnNickName.setClickable(false);
                UserEntity userEntity1 = new UserEntity();
                userEntity1.setUsername(etNickName.getText().toString());
                userEntity1.setPassword(etPassword.getText().toString());
                // The callback forwards the result to handler, so the UI work runs in MainHandler.
                userEntity1.login(new SaveListener<UserEntity>() {
                    @Override
                    public void done(UserEntity userEntity, BmobException e) {
                        if (e == null) {
                            Message message = handler.obtainMessage();
                            message.what = 13;
                            message.obj = userEntity;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(14);
                        }


                    }
                });
                break;
            // Both panel links toggle between the login and register panels using the animations
            // loaded in setAnimators.
            case R.id.tv_register:
            case R.id.tv_login:
                if (isLogin) {
                    rlRegister.setVisibility(View.VISIBLE);
                    rLogin.startAnimation(loginExit);
                    rlRegister.startAnimation(registerEnter);
                } else {
                    rLogin.startAnimation(loginEnter);
                    rlRegister.startAnimation(registerExit);
                    rlRegister.setVisibility(View.GONE);
                }
                isLogin = !isLogin;
                break;
            case R.id.btn_register:
                // The button stays disabled until the sign-up result arrives, or is re-enabled at
                // once if the passwords differ.
                btnRegister.setClickable(false);
                UserEntity userEntity = new UserEntity();
                String userName = etRegisterUsername.getText().toString();
                String password = etRegisterPassword.getText().toString();
                String confirm = etRegisterConfirm.getText().toString();
                // creatDate marks the first day. That day gives the 1000-step bonus, and
                // saveUserData then counts spent steps as the whole total.
                userEntity.setCreatDate(DateUtil.getTodayDate());
                userEntity.setUsername(userName);
                userEntity.setPassword(password);
                // A mismatched confirmation stops before any network call and clears both password
                // fields.
                if (!password.equals(confirm)) {
                    Toast.makeText(this, "两次密码不一致，重新设置", Toast.LENGTH_SHORT).show();
                    btnRegister.setClickable(true);
                    etRegisterPassword.setText("");
                    etRegisterConfirm.setText("");
                    break;
                }
                userEntity.signUp(new SaveListener<UserEntity>() {
                    @Override
                    public void done(UserEntity userEntity, BmobException e) {
                        if (e == null) {
                            //0表示注册成功
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.obj = userEntity;
                            handler.sendMessage(message);
                        } else {
                            //失败
                            handler.sendEmptyMessage(1);
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Chooses totalStep by date. On the creation day it equals costStep. On a later day already
     * saved, it keeps the stored total. On a new day it adds costStep to the stored total; for
     * example, a stored total of 800 with costStep 50, last saved yesterday, gives 850.
     */
    private void saveUserData() {
        int totalStep;
        if (DateUtil.getTodayDate().equals(userEntity.getCreatDate())) {
            //如果是第一天使用,可以累积
            totalStep = costStep;
        } else if (DateUtil.getTodayDate().equals(userEntity.getCurrentDate())) {
            //如果是当天,不能累积,从数据库中取出数据
            totalStep = userEntity.getTotalStep();
        } else {
            //不是第一天使用,且不是当天,是过了一段时间再次使用,也可以累积
            totalStep = userEntity.getTotalStep() + costStep;
        }
        //存
        userEntity.setTotalStep(totalStep);
        userEntity.setCostStep(costStep);
        // Written after the branch above has read the old currentDate, so the next save on the
        // same day takes the middle branch.
        userEntity.setCurrentDate(DateUtil.getTodayDate());
        userEntity.setTotalGold(goldCoin);
        userEntity.setTotalDiamond(diamond);
        userEntity.setHeroEntityList(heroEntities); //将修改的内容添加到userEntity中
        userEntity.setShowStep(showStep);
    }

    /**
     * Always plays the jump sound. With no steps left, it shows a random notice bubble for 1600
     * ms, and isNoticeShow stops bubbles from overlapping. With steps left, it spends one step, or
     * five on every fifth tap, and queues a star 20 ms later. Example: counter goes from 4 to 5,
     * so costStep grows by 5.
     */
    @Override
    public void onHeroClick() {
        soundPool.play(soundId, 0.8f, 0.8f, 1, 0, 1f);

        if (!isHaveStep) {
            if (isNoticeShow) {
                isNoticeShow = false;
                // nextInt over the array length picks any one of the notice strings with equal
                // chance.
                int noticeIndex = random.nextInt(mainNotices.length);
                Glide.with(this).load(R.drawable.bubble).into(ivBubble);
                tvBubble.setText(mainNotices[noticeIndex]);
                tvBubble.setVisibility(View.VISIBLE);
                ivBubble.setVisibility(View.VISIBLE);
                ivBubble.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isNoticeShow = true;
                        tvBubble.setVisibility(View.GONE);
                        ivBubble.setVisibility(View.GONE);
                    }
                }, 1600);
            }
        } else {
            counter++;
            if (counter % 5 == 0) {
                costStep += 5;
            } else {
                costStep++;
            }
            mWeakHandler.postDelayed(m_runnableSendStar, 20);
        }

    }

    @Override
    public void exit() {
    }

    /**
     * Acts only while steps remain. It flags a diamond and queues m_runnableSendStar, which adds
     * that diamond and also one star.
     */
    @Override
    public void addDiamond() {
        if (isHaveStep) {
            isDiamond = true;
            mWeakHandler.postDelayed(m_runnableSendStar, 20);
        }
    }

    /**
     * Posting to handler runs the coin increment and the label update on the main thread.
     */
    @Override
    public void onBallDestroy() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                goldCoin++;
                setGoldCoin(goldCoin);
            }
        });

    }

    @Override
    public void onDiamondDestroy() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // diamond is kept as a string, the same type userEntity stores, so it is parsed,
                // incremented and converted back; for example, "9" becomes "10".
                int diamondInt = Integer.parseInt(diamond);
                diamondInt++;
                diamond = String.valueOf(diamondInt);
                tvDiamond.setText(diamond);
            }
        });
    }

    /**
     * Runs the queued star and diamond runnables; onPause clears it together with handler.
     */
    private WeakHandler mWeakHandler = new WeakHandler();

    /**
     * Stops the music on every pause. When a user is present, it saves and uploads the counters
     * unless a button already did so (isStop false). It then drops pending handler messages and
     * queued stars.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Intent intent1 = new Intent(this, MusicService.class);
        intent1.setAction(MusicService.STOP);
        startService(intent1);
        if (isNoUser) {
            if (isStop) {
                saveUserData();
                userEntity.update(userEntity.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {

                    }
                });
            }

            // Drops everything queued on handler and mWeakHandler, including a pending message 12
            // and star runnables not yet run.
            handler.removeCallbacksAndMessages(null);
            mWeakHandler.removeCallbacksAndMessages(null); //移除未执行的任务
        }
    }

    private AnimationSet loginEnter;
    private AnimationSet loginExit;
    private AnimationSet registerEnter;
    private AnimationSet registerExit;

    /**
     * The casts assume each animation resource has a set as its root.
     */
    private void setAnimators() {
        loginEnter = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.login_enter);
        loginExit = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.login_exit);
        registerEnter = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.register_enter);
        registerExit = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.register_exit);

    }

    /**
     * Unbinds the connection made in setupService and frees the sound pool's resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(conn);
        soundPool.release();
    }

    /**
     * 按下BACK按键的处理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACK is consumed on both down and up, and only the up event calls onBackPressed, so one
        // press triggers one doubleExit. All other keys go through normal dispatch.
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        doubleExit();
    }

    /**
     * The first press sets isExit and posts message 12 to clear it after 2000 ms. A second press
     * within that window stops the music and finishes the activity.
     */
    private void doubleExit() {
        if (!isExit) {
            isExit = true;
            // 利用Toast显示信息
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(12, 2000);
        } else {
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction(MusicService.STOP);
            startService(intent);
            finish();
        }
    }

    /**
     * 计步服务未运行时启动服务，并绑定服务
     */
    private void startServiceForStrategy() {
        // Passes the full class name because isServiceWork matches on component class names.
        if (!isServiceWork(this, StepService.class.getName())) {
            setupService(true);
        } else {
            setupService(false);
        }
    }

    /**
     * Notice texts that onHeroClick picks at random when no steps remain.
     */
    String[] mainNotices = {"没吃的了\n快出去走走吧", "你要健康\n我要成长", "别点了，天上\n不会掉金币", "告诉你个秘密\n步数没了", "疼\uD83D\uDE23"};
    /**
     * False while a notice bubble is showing; it becomes true again when the 1600 ms hide runs.
     */
    private boolean isNoticeShow = true;
    /**
     * Set true once a user is loaded by login, registration or onStart. onPause saves data and
     * clears the handlers only when it is true.
     */
    private boolean isNoUser = false;
}
