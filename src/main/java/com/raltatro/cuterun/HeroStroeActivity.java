/*
 * Runs the store screen: three pager pages (heroes, scenes, profile), gold and diamond balances in
 * the header, a hero detail panel with gold and diamond purchase buttons, and a top-up dialog that
 * hands off to PayBiz. The page fragments and PayBiz talk back only by sending messages to one
 * shared StoreHandler. A HERO_BUY message opens the panel, and a buy click deducts the balance on
 * the current UserEntity and saves it through a Bmob update. The result of that update, and the
 * payment progress, come back as further handler messages.
 */
package com.raltatro.cuterun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.raltatro.cuterun.adapter.HeroBuyVPAdapter;
import com.raltatro.cuterun.adapter.ShopVPAdapter;
import com.raltatro.cuterun.adapter.VPInterceptable;
import com.raltatro.cuterun.biz.PayBiz;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.fragment.HeroStoreFragment;
import com.raltatro.cuterun.fragment.MeFragment;
import com.raltatro.cuterun.fragment.SceneFragment;
import com.raltatro.cuterun.util.Const;
import com.raltatro.cuterun.view.PayAddDialog;
import com.raltatro.cuterun.view.StoreTitleLayout;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Panel state is held in isDetailShow together with the pager's intercept flag. Every path that
 * hides the panel clears both, so that back presses and store swiping act normally again.
 */
public class HeroStroeActivity extends BaseActivity implements View.OnClickListener {
    public static  final String APPID = "YOUR_PAY_APP_ID";
    private VPInterceptable vpStore;
    /**
     * Index order matters: 0 is the hero page, 1 the scene page, 2 the profile page. HERO_ADD
     * relies on index 0, and the title radio group maps each child index straight to a pager page.
     */
    private Fragment[] fragments = new Fragment[3];
    private ImageView ivBack,ivBuyBg,ivRight,ivLeft,ivDiamond,ivDiamondBuy,ivGold,ivPayAdd;
    private RelativeLayout rlHeroBuy;
    private Button btnBuy;
    private ViewPager vpHeroPre;
    /**
     * True only while the hero detail panel is shown; onBackPressed uses it to decide whether to
     * close the panel or leave the screen.
     */
    private boolean isDetailShow = false;
    private TextView tvGold,tvDiamond,tvWindowGold,tvDiamondBuy,tvDiamondPrice;
    private ShopVPAdapter shopVPAdapter;
    private HeroEntity heroEntity;
    /**
     * Page shown in the detail preview pager. Only onPageSelected updates it, and the arrow clicks
     * step from it.
     */
    private int currentPreIndex = 0;
    private UserEntity userEntity;
    private HeroBuyVPAdapter heroBuyVPAdapter;
    private StoreHandler handler;
    private PayBiz payBiz;
    private StoreTitleLayout storeTitleLayout;
    private PayAddDialog payAddDialog;
    /**
     * Amount from the last confirmed top-up. It is kept until PayBiz posts SDK_PAY_FLAG, which
     * passes it back to showPay.
     */
    private  long payCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero_stroe);
        // Order matters: initData must create the handler, fragments and current user before
        // initView, which builds the adapters from them and reads the balances. addListener runs
        // last because it needs the views found in initView.
        initData();
        initView();
        addListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Closes any panel left open, for example when coming back from MainActivity after a
        // purchase, so the screen always restarts with swiping allowed.
        rlHeroBuy.setVisibility(View.GONE);
        isDetailShow = false;
        vpStore.setIntercept(false);
    }

    /**
     * 隐藏窗口中的金币
     */
    private void hideGold() {
        btnBuy.setVisibility(View.INVISIBLE);
        tvGold.setVisibility(View.INVISIBLE);
        ivGold.setVisibility(View.INVISIBLE);
        tvWindowGold.setVisibility(View.INVISIBLE);
    }
    /**
     * 显示窗口中的金币
     */
    private void showGold() {
        btnBuy.setVisibility(View.VISIBLE);
        tvGold.setVisibility(View.VISIBLE);
        ivGold.setVisibility(View.VISIBLE);
        tvWindowGold.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // The handler is created on the main thread during onCreate, so it uses that thread's
        // looper. Messages it gets from Bmob callbacks or PayBiz are therefore handled on the UI
        // thread, where views may be touched.
        handler = new StoreHandler();
        fragments[0] = new HeroStoreFragment();
        fragments[1] = new SceneFragment();
        fragments[2] = new MeFragment();
        ((MeFragment)fragments[2]).setHandler(handler);
        ((HeroStoreFragment)fragments[0]).setHandler(handler);
        ((SceneFragment)fragments[1]).setHandler(handler);
        // Every balance read and every purchase goes through this one cached user object. Later
        // changes on it show up in the header only when a handler message calls setGoldCoin or
        // resets tvDiamond.
        userEntity = UserEntity.getCurrentUser(UserEntity.class);
        //创建支付的对象
        payBiz = new PayBiz(handler,this);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        vpStore = (VPInterceptable) findViewById(R.id.vp_hero);
        vpStore.setOverScrollMode(View.OVER_SCROLL_NEVER);
        shopVPAdapter = new ShopVPAdapter(getSupportFragmentManager(),fragments);
        vpStore.setAdapter(shopVPAdapter);
        // A limit of 3 with only three pages keeps all the fragments alive, so none is destroyed
        // while swiping and each keeps the handler it was given.
        vpStore.setOffscreenPageLimit(3);
        storeTitleLayout = (StoreTitleLayout) findViewById(R.id.tg_hero_store);
        tvGold = (TextView) findViewById(R.id.tv_store_gold);
        tvDiamond = (TextView) findViewById(R.id.tv_store_diamond);
        setGoldCoin(userEntity.getTotalGold());
        // The diamond balance is shown as stored, with no short form; only gold uses the "w"
        // format.
        tvDiamond.setText(userEntity.getTotalDiamond());

        rlHeroBuy = (RelativeLayout) findViewById(R.id.il_hero_buy);
        ivBuyBg = (ImageView) rlHeroBuy.findViewById(R.id.iv_buy_bg);
        vpHeroPre = (ViewPager) rlHeroBuy.findViewById(R.id.vp_hero_buy);
        heroBuyVPAdapter = new HeroBuyVPAdapter(this);
        vpHeroPre.setAdapter(heroBuyVPAdapter);
        ivLeft = (ImageView) rlHeroBuy.findViewById(R.id.iv_left);
        ivRight = (ImageView) rlHeroBuy.findViewById(R.id.iv_right);
        btnBuy = (Button) rlHeroBuy.findViewById(R.id.btn_window_buy);
        tvWindowGold = (TextView) rlHeroBuy.findViewById(R.id.tv_hero_price);
        ivDiamondBuy = (ImageView) rlHeroBuy.findViewById(R.id.imageView9);
        ivDiamond = (ImageView) rlHeroBuy.findViewById(R.id.imageView110);
        ivGold = (ImageView) rlHeroBuy.findViewById(R.id.imageView10);
        tvDiamondPrice = (TextView) rlHeroBuy.findViewById(R.id.tv_diamond_price);
        tvDiamondBuy = (TextView) rlHeroBuy.findViewById(R.id.tv_diamond_buy);

        //添加金币的图标
        ivPayAdd = (ImageView) findViewById(R.id.iv_pay_add);
        ivPayAdd.setOnClickListener(this);
        // The add icon is loaded through Glide rather than set directly, so an animated drawable
        // plays.
        Glide.with(this).load(R.drawable.hero_add).into(ivPayAdd);
        payAddDialog = new PayAddDialog(this);
    }

    /**
     * 设置顶部显示的金币数量，十万以上以"w"为单位显示
     */
    private void setGoldCoin(int goldCoin) {
        // The threshold is 100000, but getSpannableString divides by 10000. For example, 99999
        // shows as "99999" and 100000 as "10.0w".
        if (goldCoin >= 100000) {
            SpannableString styledText = getSpannableString(goldCoin);
            tvGold.setText(styledText);
        } else {
            tvGold.setText(String.valueOf(goldCoin));
        }
    }

    /**
     * 获取按钮上要显示Span
     */
    @NonNull
    private SpannableString getSpannableString(double totalGold) {
        // totalGold arrives as a double, so the division keeps its fraction; %.1f then rounds it.
        // For example, 123456 gives 12.3456, then "12.3", then "12.3w".
        String result = String.format("%.1f",totalGold / 10000);
        String spanText = result + "w";
        SpannableString styledText = new SpannableString(spanText);
        int spanLength = spanText.length();
        // The big style covers every character except the last, and the small style covers only
        // the trailing "w" (from spanLength - 1 to spanLength).
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style_main_big_text), 0,
                spanLength - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style_main_small_text),
                spanLength - 1, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open detail panel and lets the store pager swipe
        // again; a second press leaves the screen.
        if (isDetailShow) {
            rlHeroBuy.setVisibility(View.GONE);
            isDetailShow = false;
            vpStore.setIntercept(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A click on the panel's own background closes it. The buy buttons and arrows inside
            // have their own listeners, so clicks on them land in their own cases.
            case R.id.il_hero_buy:
                rlHeroBuy.setVisibility(View.GONE);
                isDetailShow = false;
                vpStore.setIntercept(false);
                break;
            case R.id.iv_right:
                // Page 2 is treated as the last preview page, so the right arrow is hidden there;
                // stepping right always makes the left arrow visible.
                if (currentPreIndex == 2) {
                    ivRight.setVisibility(View.INVISIBLE);
                }
                ivLeft.setVisibility(View.VISIBLE);
                vpHeroPre.setCurrentItem(currentPreIndex + 1);
                break;
            case R.id.iv_left:
                if (currentPreIndex == 0) {
                    ivLeft.setVisibility(View.INVISIBLE);
                }
                ivRight.setVisibility(View.VISIBLE);
                vpHeroPre.setCurrentItem(currentPreIndex - 1);
                break;
            case R.id.imageView9:
                List<HeroEntity> listDiamond = userEntity.getHeroEntityList();
                // Diamond totals and prices are stored as strings, so they are parsed here.
                // parseInt throws NumberFormatException on text that is not a plain integer.
                int diamondCount = Integer.parseInt(userEntity.getTotalDiamond());
                int heroDiamondPrice = Integer.parseInt(heroEntity.getDismondPrice());
                // When the balance is too low, the top-up dialog opens instead. showPayNotice also
                // hides the panel, and nothing is deducted.
                if (diamondCount < heroDiamondPrice) {
                    showPayNotice();
                    break;
                }
                // A newly bought hero starts at level 1 with 10 experience. It is put on the
                // user's list in memory before the save is attempted.
                heroEntity.setEmpiricalValue(10);
                heroEntity.setHeroLevel(1);
                listDiamond.add(heroEntity);
                //计算剩余的钻石数量
                diamondCount -= heroDiamondPrice;
                // Only the diamond total changes; for example, 500 diamonds minus a price of 120
                // stores "380". Gold is left as it is.
                userEntity.setTotalDiamond(String.valueOf(diamondCount));
                // The whole user, with the new hero and balance, is saved under its object id. The
                // callback sends BUY_END_UPDATE or BUY_FAILED to the handler, which does the UI
                // work.
                userEntity.update(userEntity.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if(e==null){
                            handler.sendEmptyMessage(Const.BUY_END_UPDATE);
                        }else{
                            handler.sendEmptyMessage(Const.BUY_FAILED);
                        }
                    }
                });


                break;

            case R.id.btn_window_buy:

                List<HeroEntity> list = userEntity.getHeroEntityList();
                int goldCount = userEntity.getTotalGold();
                int heroPrice = Integer.parseInt(heroEntity.getHeroPrice());
                // Same flow as the diamond purchase, but it checks and deducts the integer gold
                // total against the parsed gold price.
                if (goldCount < heroPrice) {
                    showPayNotice();
                    break;
                }
                //设置经验值为10
                heroEntity.setEmpiricalValue(10);
                heroEntity.setHeroLevel(1);
                list.add(heroEntity);
                //计算剩余的金币数量
                goldCount -= heroPrice;
                // The header gold label is not refreshed here. It is updated only by SCENE_BUY_END
                // or SDK_PAY_END messages.
                userEntity.setTotalGold(goldCount);
                userEntity.update(userEntity.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if(e==null){
                            handler.sendEmptyMessage(Const.BUY_END_UPDATE);
                        }else{
                            handler.sendEmptyMessage(Const.BUY_FAILED);
                        }
                    }
                });

                break;
            // The header's add icon opens the same top-up dialog that a short balance opens.
            case R.id.iv_pay_add:
                showPayNotice();
                break;
        }
    }

    /**
     * @功能描述 : 添加支付框
     */
    private void showPayNotice() {
        // The detail panel is hidden before the dialog opens, and both dialog buttons then clear
        // the panel state, so nothing is left open behind it.
        rlHeroBuy.setVisibility(View.GONE);
        payAddDialog.setNoOnclickListener(null, new PayAddDialog.OnNoOnclickListener() {
            @Override
            public void onNoClick() {
                payAddDialog.dismiss();
                isDetailShow = false;
                vpStore.setIntercept(false);
            }
        });
        payAddDialog.setYesOnclickListener(null, new PayAddDialog.OnYesOnclickListener() {
            @Override
            public void onYesClick(long count) {
                // A count of 0 means nothing was entered. The dialog stays open with a toast, and
                // pay is not called.
                if (count == 0) {
                    Toast.makeText(HeroStroeActivity.this, "请输入购买金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                //执行支付
                payCount = count;
                // payCount is saved before pay is called so that it is ready when PayBiz later
                // posts SDK_PAY_FLAG.
                payBiz.pay(count);
                payAddDialog.dismiss();
                isDetailShow = false;
                vpStore.setIntercept(false);
            }
        });
        payAddDialog.show();
        // The window settings are applied after show(), and they make the dialog fill the screen
        // with the status bar hidden.
        Window window = payAddDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        //去除顶部状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(layoutParams);
    }

    private void addListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // ivBuyBg gets this activity as its listener, but onClick has no case for its id, so its
        // clicks do nothing.
        rlHeroBuy.setOnClickListener(this);
        ivBuyBg.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        ivDiamondBuy.setOnClickListener(this);

        // Swiping the store pager drives the title indicator through the scroll offset, and
        // selecting a page sets its checked style. The title listener below goes the other way,
        // from tab to page.
        vpStore.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                storeTitleLayout.onCheckedChanged(position,positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                storeTitleLayout.setCheckedStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Arrow visibility follows the selected preview page. Page 0 hides the left arrow, page 2
        // hides the right one, and pages in between show both.
        vpHeroPre.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPreIndex = position;
                if (position == 0) {
                    ivLeft.setVisibility(View.INVISIBLE);
                } else if (position == 2) {
                    ivRight.setVisibility(View.INVISIBLE);
                } else {
                    ivLeft.setVisibility(View.VISIBLE);
                    ivRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        storeTitleLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
                // The checked button's position among the group's children is used as the pager
                // index, so the order of the tabs must match the fragments array.
                int index = radioGroup.indexOfChild(radioButton);
                vpStore.setCurrentItem(index);
            }
        });
    }

    /**
     * 商店界面的handler
     */
    class StoreHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Each case works on views and cached state only. Messages come from the fragments,
            // from PayBiz and from the Bmob update callbacks.
            switch (msg.what){
                case Const.SCENE_BUY_END:
                    // arg1 carries the new gold total directly, rather than it being read again
                    // from userEntity.
                    setGoldCoin(msg.arg1);
                    break;
                // After a finished payment, both labels are read again from the cached user, which
                // PayBiz's showPay is given.
                case Const.SDK_PAY_END:
                    //更新金币与钻石的数量
                    setGoldCoin(userEntity.getTotalGold());
                    tvDiamond.setText(userEntity.getTotalDiamond());
                    break;
                //购买成功
                case Const.BUY_END_UPDATE:
                    // A successful save closes the panel and opens MainActivity with the bought
                    // hero's name under the "currentHero" extra.
                    rlHeroBuy.setVisibility(View.GONE);
                    isDetailShow = false;
                    vpStore.setIntercept(false);
                    Intent intent = new Intent(HeroStroeActivity.this,MainActivity.class);
                    //传输当前使用的英雄
                    intent.putExtra("currentHero",heroEntity.getHeroName());
                    startActivity(intent);
                    break;
                //购买失败
                case Const.BUY_FAILED:
                    // On a failed save the panel is closed with a toast. The hero and the
                    // deduction already applied to userEntity stay in memory.
                    Toast.makeText(HeroStroeActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
                    rlHeroBuy.setVisibility(View.GONE);
                    isDetailShow = false;
                    vpStore.setIntercept(false);
                    break;
                //获取英雄实体类，展示
                case Const.HERO_BUY:
                    // obj must be a HeroEntity, because the cast throws otherwise. The entity is
                    // kept in heroEntity for the buy clicks and for the name passed on after a
                    // successful purchase.
                    isDetailShow = true;
                    rlHeroBuy.setVisibility(View.VISIBLE);
                    //设置ViewPager禁止左右滑动
                    vpStore.setIntercept(true);

                    //获取实体类
                    heroEntity = (HeroEntity) msg.obj;
                    //更新两个按钮的价格
                    tvWindowGold.setText(heroEntity.getHeroPrice());
                    tvDiamondPrice.setText(heroEntity.getDismondPrice());
                    //显示大图
                    heroBuyVPAdapter.addData(heroEntity);
                    //是否只有钻石
                    boolean isOnlyDiamond = heroEntity.isOnlyDiamond();
                    //是否已经购买过了
                    boolean isHave = heroEntity.isHave();
                    // Owned heroes hide every purchase control. Unowned heroes always show the
                    // diamond option, and show the gold option only when isOnlyDiamond is false.
                    if (isHave) {
                        //设置购买不展示
                        ivDiamond.setVisibility(View.INVISIBLE);
                        tvDiamondBuy.setVisibility(View.INVISIBLE);
                        tvDiamondPrice.setVisibility(View.INVISIBLE);
                        ivDiamondBuy.setVisibility(View.INVISIBLE);
                        hideGold();
                    } else {
                        //设置购买钻石展示
                        ivDiamond.setVisibility(View.VISIBLE);
                        tvDiamondBuy.setVisibility(View.VISIBLE);
                        tvDiamondPrice.setVisibility(View.VISIBLE);
                        ivDiamondBuy.setVisibility(View.VISIBLE);
                        //如果仅仅只有钻石要把金币按钮隐藏
                        if (isOnlyDiamond) {
                            hideGold();
                        } else {
                            showGold();
                        }
                    }
                    break;
                // Clears the panel state and asks the store adapter to refresh its pages; this
                // case does not change the panel's visibility.
                case 501:
                    isDetailShow = false;
                    vpStore.setIntercept(false);
                    shopVPAdapter.notifyDataSetChanged();
                    break;
                // Jumps the store pager back to the hero page at index 0.
                case Const.HERO_ADD:
                    vpStore.setCurrentItem(0);
                    break;
                // obj is passed through unchanged to PayBiz together with the cached user and the
                // amount saved when the top-up was confirmed.
                case Const.SDK_PAY_FLAG:
                    payBiz.showPay(msg.obj, userEntity, payCount);
                    break;
            }
        }
    }
}
