/*
 * Robolectric tests of the store screen: the hero and scene shops, the detail window, buying with
 * gold or diamonds, the top-up dialog and payment, and the my-pets tab. Choreographer frames are
 * paused before each test, so time only passes in settle(), which runs idle() and then 10 steps of
 * 20 ms. row() finds a list row by its name on a ViewPager page, and that fragment is looked up by
 * its pager tag. openStore registers "tom", who starts with 10000 gold and 0 diamonds, and can
 * override both before the store opens.
 */
package com.raltatro.cuterun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.raltatro.cuterun.adapter.ShopRVAdapter;
import com.raltatro.cuterun.adapter.VPInterceptable;
import com.raltatro.cuterun.entity.*;
import com.raltatro.cuterun.fragment.*;
import com.raltatro.cuterun.view.PayAddDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class StoreTest extends AppTest {

    // The detail's pages bob forever (INFINITE animations), idle() never ends: frames run only in settle().
    @Before
    public void holdFrames() {
        // Any test that forgets settle() sees no layouts or frame-driven posts.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void heroShopListsCatalogueAndShowsDetail() {
        HeroStroeActivity store = openStore(null, null);
        // Heroes not owned show the buy label.
        assertEquals("购买", text(row(store, 0, "萌兔"), R.id.btn_choice));
        VPInterceptable pager = store.findViewById(R.id.vp_hero);
        // 小火龙 costs 20 diamonds, so the detail hides the gold button and shows the diamond one.
        tap(row(store, 0, "小火龙"));
        View detail = store.findViewById(R.id.il_hero_buy);
        assertEquals("20", text(detail, R.id.tv_diamond_price));
        assertEquals(View.INVISIBLE, vis(store, R.id.btn_window_buy));
        assertEquals(View.VISIBLE, vis(store, R.id.imageView9));
        // The level pages are collected into a TreeSet, so their order does not matter.
        tap(store.findViewById(R.id.iv_right));
        Set<String> pages = new TreeSet<>();
        ViewGroup vp = store.findViewById(R.id.vp_hero_buy);
        for (int i = 0; i < vp.getChildCount(); i++) {
            pages.add(text(vp.getChildAt(i), R.id.tv_hero_level_name));
        }
        assertEquals("[小火龙  1级形态, 小火龙  2级形态, 小火龙  3级形态]", pages.toString());
        // The outer pager refuses touches while the detail is open; back closes the detail without
        // finishing the store, and the pager accepts touches again.
        assertFalse(pager.onTouchEvent(down()));
        store.onBackPressed();
        assertEquals(View.GONE, detail.getVisibility());
        assertFalse(store.isFinishing());
        assertTrue(pager.onTouchEvent(down()));

        tap(row(store, 0, "萌兔"));
        // 萌兔 is sold for 1000 gold through the gold button.
        assertEquals("1000", text(detail, R.id.tv_hero_price));
        assertEquals(View.VISIBLE, vis(store, R.id.btn_window_buy));
    }

    @Test
    public void buyHeroWithGoldThenItIsOwned() {
        HeroStroeActivity store = openStore(null, null);
        // The purchase starts an activity carrying the bought hero as "currentHero".
        assertEquals("萌兔", buy(store, "萌兔", R.id.btn_window_buy).getStringExtra("currentHero"));
        UserEntity user = currentUser();
        // 10000 − 1000 = 9000 gold.
        assertEquals(9000, user.getTotalGold());
        HeroEntity pet = user.getHeroEntityList().get(0);
        assertEquals("萌兔 1", pet.getHeroName() + " " + pet.getHeroLevel());

        // The store is reopened from the MainActivity the purchase started, so the rows reflect
        // the new owner.
        store = openStore(startNext(store, MainActivity.class), null, null);
        assertEquals("已拥有", text(row(store, 0, "萌兔"), R.id.btn_choice));
        tap(row(store, 0, "萌兔"));
        // Both buy buttons are hidden for an owned hero.
        assertEquals(View.INVISIBLE, vis(store, R.id.btn_window_buy));
        assertEquals(View.INVISIBLE, vis(store, R.id.imageView9));
    }

    @Test
    public void buyHeroWithDiamonds() {
        // The stand-in gives the user 30 diamonds (the app's ways: taps, payment).
        HeroStroeActivity store = openStore(10000, "30");
        // 30 − 20 = 10 diamonds, and gold stays 10000.
        assertEquals("小火龙", buy(store, "小火龙", R.id.imageView9).getStringExtra("currentHero"));
        UserEntity user = currentUser();
        assertEquals("10", user.getTotalDiamond());
        assertEquals(10000, user.getTotalGold());
        assertEquals("小火龙", user.getHeroEntityList().get(0).getHeroName());
    }

    @Test
    public void notEnoughMoneyOffersTopUpOrRefusesScene() {
        // The stand-in leaves the user 600 gold, below a hero (1000) and the beach (800).
        HeroStroeActivity store = openStore(600, "0");
        // With 600 gold, each hero buy attempt opens the top-up dialog, which is declined.
        tap(row(store, 0, "萌兔"));
        tap(store.findViewById(R.id.btn_window_buy));
        tap(topUpDialog().findViewById(R.id.btn_no));
        tap(row(store, 0, "小火龙"));
        tap(store.findViewById(R.id.imageView9));
        tap(topUpDialog().findViewById(R.id.btn_no));

        // A scene confirmed without enough gold only shows a toast; nothing is bought or charged.
        tap(row(store, 1, "海滩"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        assertEquals("你的金币不够，快出去走走吧", ShadowToast.getTextOfLatestToast());
        UserEntity user = currentUser();
        assertEquals(600, user.getTotalGold());
        assertTrue(user.getHeroEntityList().isEmpty() && user.getSceneEntities().isEmpty());
    }

    @Test
    public void buySceneAndSetItAsCurrent() {
        HeroStroeActivity store = openStore(null, null);
        // Buying 草原 for 500 leaves 9500, stored on the user and shown in the header.
        assertEquals("购买", text(row(store, 1, "草原"), R.id.btn_choice));
        tap(row(store, 1, "草原"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定花费500金币购买草原?", text(dialog, R.id.tv_message));
        tap(dialog.findViewById(R.id.btn_yes));
        assertEquals(9500, currentUser().getTotalGold());
        assertEquals(Collections.singletonList("草原"), currentUser().getSceneEntities());
        assertEquals("9500", text(store, R.id.tv_store_gold));

        // After the purchase a second dialog offers to make the scene current; declining leaves
        // the row on the use label.
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("设置场景", text(dialog, R.id.tv_title));
        tap(dialog.findViewById(R.id.btn_no));
        assertEquals("使用", text(row(store, 1, "草原"), R.id.btn_choice));
        // Choosing it later sets both scene paths and the saved scene name, and only that row
        // turns into the current label.
        tap(row(store, 1, "草原"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        UserEntity user = currentUser();
        assertTrue(user.getCurrentScenePath().endsWith("/scene_grass.png"));
        assertTrue(user.getCurrentScenePrePath().endsWith("/scene_grass.png"));
        assertEquals("草原", new SharePreferencesUtil().getData("sceneName"));
        assertEquals("当前场景", text(row(store, 1, "草原"), R.id.btn_choice));
        assertEquals("购买", text(row(store, 1, "海滩"), R.id.btn_choice));
    }

    @Test
    public void sceneBuyFailingOnServerGivesGoldBack() {
        // The userEntity is taken from the scene fragment, so the changed objectId breaks that
        // fragment's own update.
        HeroStroeActivity store = openStore(null, null);
        tap(row(store, 1, "草原"));
        Object user = ReflectionHelpers.getField(fragment(store, 1), "userEntity");
        ReflectionHelpers.setField(user, "objectId", "gone"); // the server refuses the update
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        // The failed update refunds the gold on screen and on the object, and the scene list stays
        // empty.
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertEquals("10000", text(store, R.id.tv_store_gold));
        assertEquals("10000 []", ((UserEntity) user).getTotalGold() + " " + ((UserEntity) user).getSceneEntities());
    }

    @Test
    public void leavingBeforeTheListsArrive() {
        // The store is built through a controller so it can be destroyed while both data requests
        // are in flight. The test passes if their late answers reach the detached fragments
        // without crashing.
        MainActivity main = register("tom", "123");
        settle();
        tap(main.findViewById(R.id.iv_theme_store));
        ActivityController<HeroStroeActivity> c = Robolectric.buildActivity(HeroStroeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        settle();
        Fragment heroes = fragment(c.get(), 0), scenes = fragment(c.get(), 1);
        ((HeroStoreFragment) heroes).getHeroData();
        ((SceneFragment) scenes).getSceneData();
        c.pause().stop().destroy();
        settle(); // the answers come to fragments that have left
        assertNull(heroes.getActivity());
        assertNull(scenes.getActivity());
    }

    @Test
    public void heroShopRowsWithNoUserAndTheSameListAgain() {
        // The adapter is built outside any store screen. Adding the same list twice leaves one
        // row, and that row shows the buy label.
        RecyclerView rv = new RecyclerView(app);
        ShopRVAdapter adapter = new ShopRVAdapter(rv, app);
        HeroLevelDataEntity hero = new HeroLevelDataEntity();
        hero.setHeroName("萌兔");
        List<HeroLevelDataEntity> list = new ArrayList<>(Collections.singletonList(hero));
        adapter.addData(list);
        adapter.addData(list);
        assertEquals(1, adapter.getItemCount());
        // The raw type allows createViewHolder and bindViewHolder to be called directly.
        RecyclerView.Adapter raw = adapter;
        RecyclerView.ViewHolder holder = raw.createViewHolder(rv, 0);
        raw.bindViewHolder(holder, 0);
        assertEquals("购买", text(holder.itemView, R.id.btn_choice));
    }

    @Test
    public void myPetsShowLevelAndAdoptTileOpensHeroTab() {
        // After buying 萌兔, the third tab lists it with level 0 and a progress bar at 10; the adopt
        // tile returns the pager to the first page.
        HeroStroeActivity store = openStore(null, null);
        buy(store, "萌兔", R.id.btn_window_buy);
        store = openStore(startNext(store, MainActivity.class), null, null);
        tap(((ViewGroup) store.findViewById(R.id.tg_hero_store)).getChildAt(2));
        VPInterceptable pager = store.findViewById(R.id.vp_hero);
        assertEquals(2, pager.getCurrentItem());

        View pet = row(store, 2, "萌兔");
        assertEquals("Lv:0", text(pet, R.id.tv_level));
        View bar = pet.findViewById(R.id.btn_choice);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(10, (int) ReflectionHelpers.getField(bar, "progress"));
        tap(row(store, 2, "收养新萌宠"));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void topUpAsksAmountAndReportsUnpaid() {
        // An empty amount shows a toast and keeps the dialog open; pay() then reuses that same
        // dialog.
        HeroStroeActivity store = openStore(null, null);
        Dialog dialog = pay(store, "");
        assertEquals("请输入购买金额", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Without a paying PayTask the payment fails, and the diamonds stay at 0.
        pay(store, "50");
        assertFalse(dialog.isShowing());
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", currentUser().getTotalDiamond());
    }

    @Test
    @Config(instrumentedPackages = "com.alipay", shadows = {ShadowAndroidGraphics.class, PaidPayTask.class})
    public void topUpPaidAddsDiamonds() {
        HeroStroeActivity store = openStore(null, null);
        pay(store, "50");
        waitFor(() -> "50".equals(text(store, R.id.tv_store_diamond)));
        assertEquals("50", currentUser().getTotalDiamond());
        // The diamonds rise by the amount, and payV2 ran off the main thread.
        assertNotSame(store.getMainLooper().getThread(), PaidPayTask.thread);
    }

    /** A user who pays. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Set by payV2 to the thread it ran on; it is static, so it is shared by every test in the
         * class.
         */
        static Thread thread;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            thread = Thread.currentThread();
            // A result status of "9000" is what the store treats as paid.
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    /** Gold and diamonds, if given, go in through the stand-in. */
    private HeroStroeActivity openStore(Integer gold, String diamonds) {
        MainActivity main = register("tom", "123");
        settle();
        return openStore(main, gold, diamonds);
    }

    /**
     * Gold and diamonds change only when gold is non-null, and then both are written together
     * before the store activity is built.
     */
    private HeroStroeActivity openStore(MainActivity main, Integer gold, String diamonds) {
        tap(main.findViewById(R.id.iv_theme_store));
        if (gold != null) {
            UserEntity user = currentUser();
            user.setTotalGold(gold);
            user.setTotalDiamond(diamonds);
            user.update(user.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                }
            });
        }
        HeroStroeActivity store = startNext(main, HeroStroeActivity.class);
        settle();
        return store;
    }

    /**
     * Returns the activity intent the purchase started, or null if the purchase started none.
     */
    private Intent buy(HeroStroeActivity store, String hero, int button) {
        tap(row(store, 0, hero));
        tap(store.findViewById(button));
        return shadowOf(store).peekNextStartedActivity();
    }

    private Dialog topUpDialog() {
        // Fails unless the latest dialog is a PayAddDialog that is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayAddDialog && dialog.isShowing());
        return dialog;
    }

    private Dialog pay(HeroStroeActivity store, String amount) {
        // Opens the dialog only if no top-up dialog exists yet, so a retry uses the dialog still
        // on screen.
        if (!(ShadowDialog.getLatestDialog() instanceof PayAddDialog)) {
            tap(store.findViewById(R.id.iv_pay_add));
        }
        Dialog dialog = topUpDialog();
        ((EditText) dialog.findViewById(R.id.et_count)).setText(amount);
        tap(dialog.findViewById(R.id.btn_yes));
        return dialog;
    }

    private Fragment fragment(HeroStroeActivity store, int page) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and only
        // pages already created can be found.
        return store.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_hero + ":" + page);
    }

    private View row(HeroStroeActivity store, int page, String name) {
        // Settles first so the list has laid out its rows; only laid-out children are searched,
        // and a missing name fails with that name.
        settle();
        ViewGroup rv = (ViewGroup) fragment(store, page).getView();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (name.equals(text(rv.getChildAt(i), R.id.tv_hero_name))) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    /** Lets 200 ms of frames pass: layouts (which hold posts back) and a few bobs. */
    private void settle() {
        idle();
        for (int i = 0; i < 10; i++) {
            // 10 × 20 ms = 200 ms of frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void tap(View view) {
        view.performClick();
        settle();
    }

    private void waitFor(BooleanSupplier done) {
        // At most 50 settles, or 10 s of virtual time, before asserting.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static MotionEvent down() {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    private static int vis(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Object in, int id) {
        // Looks the view up in whichever of activity, dialog or view was passed.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
