/*
 * Lets the player pick one of their own heroes and then finds an opponent hero, either by a random
 * Bmob search or from an opponent passed in the intent, before handing both to PkActivity. Setup
 * runs in onCreate as initData, then initView, then addListener, then fromMeToPk, because the view
 * setup reads the user and handler that initData creates. Background work (the Bmob query callback
 * and the bitmap download threads) never touches views directly; it posts numbered messages to
 * MatchingHandler, which updates the UI. The fields heroEntity and heroEntityPk must both be set
 * before startPk runs, since it reads their names.
 */
package com.raltatro.cuterun;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.raltatro.cuterun.adapter.MyRVItemClickListener;
import com.raltatro.cuterun.adapter.RVHeroAdapter;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.HeroLevelDataEntity;
import com.raltatro.cuterun.entity.SceneEntity;
import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.service.MusicService;
import com.raltatro.cuterun.util.BitmapUtil;
import com.raltatro.cuterun.util.Const;
import com.raltatro.cuterun.view.CircleMatchingView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Receives hero tile clicks from RVHeroAdapter through MyRVItemClickListener; only
 * onHeroShopClickListener has a body here, and the other callbacks are left empty.
 */
public class HeroMatchingActivity extends BaseActivity implements View.OnClickListener, MyRVItemClickListener {

    private CircleMatchingView circleMatchingView;
    private Button btnStartMatching;
    private Handler handler;
    private RecyclerView rvHero;
    private RVHeroAdapter adapter;
    private ImageView ivBack;
    private RecyclerView.LayoutManager layoutManager;
    private RelativeLayout relativeLayout;
    private ImageView ivHead;
    private ImageView ivBody;
    private ImageView ivRightHand;
    private ImageView ivLeftHand;
    private ImageView ivRightLeg;
    private ImageView ivLeftLeg;
    /**
     * Level data of the selected hero whose part images are shown; it keeps its previous value
     * when the hero's level is not 1, 2 or 3.
     */
    private HeroLevelDataEntity heroLevelDataEntity;
    /**
     * Player's hero, set only by onHeroShopClickListener; startPk sends its name, so a tile must
     * have been selected first.
     */
    private HeroEntity heroEntity;
    /**
     * Opponent's hero, set either by fromMeToPk from the intent or by the MATCHING_SUCCESS message
     * after a search.
     */
    private HeroEntity heroEntityPk;
    private TextView tvGold;
    private TextView tvDiamond;
    private UserEntity userEntity;
    private UserEntity pkUser;
    /**
     * Created anew in each successful query callback and shared by getIndexUser and the
     * MATCHING_SUCCESS branch.
     */
    private Random random;
    private List<HeroEntity> heroEntitiesPk;
    private TextView tvUsername;
    private TextView tvUsernamePk;
    private ImageView ivPkBg;
    /**
     * True when the screen is opened to challenge a given opponent directly; the button then
     * starts the PK at once instead of searching.
     */
    private boolean isFromMe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero_matching);
        // initData must run first, because initView passes the handler to the matching view and
        // reads the current user's hero list and balances.
        initData();
        initView();
        addListener();
        fromMeToPk();

    }

    /**
     * Direct-challenge mode only: the opponent and their hero come from the intent, and the hero's
     * first-level shop image is downloaded on a worker thread, then handed to the matching view
     * through message 21.
     */
    private void fromMeToPk() {
        if (isFromMe) {
            pkUser = (UserEntity) getIntent().getSerializableExtra("userpk");
            // The index defaults to 0 when the extra is absent, so the opponent's first hero is
            // used.
            heroEntityPk = pkUser.getHeroEntityList().get(getIntent().getIntExtra("heroEntityIndex", 0));
            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapUtil.decodeUriAsBitmapFromNet(heroEntityPk.getHeroLevelEntities().get(0).getHeroShopPath());
                    Message message = handler.obtainMessage();
                    message.obj = bitmap;
                    message.what = 21;
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        circleMatchingView.reset();
        btnStartMatching.setClickable(true);
        btnStartMatching.setText(isFromMe ? "开始PK" : "开始匹配");
        // After 200 ms, message 10 taps the first hero tile so a hero is shown; the delay gives
        // the list a layout pass, and if it still has no child, nothing is selected.
        handler.sendEmptyMessageDelayed(10, 200);
    }

    /**
     * Users travel as serializable extras, while heroes travel only by name under "heroEntity" and
     * "heroEntityPk", so PkActivity receives names rather than hero objects.
     */
    private void startPk() {
        Intent intent = new Intent(HeroMatchingActivity.this, PkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user1", userEntity);
        bundle.putString("heroEntity", heroEntity.getHeroName());
        bundle.putSerializable("user2", pkUser);
        bundle.putString("heroEntityPk", heroEntityPk.getHeroName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initView() {
        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvUsernamePk = (TextView) findViewById(R.id.tv_username_pk);
        tvUsername.setText(userEntity.getUsername());
        circleMatchingView = (CircleMatchingView) findViewById(R.id.cmv_hero);
        // The matching view is drawn through a holder, so it is put on top of the window with a
        // transparent pixel format and the layout behind it shows through.
        circleMatchingView.setZOrderOnTop(true);
        circleMatchingView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // The view gets the activity's handler so it can post messages to MatchingHandler.
        circleMatchingView.setHandler(handler);
        rvHero = (RecyclerView) findViewById(R.id.rv_hero);
        // More than six heroes use two horizontal rows that scroll sideways: with 8 heroes that is
        // 2 rows of 4. Six or fewer use a vertical grid of three columns: with 6 heroes that is 2
        // rows of 3.
        if (userEntity.getHeroEntityList().size() > 6) {
            layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        }
        adapter = new RVHeroAdapter(this, rvHero);
        rvHero.offsetChildrenHorizontal(6);
        rvHero.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvHero.offsetChildrenVertical(6);
        rvHero.setLayoutManager(layoutManager);
        rvHero.setAdapter(adapter);
        adapter.addData(userEntity.getHeroEntityList());
        adapter.setMyRVItemClickListener(this);
        btnStartMatching = (Button) findViewById(R.id.btn_start_matching);
        if (isFromMe) {
            btnStartMatching.setText("开始PK");
        }
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvGold = (TextView) findViewById(R.id.tv_win_gold);
        tvDiamond = (TextView) findViewById(R.id.tv_win_diamond);

        // Balances shown next to the player; setGoldCoin shortens large gold amounts.
        setGoldCoin(userEntity.getTotalGold());
        tvDiamond.setText(userEntity.getTotalDiamond());

        relativeLayout = (RelativeLayout) findViewById(R.id.il_hero_match);

        ivHead = (ImageView) relativeLayout.findViewById(R.id.iv_head);
        ivBody = (ImageView) relativeLayout.findViewById(R.id.iv_body);
        ivRightHand = (ImageView) relativeLayout.findViewById(R.id.iv_right_hand);
        ivLeftHand = (ImageView) relativeLayout.findViewById(R.id.iv_left_hand);
        ivRightLeg = (ImageView) relativeLayout.findViewById(R.id.iv_right_leg);
        ivLeftLeg = (ImageView) relativeLayout.findViewById(R.id.iv_left_leg);
        ivPkBg = (ImageView) findViewById(R.id.imageView11);
        Glide.with(this).load(R.drawable.vs).into(ivPkBg);
    }

    private void addListener() {
        btnStartMatching.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_matching:
                if (isFromMe) {
                    startPk();
                } else {
                    Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131230724");
                    startMusic(uri, 0.5f);
                    // Tiles and the button are locked for the whole search. Message 11 unlocks them
                    // again on failure or when no opponent is found.
                    adapter.setMatching(true);
                    btnStartMatching.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_btn_matching));
                    btnStartMatching.setText("匹配中...");
                    circleMatchingView.start();
                    btnStartMatching.setClickable(false);
                    rvHero.setClickable(false);
                    // Up to 5000 users are fetched in one request, and the opponent is chosen on
                    // the device from that list.
                    BmobQuery<UserEntity> query = new BmobQuery<>();
                    query.addWhereEqualTo("isCanPk", true);
                    query.setLimit(5000);
                    query.findObjects(new FindListener<UserEntity>() {
                        @Override
                        public void done(List<UserEntity> list, BmobException e) {
                            if (e == null) {
                                // random must be created before getIndexUser and before message
                                // MATCHING_SUCCESS is handled, since both use it.
                                random = new Random();
                                // Users with a null or empty hero list are dropped, because
                                // message MATCHING_SUCCESS picks a random hero from the chosen
                                // user. nextInt(0) would throw. The player themself is dropped too.
                                List<UserEntity> listHave = getHaveHeroList(list);
                                if (listHave.isEmpty()) {
                                    // no opponent with heroes available
                                    handler.sendEmptyMessage(11);
                                    return;
                                }
                                // getIndexUser runs here on the callback and needs a non-empty
                                // list, which the isEmpty check above guarantees.
                                UserEntity userEntity = getIndexUser(listHave);
                                Message message = handler.obtainMessage();
                                message.what = Const.MATCHING_SUCCESS;
                                message.obj = userEntity;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(11);
                            }
                        }
                    });
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Keeps the order of the query result. For example, from [A with 2 heroes, B with none, the
     * player themself] only A remains.
     */
    private List<UserEntity> getHaveHeroList(List<UserEntity> list) {
        List<UserEntity> listHave = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            UserEntity u = list.get(i);
            // Comparing objectId values excludes the player, because that is the current user
            // fetched in initData.
            if (u.getHeroEntityList() != null && u.getHeroEntityList().size() > 0
                    && !u.getObjectId().equals(userEntity.getObjectId())) {
                listHave.add(u);
            }
        }
        return listHave;
    }

    /**
     * Returns a uniformly random element; nextInt(size) gives 0 to size-1, so with 4 users the
     * index is 0, 1, 2 or 3.
     */
    private UserEntity getIndexUser(List<UserEntity> list) {
        int index = random.nextInt(list.size());
        return list.get(index);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initData() {
        // Current logged-in user as cached by the Bmob SDK; initView reads its username, hero
        // list, gold and diamonds.
        userEntity = UserEntity.getCurrentUser(UserEntity.class);
        handler = new MatchingHandler();
        // Defaults to false, so without the extra the screen runs in search mode.
        isFromMe = getIntent().getBooleanExtra("isFromMe", false);
    }

    @Override
    public void onItemClickListener(View view, int position) {

    }

    @Override
    public void onHeroShopClickListener(HeroEntity heroEntity) {
        this.heroEntity = heroEntity;
        int position = heroEntity.getHeroLevel();
        //在此按照英雄等级显示图示
        switch (position) {
            case 1:
                heroLevelDataEntity = heroEntity.getHeroLevelEntities().get(0);
                Glide.with(this).load(heroLevelDataEntity.getHeadPath1()).into(ivHead);
                Glide.with(this).load(heroLevelDataEntity.getBodyPath()).into(ivBody);
                Glide.with(this).load(heroLevelDataEntity.getLeftHandPath()).into(ivLeftHand);
                Glide.with(this).load(heroLevelDataEntity.getRightHandPath()).into(ivRightHand);
                // Leg views are shown only when a left leg image path exists; otherwise both legs
                // are hidden, so a hero drawn without legs shows none left over from the previous
                // selection.
                if (!TextUtils.isEmpty(heroLevelDataEntity.getLeftLegPath())) {
                    ivLeftLeg.setVisibility(View.VISIBLE);
                    ivRightLeg.setVisibility(View.VISIBLE);
                    Glide.with(this).load(heroLevelDataEntity.getLeftLegPath()).into(ivLeftLeg);
                    Glide.with(this).load(heroLevelDataEntity.getRightLegPath()).into(ivRightLeg);
                } else {
                    ivLeftLeg.setVisibility(View.INVISIBLE);
                    ivRightLeg.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                //刷新英雄
                heroLevelDataEntity = heroEntity.getHeroLevelEntities().get(1);
                Glide.with(this).load(heroLevelDataEntity.getHeadPath1()).into(ivHead);
                Glide.with(this).load(heroLevelDataEntity.getBodyPath()).into(ivBody);
                Glide.with(this).load(heroLevelDataEntity.getLeftHandPath()).into(ivLeftHand);
                Glide.with(this).load(heroLevelDataEntity.getRightHandPath()).into(ivRightHand);
                if (!TextUtils.isEmpty(heroLevelDataEntity.getLeftLegPath())) {
                    ivLeftLeg.setVisibility(View.VISIBLE);
                    ivRightLeg.setVisibility(View.VISIBLE);
                    Glide.with(this).load(heroLevelDataEntity.getLeftLegPath()).into(ivLeftLeg);
                    Glide.with(this).load(heroLevelDataEntity.getRightLegPath()).into(ivRightLeg);
                } else {
                    ivLeftLeg.setVisibility(View.INVISIBLE);
                    ivRightLeg.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                //刷新英雄
                heroLevelDataEntity = heroEntity.getHeroLevelEntities().get(2);
                Glide.with(this).load(heroLevelDataEntity.getHeadPath1()).into(ivHead);
                Glide.with(this).load(heroLevelDataEntity.getBodyPath()).into(ivBody);
                Glide.with(this).load(heroLevelDataEntity.getLeftHandPath()).into(ivLeftHand);
                Glide.with(this).load(heroLevelDataEntity.getRightHandPath()).into(ivRightHand);
                if (!TextUtils.isEmpty(heroLevelDataEntity.getLeftLegPath())) {
                    ivLeftLeg.setVisibility(View.VISIBLE);
                    ivRightLeg.setVisibility(View.VISIBLE);
                    Glide.with(this).load(heroLevelDataEntity.getLeftLegPath()).into(ivLeftLeg);
                    Glide.with(this).load(heroLevelDataEntity.getRightLegPath()).into(ivRightLeg);
                } else {
                    ivLeftLeg.setVisibility(View.INVISIBLE);
                    ivRightLeg.setVisibility(View.INVISIBLE);
                }
                break;
        }
        //动画
        int breathTime = 1600;
        // Body and head rise 16 pixels and sink back; the same instance is also added to both hand
        // sets, so the hands move in step with the body.
        Animation animationBody = new TranslateAnimation(0, 0, 0, -16);
        animationBody.setDuration(breathTime);
        animationBody.setRepeatCount(Animation.INFINITE);
        animationBody.setRepeatMode(Animation.REVERSE);
        AnimationSet animationSet = new AnimationSet(this, null);
        // Left hand swings up to 25 degrees around a pivot at 75% of its width and 55% of its
        // height.
        Animation animation1 = new RotateAnimation(0f, 25f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.55f);
        animation1.setDuration(breathTime);
        animation1.setRepeatMode(Animation.REVERSE);
        animation1.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animationBody);
        AnimationSet animationSet1 = new AnimationSet(this, null);
        // Right hand mirrors the left: -25 degrees around a pivot at 25% of its width, so the two
        // hands swing toward opposite sides.
        Animation animation2 = new RotateAnimation(0f, -25f, Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0.55f);
        animation2.setDuration(breathTime);
        animation2.setRepeatMode(Animation.REVERSE);
        animation2.setRepeatCount(Animation.INFINITE);
        animationSet1.addAnimation(animation2);
        animationSet1.addAnimation(animationBody);
        ivBody.startAnimation(animationBody);
        ivHead.startAnimation(animationBody);
        ivLeftHand.startAnimation(animationSet);
        ivRightHand.startAnimation(animationSet1);
    }

    @Override
    public void onSceneClickListener(SceneEntity sceneEntity) {

    }

    @Override
    public void onHeroAddClickListener() {

    }

    /**
     * Playback is delegated to MusicService through a PLAY intent carrying the volume and the URI
     * as a string.
     */
    private void startMusic(Uri uri, float volume) {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(MusicService.PLAY);
        intent.putExtra("volume", volume);
        intent.putExtra("musicPath", uri.toString());
        startService(intent);
    }

    /**
     * Message codes: 0 means matching finished, so start the PK and restore the button. 10 selects
     * the first hero tile. 11 means the search failed or found nobody. 20 carries the opponent
     * image for the end of matching. 21 carries the opponent image for a direct PK.
     * MATCHING_SUCCESS carries the chosen opponent user.
     */
    class MatchingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startPk();
                    adapter.setMatching(false);
                    // The button is left unclickable here; onResume makes it clickable again when
                    // the player returns from PkActivity.
                    btnStartMatching.setText("开始匹配");
                    btnStartMatching.setBackground(ContextCompat.getDrawable(HeroMatchingActivity.this, R.drawable.shape_btn_start_matching));
                    break;
                case 10:
                    // getChildAt(0) is null when the list has no visible child; then nothing is selected.
                    View view1 = rvHero.getChildAt(0);
                    if (view1 != null) {
                        RVHeroAdapter.ViewHolder myViewHolder = (RVHeroAdapter.ViewHolder) rvHero.getChildViewHolder(view1);
                        myViewHolder.onClick(view1);
                    }
                    break;
                case 11:
                    adapter.setMatching(false);
                    circleMatchingView.setRun(false);
                    btnStartMatching.setClickable(true);
                    btnStartMatching.setText("开始匹配");
                    btnStartMatching.setBackground(ContextCompat.getDrawable(HeroMatchingActivity.this, R.drawable.shape_btn_start_matching));
                    break;
                case 20:
                    circleMatchingView.onMatchingEnd((Bitmap) msg.obj);
                    break;
                case 21:
                    circleMatchingView.onFromPK((Bitmap) msg.obj);
                    break;
                case Const.MATCHING_SUCCESS:
                    pkUser = (UserEntity) msg.obj;
                    heroEntitiesPk = pkUser.getHeroEntityList();
                    tvUsernamePk.setText(pkUser.getUsername());
                    // The random hero index is always in range, because getHaveHeroList kept only
                    // users whose hero list is not empty.
                    int index = random.nextInt(heroEntitiesPk.size());
                    heroEntityPk = heroEntitiesPk.get(index);
                    // The image download runs off the main thread; the bitmap returns through
                    // message 20, whose branch runs on the handler's thread.
                    new Thread() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapUtil.decodeUriAsBitmapFromNet(heroEntityPk.getHeroLevelEntities().get(0).getHeroShopPath());
                            Message message = handler.obtainMessage();
                            message.obj = bitmap;
                            message.what = 20;
                            handler.sendMessage(message);
                        }
                    }.start();
                    break;
            }
        }
    }

    @Override
    public void onSceneSettingListener(String path, String name, String prePath) {

    }

    /**
     * 设置金币额显示
     *
     * @param goldCoin
     */

    private void setGoldCoin(int goldCoin) {
        // Amounts of 100000 or more are shown in units of ten thousand with a "w" suffix; for
        // example 99999 stays "99999" and 150000 becomes "15.0w".
        if (goldCoin >= 100000) {
            SpannableString styledText = getSpannableString(goldCoin);
            tvGold.setText(styledText);
        } else {
            tvGold.setText(String.valueOf(goldCoin));
        }
    }

    /**
     * 加载spanned样式的文字
     */
    @NonNull
    private SpannableString getSpannableString(double totalGold) {
        // For example 123456 gives 12.3456, formatted as "12.3" with the default locale, so the
        // text becomes "12.3w".
        String result = String.format("%.1f", totalGold / 10000.0);
        String spanText = result + "w";
        SpannableString styledText = new SpannableString(spanText);
        int spanLength = spanText.length();
        // The number part gets the big text style, and only the final "w" gets the small style:
        // for "12.3w", the number covers positions 0 to 4 and the "w" covers 4 to 5.
        styledText.setSpan(new TextAppearanceSpan(HeroMatchingActivity.this, R.style.style_matching_big_text), 0, spanLength - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(HeroMatchingActivity.this, R.style.style_matching_small_text), spanLength - 1, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

}
