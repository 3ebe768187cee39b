/*
 * Shows the signed-in user's profile screen with avatar, name, step and gold totals, and two
 * top-50 leaderboards (by steps and by gold) loaded from Bmob, and lets the user replace the
 * avatar. onCreate calls initData, initView, addListener and queryData in that order, and each
 * step relies on fields the one before it set. Both leaderboard queries post their lists to
 * MeHandler, which collects them in a shared map and hands the map to the pager adapter once both
 * have arrived. The avatar change runs from the popup's message to the handler, then picker or
 * camera, then cutPicture's crop, then local save and BmobBiz.saveFile, whose listener is this
 * activity's onFileLoadEnd.
 */
package com.raltatro.cuterun;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.raltatro.cuterun.adapter.MeRVItemClickListener;
import com.raltatro.cuterun.adapter.MeVpRankAdapter;
import com.raltatro.cuterun.biz.BmobBiz;
import com.raltatro.cuterun.entity.SharePreferencesUtil;
import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.util.Const;
import com.raltatro.cuterun.util.DateUtil;
import com.raltatro.cuterun.util.FileUtil;
import com.raltatro.cuterun.util.ScreenUtil;
import com.raltatro.cuterun.view.Circle;
import com.raltatro.cuterun.view.PhotoPopWindow;
import com.raltatro.cuterun.view.StoreTitleLayout;
import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MeActivity extends BaseActivity implements MeRVItemClickListener, View.OnClickListener, BmobBiz.OnBmobFileLoadListener {

    /**
     * Created in initData on the main thread, so messages from the popup, the query callbacks and
     * onItemClickListener are all handled on the UI thread.
     */
    private Handler meHandler;

    /**
     * File uri of the cropped avatar, set in cutPicture and read when the PHOTO_CUT result comes
     * back.
     */
    private Uri headerUri;
    private String headPath;
    private SharePreferencesUtil sp;

    private AppBarLayout appBarLayout;
    /**
     * Translation factors for the collapsing header; mSelfHeight == 0 marks them as not yet
     * measured.
     */
    private float mBgScale;
    private float mBgHeight;
    private float mHeadHeight = 0;
    private float mHeadScale;
    private float mTitleScale;
    private float mSelfHeight = 0;

    private UserEntity userEntity;
    private ViewPager vpMe;
    private MeVpRankAdapter adapter;
    /**
     * Holds the ranking lists under the keys "step" and "gold"; size 2 means both queries have
     * returned, and a repeated put only overwrites a key.
     */
    private HashMap<String, List<UserEntity>> map = new HashMap<>();

    private TextView tvTotalStep;
    private TextView tvTotalGold;

    private PhotoPopWindow photoPopWindow;

    private ImageView ivBack;
    private ImageView ivTitleLine;
    private TextView tvName;
    private TextView tvRank;
    private TextView tvCount;
    private Circle civHead;

    private ImageView ivBg;
    private ImageView ivCardBg;
    /**
     * Output uri for the camera shot, kept so the SELECT_PHOTO_CAMERA result can pass it to
     * cutPicture.
     */
    private Uri cameraUri;
    private StoreTitleLayout storeTitleLayout;
    private SpinKitView spinKitView;
    /**
     * Used only to pick a random hero of the opponent for a match.
     */
    private Random random;

    @Override
    protected void onResume() {
        // Chooses the avatar in order: the user's header path, then the locally saved image, then
        // the launcher icon. Because onActivityResult runs before onResume, a just-cropped avatar
        // is already in the header path here.
        super.onResume();
        // 若已经设置头像，显示已经设置的头像
        if (!TextUtils.isEmpty(userEntity.getHeaderPath())) {
            Glide.with(this).load(userEntity.getHeaderPath()).into(civHead);
            civHead.setVisibility(View.VISIBLE);
            photoPopWindow.dismiss();
        } else {
            if (!TextUtils.isEmpty(sp.getData("isHaveHead"))) {
                headPath = sp.getData("headerImg");
                Glide.with(this).load(headPath).into(civHead);
            } else {
                Glide.with(this).load(R.mipmap.ic_launcher).into(civHead);
            }
            photoPopWindow.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        initData();
        initView();
        addListener();
        queryData();
    }

    /**
     * Needs spinKitView and meHandler from initView and initData. If either query fails no message
     * is sent, so the map never reaches size 2 and the spinner stays visible.
     */
    private void queryData() {
        // 这个不支持大数据，只能查询前多少条数据
        spinKitView.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                BmobQuery<UserEntity> queryAllUserEntity = new BmobQuery<>();
                // 根据行走的步数查询前50名
                queryAllUserEntity.order("-totalStep");
                queryAllUserEntity.setLimit(50);
                queryAllUserEntity.findObjects(new FindListener<UserEntity>() {
                    @Override
                    public void done(List<UserEntity> list, BmobException e) {
                        if (e == null) {
                            Message message = meHandler.obtainMessage();
                            message.obj = list;
                            // what 1 marks the step list and what 2 the gold list in MeHandler.
                            message.what = 1;
                            meHandler.sendMessage(message);
                        }
                    }
                });
                // 根据总金币数查前50名
                BmobQuery<UserEntity> query = new BmobQuery<>();
                query.order("-totalGold");
                query.setLimit(50);
                query.findObjects(new FindListener<UserEntity>() {
                    @Override
                    public void done(List<UserEntity> list, BmobException e) {
                        if (e == null) {
                            Message message = meHandler.obtainMessage();
                            message.obj = list;
                            message.what = 2;
                            meHandler.sendMessage(message);
                        }
                    }
                });
            }
        }.start();
    }

    private void initView() {
        random = new Random();
        // 选择头像的弹窗
        photoPopWindow = new PhotoPopWindow(this, meHandler);
        vpMe = (ViewPager) findViewById(R.id.vp_me);
        adapter = new MeVpRankAdapter(this, this);
        vpMe.setAdapter(adapter);
        civHead = (Circle) findViewById(R.id.civ_head);
        ivCardBg = (ImageView) findViewById(R.id.cv_me_bg);
        Glide.with(this).load(R.drawable.card_bg).into(ivCardBg);
        Glide.with(this).load(R.mipmap.ic_launcher).into(civHead);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(userEntity.getUsername());
        tvRank = (TextView) findViewById(R.id.tv_num);
        tvCount = (TextView) findViewById(R.id.tv_count);
        // Shows how many heroes the user owns.
        tvCount.setText("宠物军团：" + userEntity.getHeroEntityList().size());
        ivBack = (ImageView) findViewById(R.id.iv_back);
        Glide.with(this).load(R.drawable.back).into(ivBack);
        ivTitleLine = (ImageView) findViewById(R.id.iv_title_line);
        appBarLayout = (AppBarLayout) findViewById(R.id.abl_me);
        tvTotalStep = (TextView) findViewById(R.id.tv_total_step);
        tvTotalGold = (TextView) findViewById(R.id.tv_total_gold);
        storeTitleLayout = (StoreTitleLayout) findViewById(R.id.tl_me);
        storeTitleLayout.setColors(R.color.colorAccent, new int[]{R.color.black, R.color.black_50});
        // 设置获取的总金币数
        double totalGold = userEntity.getTotalGold();
        // At 100000 or more the value is shown in units of ten thousand with a "w" suffix, for
        // example 123456 becomes "12.3w". Smaller values are printed as plain doubles.
        if (totalGold >= 100000) {
            SpannableString ss = getSpannableString(totalGold);
            tvTotalGold.setText(ss);
        } else {
            tvTotalGold.setText(String.valueOf(userEntity.getTotalGold()));
        }
        // 设置走过的总步数
        double totalStep = userEntity.getTotalStep();
        if (totalStep >= 100000) {
            SpannableString ss = getSpannableString(totalStep);
            tvTotalStep.setText(ss);
        } else {
            tvTotalStep.setText(String.valueOf(userEntity.getTotalStep()));
        }

        final float toolbarHeight = getResources().getDimension(R.dimen.toolbar_height);
        final float initHeight = getResources().getDimension(R.dimen.me_190);
        // heightDis is how far the app bar travels from fully expanded to collapsed down to the
        // toolbar.
        final float heightDis = initHeight - toolbarHeight;
        final float screenWidth = ScreenUtil.getScreenWidth(this);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Views have no size until laid out, so positions are read once, on the first
                // offset callback.
                if (mSelfHeight == 0) {
                    mSelfHeight = tvName.getHeight();
                    // Distance from the name's centre down to half a toolbar height. Dividing by
                    // heightDis makes the translation reach exactly that distance at full
                    // collapse; for example top 200, height 40, toolbar 56 gives 192, and with
                    // heightDis 400 the factor 0.48 times offset -400 gives -192.
                    float distanceName = tvName.getTop() + (mSelfHeight - toolbarHeight) / 2;
                    mTitleScale = distanceName / heightDis;

                    mHeadHeight = civHead.getHeight();
                    float distanceHead = civHead.getY() + (mHeadHeight - toolbarHeight) / 2;
                    mHeadScale = distanceHead / heightDis;

                    mBgHeight = ivCardBg.getHeight();
                    float distanceBg = ivCardBg.getY() + (mBgHeight - toolbarHeight) / 2;
                    mBgScale = distanceBg / heightDis;

                }
                Log.i("TAG", "onOffsetChanged: " + verticalOffset + "    height" + heightDis);
                // verticalOffset runs from 0 (expanded) to -heightDis (collapsed), so all
                // translations move the views up.
                tvName.setTranslationY(mTitleScale * verticalOffset);
                civHead.setTranslationY(mHeadScale * verticalOffset);
                // The rank label moves with the avatar's factor and the hero count with the
                // name's.
                tvRank.setTranslationY(mHeadScale * verticalOffset);
                tvCount.setTranslationY(mTitleScale * verticalOffset);

                // alphaBg grows from 0 to 1 as the bar collapses, fading the card out. scale is
                // only logged.
                float alphaBg = -verticalOffset / heightDis;
                float scale = 1 + (-verticalOffset / heightDis);
                Log.i("TAG", "onOffsetChanged: " + scale);
                ivCardBg.setAlpha(1 - alphaBg);
                ivCardBg.setTranslationY(mBgScale * verticalOffset);

                // The hero count is hidden once the bar has collapsed more than halfway.
                if (verticalOffset < -(heightDis / 2)) {
                    tvCount.setVisibility(View.GONE);
                } else {
                    tvCount.setVisibility(View.VISIBLE);
                }

                // The back icon and title line appear only at full collapse and the back icon
                // hides only at full expansion. In between, the title line is hidden and the back
                // icon keeps its last state.
                if (verticalOffset == 0) {
                    ivBack.setVisibility(View.GONE);
                    ivTitleLine.setVisibility(View.GONE);
                } else if (verticalOffset == -heightDis) {
                    ivBack.setVisibility(View.VISIBLE);
                    ivTitleLine.setVisibility(View.VISIBLE);
                } else {
                    ivTitleLine.setVisibility(View.GONE);
                }
            }
        });
        // Looked up last in initView, but before queryData, which shows it.
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
    }

    @NonNull
    private SpannableString getSpannableString(double totalGold) {
        double totalGoldW = totalGold / 10000;
        String gold = String.format("%.1f", totalGoldW);
        gold = gold + "w";
        final SpannableString ss = new SpannableString(gold);// 定义hightlight的字符串
        final int length = gold.length();
        ss.setSpan(new TextAppearanceSpan(this, R.style.style_big_text), 0, length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.style_small_text), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Runs first in onCreate, setting the user, saved avatar path, background and handler that
     * later steps read.
     */
    private void initData() {
        sp = new SharePreferencesUtil();
        // Reads the logged-in user cached by the Bmob SDK; initView reads it straight away.
        userEntity = BmobUser.getCurrentUser(UserEntity.class);
        if (!TextUtils.isEmpty(sp.getData("isHaveHead"))) {
            headPath = sp.getData("headerImg");
        }
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        // The background comes from the transition image path when the caller sent haveScene with
        // a path, otherwise from the "default" resource id, falling back to canyon_bg.
        Intent intent = getIntent();
        if (intent != null) {
            boolean haveScene = intent.getBooleanExtra("haveScene", false);
            String path = intent.getStringExtra(Const.ACTIVITY_TRANSACTION);
            if (haveScene && !TextUtils.isEmpty(path)) {
                Glide.with(this).load(path).into(ivBg);
            } else {
                int resId = intent.getIntExtra("default",R.drawable.canyon_bg);
                Glide.with(this).load(resId).into(ivBg);
            }
        }
        // Created before initView, which passes it to the photo popup.
        meHandler = new MeHandler();
    }

    /**
     * Handles the popup's photo requests, the two leaderboard results and, with what 10, the start
     * of a match against another user.
     */
    class MeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // SELECT_PHOTO_ALBUM and SELECT_PHOTO_CAMERA are both the popup's message codes and
                // the request codes that come back in onActivityResult.
                case Const.SELECT_PHOTO_ALBUM:
                    // The album picker starts only when external storage is present; otherwise the
                    // request is dropped.
                    if (FileUtil.sdcardExist()) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, Const.SELECT_PHOTO_ALBUM);
                    }
                    break;
                case Const.SELECT_PHOTO_CAMERA:
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The uri is stored before launching so the result handler can crop the
                    // captured file.
                    cameraUri = FileUtil.getPhotoUri();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(intent, Const.SELECT_PHOTO_CAMERA);
                    break;
                case 1:
                    List<UserEntity> userEntityList = (List<UserEntity>) msg.obj;
                    // Sets the rank from the step list, which is the first page. If the user is
                    // not in it the label keeps its previous text.
                    String username = userEntity.getUsername();
                    for (int i = 0; i < userEntityList.size(); i++) {
                        String userStr = userEntityList.get(i).getUsername();
                        if (username.equals(userStr)) {
                            tvRank.setText("NO." + (i + 1));
                        }
                    }
                    map.put("step", userEntityList);
                    // Whichever result arrives second fills the adapter and hides the spinner.
                    if (map.size() == 2) {
                        adapter.addData(map);
                        spinKitView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    userEntityList = (List<UserEntity>) msg.obj;
                    map.put("gold", userEntityList);
                    if (map.size() == 2) {
                        adapter.addData(map);
                        spinKitView.setVisibility(View.GONE);
                    }
                    break;
                case 10:
                    Intent intent2 = new Intent(MeActivity.this, HeroMatchingActivity.class);
                    Bundle bundle = new Bundle();
                    UserEntity pkUser = (UserEntity) msg.obj;
                    // Picks an index in [0, size). onItemClickListener sends what 10 only when the
                    // list is non-empty, so size is at least 1.
                    int index = random.nextInt(pkUser.getHeroEntityList().size());
                    // isFromMe tells the match screen the request came from this activity.
                    bundle.putBoolean("isFromMe", true);
                    bundle.putSerializable("userpk", pkUser);
                    bundle.putInt("heroEntityIndex", index);
                    intent2.putExtras(bundle);
                    startActivity(intent2);
                    break;
            }
        }
    }

    @Override
    public void onItemClickListener(UserEntity pkUser) {
        // 如果用户名不是自己，进行pk
        if (!userEntity.getUsername().equals(pkUser.getUsername())) {
            // 对方没有宠物时无法pk
            if (pkUser.getHeroEntityList().size() == 0) {
                Toast.makeText(this, "该用户目前没有宠物", Toast.LENGTH_SHORT).show();
            } else {
                Message message = meHandler.obtainMessage();
                message.obj = pkUser;
                message.what = 10;
                meHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.civ_head:
                if (photoPopWindow != null) {
                    if (!photoPopWindow.isShowing()) {
                        photoPopWindow.showAtLocation((View) findViewById(R.id.activity_me), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        photoPopWindow.dismiss();
                    }
                }
                break;
        }
    }

    @Override
    public void onFileLoadEnd(String bmobFilePath) {
        // 直接修改本地用户的信息
        userEntity.setHeaderPath(bmobFilePath);
        // 保存到 bmob 服务中
        userEntity.update(userEntity.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e != null) {
                    Toast.makeText(MeActivity.this, "头像保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addListener() {
        civHead.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // Page scrolling drives the title indicator, and page selection recomputes the rank for
        // the shown list.
        vpMe.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                storeTitleLayout.onCheckedChanged(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Before both lists have arrived no rank or tab style is updated.
                if (map.size() == 2) {
                    storeTitleLayout.setCheckedStyle(position);
                    List<UserEntity> list;
                    // Page 0 is the step ranking and any other page the gold ranking.
                    if (position == 0) {
                        list = map.get("step");
                    }else {
                        list = map.get("gold");
                    }
                    String username = userEntity.getUsername();
                    for (int i = 0; i < list.size(); i++) {
                        if (username.equals(list.get(i).getUsername())) {
                            tvRank.setText("NO." + (i + 1));
                            // Stops at the first match so the "not ranked" text below is set only
                            // when the user is absent.
                            return;
                        }
                    }
                    tvRank.setText("未上榜");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tapping a title tab moves the pager to that tab's index, which in turn fires
        // onPageSelected.
        storeTitleLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                int index = group.indexOfChild(radioButton);
                vpMe.setCurrentItem(index);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, capture or crop leaves the header unchanged.
        if (resultCode == RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case Const.SELECT_PHOTO_ALBUM:
                    if (data != null) {
                        cutPicture(data.getData());
                    } else {
                        // An album result without data returns without calling super.
                        return;
                    }
                    break;
                case Const.SELECT_PHOTO_CAMERA:
                    // The camera writes to cameraUri and returns no data, so the stored uri is
                    // cropped.
                    cutPicture(cameraUri);
                    break;
                // headerUri was set by cutPicture before starting the crop. The local preference
                // and the user's header path are set before the upload, so the new header shows in
                // onResume even before the upload ends.
                case Const.PHOTO_CUT:
                    sp.saveData("isHaveHead", "true");
                    sp.saveData("headerImg", headerUri.toString());
                    userEntity.setHeaderPath(headerUri.toString());
                    BmobBiz.saveFile(headerUri.toString(), this);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requests a 1:1 crop scaled to 300x300. The output goes to a date-tagged file whose uri is
     * kept in headerUri for the PHOTO_CUT result.
     */
    private void cutPicture(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);

        String imgName = DateUtil.getDateTag() + "header.jpg";
        // headerUri must be set before the crop starts, since the PHOTO_CUT result reads it. The
        // date tag gives each crop its own file name.
        headerUri = Uri.fromFile(FileUtil.getSaveFile(Const.SAVE_IMG, imgName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, headerUri);
        startActivityForResult(intent, Const.PHOTO_CUT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        supportFinishAfterTransition();
    }

}
