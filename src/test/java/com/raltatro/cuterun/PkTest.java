/*
 * Robolectric tests that drive the PK flow through the real screens. The flow is: register "me"
 * and buy the first shop hero, sign up a rival with optional recorded taps and a 萌兔 hero, log "me"
 * back in, open matching, match, then fight in PkActivity. The helpers share the main looper's
 * virtual clock: idleFor advances it, and waitFor polls a view's visibility in 10 ms steps and
 * returns the elapsed time, so timing asserts allow 60 ms. lastSound drains every started service
 * and returns the last played path. register, startNext, currentUser, idle, signOut, startMain and
 * app come from AppTest.
 */
package com.raltatro.cuterun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.raltatro.cuterun.entity.*;
import com.raltatro.cuterun.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.*;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.*;

import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** PK (issue 5): matching, the tap battle and its result, again / back / share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PkTest extends AppTest {
    /**
     * Prefix of the sound paths; lastSound results are compared as this prefix plus a numeric
     * resource id.
     */
    private static final String RES = "android.resource://com.raltatro.cuterun/";
    /**
     * Discards update outcomes; the tests read saved state back through currentUser() instead.
     */
    private static final UpdateListener NONE = new UpdateListener() {
        public void done(BmobException e) {
        }
    };

    /** "me" buys 萌兔, logs back in, opens the PK. Stand-in: "rival" (a seed 萌兔), my exp, "me" out of the pool. */
    private HeroMatchingActivity openMatching(List<Long> clicks, int exp) {
        // Registers "me" and buys the first row of the hero shop with the detail window's gold buy
        // button.
        MainActivity main = register("me", "pw1");
        main.findViewById(R.id.iv_theme_store).performClick();
        HeroStroeActivity store = startNext(main, HeroStroeActivity.class);
        ((RecyclerView) store.findViewById(R.id.rv_shop)).getChildAt(0).performClick();
        // Lets the row click open the detail window before the buy button is pressed.
        idle();
        store.findViewById(R.id.btn_window_buy).performClick();
        idle();
        // Consumes the activity the purchase started, so it is not mistaken for a later one.
        next(store);
        UserEntity me = currentUser();
        // Sets the bought hero's experience directly; the tests pass 10, which stays at level 0,
        // or 190, which levels up after a battle.
        me.getHeroEntityList().get(0).setEmpiricalValue(exp);
        me.update(me.getObjectId(), NONE);

        // With null clicks the rival has no recorded taps, and the battle makes it tap on its own.
        UserEntity rival = new UserEntity();
        rival.setUsername("rival");
        rival.setPassword("pw2");
        rival.setClicks(clicks);
        rival.signUp(new SaveListener<UserEntity>() {
            public void done(UserEntity u, BmobException e) {
            }
        });
        // The rival's hero is built from the server's 萌兔 level data. rival.update needs the
        // objectId that signUp set, so this callback has to run after the sign-up's; the idle()
        // below runs both.
        new BmobQuery<HeroLevelDataEntity>().addWhereEqualTo("heroName", "萌兔").findObjects(new FindListener<HeroLevelDataEntity>() {
            public void done(List<HeroLevelDataEntity> levels, BmobException e) {
                HeroEntity hero = new HeroEntity();
                hero.setHeroName("萌兔");
                hero.setHeroLevel(1);
                hero.setHeroLevelEntities(levels);
                rival.setHeroEntityList(Arrays.asList(hero));
                rival.update(rival.getObjectId(), NONE);
            }
        });
        idle();
        // Logging out and back in makes the app load "me" again with the bought hero.
        signOut();
        main = startMain();
        ((EditText) main.findViewById(R.id.et_login_username)).setText("me");
        ((EditText) main.findViewById(R.id.et_login_password)).setText("pw1");
        main.findViewById(R.id.btn_login).performClick();
        idle();
        main.findViewById(R.id.iv_pk).performClick();
        idle();
        HeroMatchingActivity matching = startNext(main, HeroMatchingActivity.class);
        // The account is re-read after login, so canPk is cleared on the stored copy that matching
        // queries against.
        me = currentUser();
        me.setCanPk(false);
        me.update(me.getObjectId(), NONE);
        return matching;
    }

    /**
     * Waits the 200 ms the hero tile needs to be selected, starts matching, and waits for the
     * rival image. It then fires the handler's message 0, which moves on to PkActivity.
     */
    private PkActivity openPk(List<Long> clicks, int exp) throws Exception {
        HeroMatchingActivity m = openMatching(clicks, exp);
        idleFor(200);
        m.findViewById(R.id.btn_start_matching).performClick();
        rivalImage(m);
        ((Handler) getField(m, "handler")).sendEmptyMessage(0);
        idle();
        // With frames paused, the battle's animations cannot keep idle() from returning.
        ShadowChoreographer.setPaused(true); // frames only as time advances (endless animations)
        return startNext(m, PkActivity.class);
    }

    @Test
    public void matchingFindsAnOpponentAndOpensThePk() throws Exception {
        // No recorded rival taps, and my hero has 10 experience.
        HeroMatchingActivity m = openMatching(null, 10);
        View tile = ((RecyclerView) m.findViewById(R.id.rv_hero)).getChildAt(0);
        assertEquals("萌兔", text(tile.findViewById(R.id.tv_hero_name)));
        // After 200 ms the first tile is marked as chosen and the large hero image is filled.
        idleFor(200);
        assertEquals(VISIBLE, tile.findViewById(R.id.iv_correct).getVisibility());
        assertNotNull(((ImageView) m.findViewById(R.id.il_hero_match).findViewById(R.id.iv_body)).getDrawable());

        // Drains earlier sounds so the next call sees only the start click's sound.
        lastSound();
        Button start = m.findViewById(R.id.btn_start_matching);
        start.performClick();
        assertEquals(RES + 2131230724, lastSound());
        assertEquals("匹配中...", text(start));
        // The button is locked while matching runs.
        assertFalse(start.isClickable());
        Bitmap rival = rivalImage(m);
        assertEquals("rival", text(m.findViewById(R.id.tv_username_pk)));
        assertEquals(rival.getWidth(), rival.getHeight()); // its shop image, not win_jump_06 (100x120)

        ((Handler) getField(m, "handler")).sendEmptyMessage(0); // as CircleMatchingView at its end
        idle();
        assertEquals("开始匹配", text(start));
        // Peeking keeps the intent in the queue for next(m) to consume, while its extras are read
        // here.
        Intent pk = shadowOf(m).peekNextStartedActivity();
        assertEquals(PkActivity.class.getName(), next(m));
        UserEntity r = (UserEntity) pk.getSerializableExtra("user2");
        assertEquals("me:萌兔 rival:萌兔", ((UserEntity) pk.getSerializableExtra("user1")).getUsername() + ":"
                + pk.getStringExtra("heroEntity") + " " + r.getUsername() + ":" + pk.getStringExtra("heroEntityPk"));

        // stand-in: no rival with pets; "me", back in the pool, is no opponent for myself
        r.setHeroEntityList(new ArrayList<HeroEntity>());
        // With the rival's heroes gone and "me" back in the pool, the second search finds nobody.
        // The button resets and becomes clickable again, and no activity starts.
        r.update(r.getObjectId(), NONE);
        UserEntity me = currentUser();
        me.setCanPk(true);
        me.update(me.getObjectId(), NONE);
        start.performClick();
        idle();
        assertEquals("开始匹配", text(start));
        assertTrue(start.isClickable());
        assertNull(shadowOf(m).getNextStartedActivity());
        ImageView body = m.findViewById(R.id.il_hero_match).findViewById(R.id.iv_body);
        // Clearing the image and tapping the tile shows that the tile's click sets it again.
        body.setImageDrawable(null);
        tile.performClick(); // the tiles are unlocked again
        idle();
        assertNotNull(body.getDrawable());
    }

    @Test
    public void battleWonByTapping() throws Exception {
        PkActivity pk = openPk(null, 10);
        // Gold is read before the win so the reward can be checked as a difference.
        int gold = currentUser().getTotalGold();
        View bottom = pk.findViewById(R.id.rl_bottom);
        lastSound();
        // waitFor measures from PkActivity's start, so the countdown shows at about 600 ms and is
        // gone about 3000 ms later.
        assertEquals(600, waitFor(pk, R.id.iv_count_down, VISIBLE), 60);
        assertEquals(RES + 2131230725, lastSound());
        tap(bottom, 102); // taps during the countdown don't count
        assertEquals(3000, waitFor(pk, R.id.iv_count_down, GONE), 60);
        // no recorded taps: the rival taps every 250 ms, its 19th shows a bubble
        assertEquals(4500, waitFor(pk, R.id.tv_bubble_top, VISIBLE), 60);

        // 101 counted taps leave the rival's side unbroken, and the 102nd shows its bomb.
        tap(bottom, 101);
        assertEquals(INVISIBLE, vis(pk, R.id.iv_boom_top));
        tap(bottom, 1); // past bombCount (100)
        assertEquals(VISIBLE, vis(pk, R.id.iv_boom_top));
        // The result panel appears about 2000 ms after the bomb.
        assertEquals(2000, waitFor(pk, R.id.rl_win, VISIBLE), 60);
        assertEquals(RES + 2131230726, lastSound());
        // A win pays between 60 and 149 in both gold and experience.
        int addGold = plus(pk, R.id.tv_gold_add);
        int addExp = plus(pk, R.id.tv_experience);
        assertTrue(addGold >= 60 && addGold < 150 && addExp >= 60 && addExp < 150);
        UserEntity saved = currentUser();
        assertEquals(gold + addGold, saved.getTotalGold());
        assertEquals(10 + addExp, saved.getHeroEntityList().get(0).getEmpiricalValue());
        // 10 plus at most 149 experience still leaves the hero at level 0.
        assertEquals(0, saved.getHeroEntityList().get(0).getEmiricalLevel());
        // Only the 102 counted taps are saved; the ones made during the countdown are not.
        assertEquals(102, saved.getClicks().size());
    }

    @Test
    public void battleLostToRecordedTapsLevelsUpAndBackWarns() throws Exception {
        // Recorded rival taps at 0, 20, …, 1980 ms, 100 of them.
        List<Long> clicks = new ArrayList<>();
        for (long t = 0; t < 100; t++) {
            clicks.add(20 * t);
        }
        // Starts at 190 experience, so any gain from the loss crosses into level 1.
        PkActivity pk = openPk(clicks, 190);
        int gold = currentUser().getTotalGold();
        waitFor(pk, R.id.iv_count_down, VISIBLE);
        // Back during the countdown shows no toast, while after it the first back only warns.
        pk.onBackPressed();
        assertNull(ShadowToast.getLatestToast());
        waitFor(pk, R.id.iv_count_down, GONE);
        pk.onBackPressed();
        assertEquals("不管宠物了吗？再次点击退出", ShadowToast.getTextOfLatestToast());
        // the rival's recorded taps, 20 ms apart: the 100th bursts my pet
        assertEquals(1980, waitFor(pk, R.id.iv_boom_bottom, VISIBLE), 60);
        assertEquals(2000, waitFor(pk, R.id.rl_win, VISIBLE), 60);
        assertEquals(RES + 2131230721, lastSound());
        assertEquals("升级了，当前等级1", ShadowToast.getTextOfLatestToast());
        int addGold = plus(pk, R.id.tv_gold_add);
        UserEntity saved = currentUser();
        // A loss pays 30 to 59 gold.
        assertTrue(addGold >= 30 && addGold < 60 && saved.getTotalGold() == gold + addGold);
        assertEquals(1, saved.getHeroEntityList().get(0).getEmiricalLevel());
        assertEquals(190 + plus(pk, R.id.tv_experience), saved.getHeroEntityList().get(0).getEmpiricalValue());
        // A loss saves no taps.
        assertNull(saved.getClicks());
        pk.onBackPressed(); // on the result screen: back to the main screen
        // 600 ms in 10 ms steps, so the exit runs through its delayed steps.
        for (int i = 0; i < 60; i++) {
            idleFor(10);
        }
        assertEquals(MainActivity.class.getName(), next(pk));
    }

    @Test
    public void backTwiceLeavesTheBattle() throws Exception {
        PkActivity pk = openPk(null, 10);
        waitFor(pk, R.id.iv_count_down, VISIBLE);
        waitFor(pk, R.id.iv_count_down, GONE);
        // The first back press only warns; the second leaves for the main screen within 600 ms.
        pk.onBackPressed();
        assertNull(shadowOf(pk).getNextStartedActivity());
        pk.onBackPressed();
        idleFor(600);
        assertEquals(MainActivity.class.getName(), next(pk));
    }

    @Test
    public void afterTheBattleShareAgainAndBack() throws Exception {
        PkActivity pk = openPk(null, 10); // the rival wins after 25 s
        new File(app.getFilesDir(), "bmob/_User.json").delete(); // the server lost the account
        waitFor(pk, R.id.rl_win, VISIBLE);
        // Gives the failing save time to report its toast.
        idleFor(100);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        pk.onShareClick(); // WinJumpView's listeners, as on a tap
        // The share screenshot is written here at the full width of the window.
        File shot = new File(Environment.getExternalStorageDirectory(), "cuterun/image/shot.jpg");
        assertEquals(pk.getWindow().getDecorView().getWidth(), BitmapFactory.decodeFile(shot.getPath()).getWidth());
        Intent chooser = shadowOf(pk).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("可爱的萌宠") && text.endsWith("https://example.com/cuterun"));
        assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // "Again" returns to matching and finishes the battle screen; "confirm" goes to the main
        // screen.
        pk.onButtonAgainClick();
        assertEquals(HeroMatchingActivity.class.getName(), next(pk));
        assertTrue(pk.isFinishing());
        pk.onButtonConfirmClick();
        assertEquals(MainActivity.class.getName(), next(pk));
    }

    /**
     * Advances the main looper's virtual clock, running every message that falls due.
     */
    private void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Time (10 ms steps) until the view has the visibility. */
    private long waitFor(Activity a, int id, int visibility) {
        // Checks the visibility before each 10 ms step, so it returns 0 if the view already
        // matches. After 4000 steps (40 s) it stops and fails the assertion.
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < 4000 && vis(a, id) != visibility; i++) {
            idleFor(10);
        }
        assertEquals(visibility, vis(a, id));
        return SystemClock.uptimeMillis() - start;
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The last sound played since the last call. */
    private String lastSound() {
        // Non-PLAY intents leave path unchanged; the result is null when no sound was played.
        String path = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            path = MusicService.PLAY.equals(i.getAction()) ? i.getStringExtra("musicPath") : path;
        }
        return path;
    }

    /** The rival's image (fetched off the main thread) in CircleMatchingView. */
    private Bitmap rivalImage(HeroMatchingActivity m) throws Exception {
        // Slot 9 holds the rival's picture, which loads off the main thread. Up to 50 idle() calls
        // are made, and the result is null if it never arrives.
        Bitmap[] bitmaps = (Bitmap[]) getField(m.findViewById(R.id.cmv_hero), "bitmaps");
        for (int i = 0; i < 50 && bitmaps[9] == null; i++) {
            idle();
        }
        return bitmaps[9];
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int plus(PkActivity pk, int id) {
        // Drops the leading sign, so "+75" gives 75.
        return Integer.parseInt(text(pk.findViewById(id)).substring(1));
    }

    private static String next(Activity from) {
        // Consumes the started intent and throws if none was started.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }
}
