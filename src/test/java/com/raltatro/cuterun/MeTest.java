/*
 * Checks the Me screen: the profile header, the step and gold rankings, challenging a ranked
 * player, changing the avatar through the album or camera and crop, and leaving the screen. toMe()
 * prepares each scenario through the backend's API: amy with 200000 steps, a 萌兔 and its shop image
 * as avatar, bob with 50 steps and 123456 gold, fifty players with 20000 gold each, then the
 * signed-in player "me" with 123456 steps and a 萌兔. The rankings load on a worker thread, so
 * ranked() polls until the spinner hides. Avatars are checked by drawing the drawables into small
 * bitmaps and comparing a masked pixel colour.
 */
package com.raltatro.cuterun;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.view.*;
import android.widget.*;

import com.raltatro.cuterun.adapter.RankRvAdapter;
import com.raltatro.cuterun.entity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.*;

import cn.bmob.v3.*;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.*;

import static android.app.Activity.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Me page (issue 6). Avatars are checked by colour (NATIVE). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest extends AppTest {
    /**
     * The main activity from toMe(), kept so a test can open the Me screen again from its lock
     * icon.
     */
    private MainActivity main;
    /**
     * Shop image path of the first 萌兔 level. It serves as amy's avatar, as the expected colour of
     * her row and as the album pick.
     */
    private String pink;

    @Test
    public void profileAndRankings() {
        Intent intent = shadowOf(toMe()).getNextStartedActivity();
        MeActivity me;
        // While the lock on Bmob.class is held the ranking queries cannot finish, so the spinner
        // has to be visible; leaving the block lets them proceed.
        synchronized (Bmob.class) { // the stand-in's store lock: the queries wait, the spinner shows
            me = Robolectric.buildActivity(MeActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, me.findViewById(R.id.spin_kit).getVisibility());
        }
        ranked(me);
        View top = me.findViewById(R.id.activity_me);
        assertEquals(View.GONE, me.findViewById(R.id.spin_kit).getVisibility());
        // Steps read 12.3w for 123456 and 20.0w for amy's 200000, while bob's 50 stays plain;
        // amy's larger total puts the player at NO.2.
        assertEquals("me 宠物军团：1 12.3w 10000 NO.2",
                texts(top, R.id.tv_name, R.id.tv_count, R.id.tv_total_step, R.id.tv_total_gold, R.id.tv_num));
        assertShows(R.mipmap.ic_launcher, me.findViewById(R.id.civ_head));
        assertEquals("1 amy 20.0w|2 me 12.3w|3 bob 50", rows(me, 0));
        assertShows(pink, row(me, 0, 0).findViewById(R.id.civ_head));
        // The player has no avatar path, so its row shows the default head.
        assertShows(R.drawable.deflaut_head, row(me, 0, 1).findViewById(R.id.civ_head));

        // the gold page by tab (50 richer players push the player off it), then back
        ViewGroup tabs = me.findViewById(R.id.tl_me);
        tabs.getChildAt(1).performClick();
        assertEquals(Color.BLACK, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        // Bob and the fifty players with 20000 gold all hold more gold than the player, which
        // leaves it off this list.
        assertEquals("未上榜", texts(top, R.id.tv_num));
        // Bob's 123456 gold is shown in the same 12.3w form as steps.
        assertEquals("1 bob 12.3w|2 p0 20000|3 p1 20000", rows(me, 1));
        tabs.getChildAt(0).performClick();
        assertEquals("NO.2", texts(top, R.id.tv_num));

        ((AppBarLayout) me.findViewById(R.id.abl_me)).setExpanded(false, false);
        // The 100 ms let the collapse settle before the back arrow and the background's alpha are
        // checked.
        later(100);
        assertEquals(View.VISIBLE, me.findViewById(R.id.iv_back).getVisibility());
        assertEquals(0f, me.findViewById(R.id.cv_me_bg).getAlpha(), 0.01f);
    }

    @Test
    public void rankingKeepsTheListGivenAgain() {
        List<UserEntity> list = new ArrayList<>(Collections.singletonList(new UserEntity()));
        RankRvAdapter adapter = new RankRvAdapter(app);
        adapter.addData(list);
        adapter.addData(list);
        // Giving the adapter the same list twice leaves one item, not two.
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void challengeRankedPlayer() {
        MeActivity me = ranked(startNext(toMe(), MeActivity.class));
        // A tap on the player's own row starts nothing, as the null check below confirms.
        row(me, 0, 1).findViewById(R.id.iv_pk).performClick(); // own row
        // Bob has no pets, so this tap only shows the toast.
        row(me, 0, 2).findViewById(R.id.iv_pk).performClick(); // bob, no pets
        idle();
        assertEquals("该用户目前没有宠物", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(me).getNextStartedActivity());

        row(me, 0, 0).findViewById(R.id.iv_pk).performClick();
        idle();
        HeroMatchingActivity matching = startNext(me, HeroMatchingActivity.class);
        Intent in = matching.getIntent();
        // The three extras are joined into one string: the isFromMe flag, the opponent's name and
        // pet index 0.
        assertEquals("true amy 0", in.getBooleanExtra("isFromMe", false) + " "
                + ((UserEntity) in.getSerializableExtra("userpk")).getUsername() + " " + in.getIntExtra("heroEntityIndex", -1));
        assertEquals("开始PK", ((TextView) matching.findViewById(R.id.btn_start_matching)).getText());
        Bitmap[] circle = ReflectionHelpers.getField(matching.findViewById(R.id.cmv_hero), "bitmaps");
        // Polls at most 50 times until slot 9 holds the opponent's image.
        for (int i = 0; i < 50 && circle[9] == null; i++) {
            idle(); // message 21: the opponent's image, read on a worker thread
        }
        assertNotNull(circle[9]);
        later(300); // message 10 picks the own pet
        matching.findViewById(R.id.btn_start_matching).performClick();
        Intent pk = shadowOf(matching).getNextStartedActivity();
        assertEquals(".PkActivity amy 萌兔", pk.getComponent().getShortClassName() + " "
                + ((UserEntity) pk.getSerializableExtra("user2")).getUsername() + " " + pk.getStringExtra("heroEntityPk"));
    }

    @Test
    public void changeAvatarFromAlbum() throws Exception {
        MeActivity me = startNext(toMe(), MeActivity.class);
        // Choosing the album must start ACTION_PICK for result with request code 7001.
        IntentForResult pick = choose(me, R.id.tv_album);
        assertEquals(Intent.ACTION_PICK + 7001, pick.intent.getAction() + pick.requestCode);
        // Returning the shop image's URI as the picked photo leads on to a crop request.
        shadowOf(me).receiveResult(pick.intent, RESULT_OK, new Intent().setData(Uri.parse(pink)));
        IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(7003, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 1x1 red PNG to the crop's output path in place of what a crop app would write.
        try (FileOutputStream crops = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, crops);
        }
        shadowOf(me).receiveResult(crop.intent, RESULT_OK, new Intent());
        idle();

        // Preferences record that a head exists and where it is stored.
        assertEquals("true " + out, prefs("isHaveHead") + " " + prefs("headerImg"));
        File uploaded = new File(Uri.parse(currentUser().getHeaderPath()).getPath()); // in the stand-in's files
        // The uploaded copy must sit in a folder named files and have the same length as the crop
        // output.
        assertEquals("files " + new File(out.getPath()).length(), uploaded.getParentFile().getName() + " " + uploaded.length());
        main.findViewById(R.id.iv_lock).performClick();
        // Reopening Me from the main screen shows the cropped image as the avatar.
        assertShows(out.toString(), startNext(main, MeActivity.class).findViewById(R.id.civ_head));
    }

    @Test
    public void cameraAndCancelledSteps() {
        MeActivity me = startNext(toMe(), MeActivity.class);
        IntentForResult capture = choose(me, R.id.tv_camera);
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Action, request code 7002 and whether an output URI was given are joined into one
        // string.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + 7002 + true, capture.intent.getAction() + capture.requestCode + (photo != null));
        // A cancelled capture starts no crop.
        shadowOf(me).receiveResult(capture.intent, RESULT_CANCELED, null);
        assertNull(shadowOf(me).getNextStartedActivityForResult());
        // An OK capture with null data still crops, taking the output URI passed to the camera as
        // the crop's input.
        shadowOf(me).receiveResult(capture.intent, RESULT_OK, null);
        IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getData());
        shadowOf(me).receiveResult(crop.intent, RESULT_CANCELED, null);
        shadowOf(me).receiveResult(choose(me, R.id.tv_album).intent, RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(me).getNextStartedActivityForResult());
        // prefs returns "" for a missing key and the header path is null, so "" + null gives
        // "null": no head was saved anywhere.
        assertEquals("null", prefs("isHaveHead") + currentUser().getHeaderPath());
    }

    @Test
    public void back() {
        MeActivity me = startNext(toMe(), MeActivity.class);
        // The back arrow starts MainActivity, while the system back press finishes the Me
        // activity.
        me.findViewById(R.id.iv_back).performClick();
        assertEquals(".MainActivity", shadowOf(me).getNextStartedActivity().getComponent().getShortClassName());
        me.onBackPressed();
        assertTrue(me.isFinishing());
    }

    /** Others by the stand-in's API (amy: 200000 steps, a 萌兔, an avatar; bob: 123456 gold), then the player. */
    private MainActivity toMe() {
        final HeroEntity hero = new HeroEntity();
        hero.setHeroName("萌兔");
        hero.setHeroLevel(1);
        // The listener stores the found level list on the hero; idle() below delivers it.
        new BmobQuery<HeroLevelDataEntity>().addWhereEqualTo("heroName", "萌兔").findObjects(new FindListener<HeroLevelDataEntity>() {
            @Override
            public void done(List<HeroLevelDataEntity> list, BmobException e) {
                hero.setHeroLevelEntities(list);
            }
        });
        idle();
        // get(0) expects the query to have found at least one level for 萌兔.
        pink = hero.getHeroLevelEntities().get(0).getHeroShopPath();
        player("amy", 200000, 500, hero, pink);
        player("bob", 50, 123456, null, null);
        // Fifty players, p0 to p49, each with 20000 gold.
        for (int i = 0; i < 50; i++) {
            player("p" + i, 0, 20000, null, null);
        }
        // Clears any sign-in left by the sign-ups, so register() starts from the welcome panel.
        signOut();
        main = register("me", "123456");
        // The tap also starts the Me screen; callers take that intent with startNext or
        // getNextStartedActivity.
        main.findViewById(R.id.iv_lock).performClick(); // saves the main screen's data; then 123456 steps, a 萌兔
        UserEntity user = currentUser();
        user.setTotalStep(123456);
        user.setHeroEntityList(Collections.singletonList(hero));
        user.update(user.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        return main;
    }

    private void player(String name, int steps, int gold, HeroEntity hero, String avatar) {
        UserEntity u = new UserEntity();
        u.setUsername(name);
        u.setPassword("pw");
        u.setTotalStep(steps);
        u.setTotalGold(gold);
        u.setHeroEntityList(hero == null ? null : Collections.singletonList(hero));
        u.setHeaderPath(avatar);
        // The listener ignores the result; the sign-up finishes on later idles.
        u.signUp(new SaveListener<UserEntity>() {
            @Override
            public void done(UserEntity result, BmobException e) {
            }
        });
    }

    /** Waits for both rankings (a worker thread's queries) and the layout. */
    private MeActivity ranked(MeActivity me) {
        // Polls at most 50 times while the spinner is still shown.
        for (int i = 0; i < 50 && me.findViewById(R.id.spin_kit).isShown(); i++) {
            idle();
        }
        // 100 ms more lets the lists lay out their rows.
        later(100);
        return me;
    }

    private static void later(int ms) {
        // Unlike MainTest's later(), no extra idle() follows, so only tasks due within the span
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View row(MeActivity me, int page, int index) { // ViewPager adds the pages in order
        View pages = ((ViewGroup) me.findViewById(R.id.vp_me)).getChildAt(page);
        // Pages are taken by child index, which matches page order as the comment above notes.
        return ((ViewGroup) pages.findViewById(R.id.rv_rank)).getChildAt(index);
    }

    private static String rows(MeActivity me, int page) {
        String rows = "";
        for (int i = 0; i < 3; i++) {
            rows += "|" + texts(row(me, page, i), R.id.tv_num, R.id.tv_name, R.id.rsv_rank);
        }
        // Three rows are joined with a leading bar each; substring(1) removes the first one.
        return rows.substring(1);
    }

    private static String texts(View root, int... ids) {
        String texts = "";
        for (int id : ids) {
            texts += " " + ((TextView) root.findViewById(id)).getText();
        }
        // Drops the leading space added before the first text.
        return texts.substring(1);
    }

    /** Taps the avatar, then a choice in the PhotoPopWindow. */
    private IntentForResult choose(MeActivity me, int choice) {
        // Marks external storage as mounted before the popup's choice is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        // Clears earlier starts so the returned request is the one this choice made.
        shadowOf(me).clearNextStartedActivities();
        me.findViewById(R.id.civ_head).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(choice).performClick();
        idle();
        return shadowOf(me).getNextStartedActivityForResult();
    }

    private String prefs(String key) {
        // Missing keys read as the empty string.
        return app.getSharedPreferences("cuterun", 0).getString(key, "");
    }

    /** Compares a colour, roughly: Glide decodes RGB 565. */
    private void assertShows(Object expected, ImageView view) {
        // An Integer is loaded as a resource drawable and a String as a file path taken from its
        // URI; both sides then go through color().
        assertEquals(color(expected instanceof Integer ? app.getDrawable((Integer) expected)
                : Drawable.createFromPath(Uri.parse((String) expected).getPath())), color(view.getDrawable()));
    }

    private static String color(Drawable d) {
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 10, 10);
        d.draw(new Canvas(b));
        // The mask keeps the top three bits of each channel and drops alpha, hiding what RGB 565
        // loses: 0xFF8040 masks to 0xE08040, and so does a nearby 0xF88444.
        return Integer.toHexString(b.getPixel(2, 5) & 0xE0E0E0);
    }
}
