/*
 * Drives MainActivity through Robolectric: sign-up and login, spending steps by tapping the pet,
 * step counts from the step-counter sensor, the pet pager, background music, the double back press
 * to quit, and the buttons that open other screens. Each test builds its activity through main(),
 * which keeps the controller in c so that later pause, stop, restart and newIntent calls reach
 * that same instance. pets() and buy() build on main() to sign up and buy pets through the store
 * screen. Sensor readings are pushed through the SensorManager shadow, time passes by idling the
 * main looper for a set span, and saved player state is read back through currentUser().
 */
package com.raltatro.cuterun;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.*;

import com.raltatro.cuterun.box2d.Box2DFragment;
import com.raltatro.cuterun.box2d.Box2dEffectView;
import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.service.MusicService;
import com.raltatro.cuterun.service.StepService;
import com.raltatro.cuterun.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Issue 3: the main screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class MainTest extends AppTest {
    /**
     * Controller of the latest activity built by main(). Every use of c.pause(), buy() or
     * newIntent needs a prior main() or pets() call, since AppTest's register() builds its own
     * activity without setting c.
     */
    private ActivityController<MainActivity> c;

    @Test
    public void register() {
        // AppTest's register() builds a separate activity, so c is still unset here; the pause at
        // the end of this test works only because main() is called below.
        MainActivity m = register("ann", "pw");
        assertEquals("ann", currentUser().getUsername());
        assertEquals(View.GONE, vis(m, R.id.il_welcome));
        assertEquals(View.VISIBLE, vis(m, R.id.iv_theme_store));
        assertEquals(Animation.INFINITE, m.findViewById(R.id.iv_theme_store).getAnimation().getRepeatCount());
        assertEquals(View.VISIBLE, vis(m, R.id.iv_welcome_dialog));

        // Clearing the sign-in and starting a fresh activity brings back the welcome panel for the
        // second run of sign-up.
        signOut();
        m = main();
        m.findViewById(R.id.tv_register).performClick();
        // The confirmation "px" differs from "pw", which takes the mismatch branch.
        type(m, R.id.et_register_username, "ann", R.id.et_register_password, "pw", R.id.et_password_confirm, "px");
        click(m, R.id.btn_register);
        assertEquals("两次密码不一致，重新设置", getTextOfLatestToast());
        // Joining the two fields checks in one assertion that the mismatch emptied both password
        // boxes; the username is left as typed, which is why the next call fills only the
        // passwords.
        assertEquals("", text(m, R.id.et_register_password) + text(m, R.id.et_password_confirm));
        type(m, R.id.et_register_password, "pw", R.id.et_password_confirm, "pw");
        click(m, R.id.btn_register);
        // The name "ann" was taken by the first sign-up above.
        assertEquals("乐园已存在", getTextOfLatestToast());
        // Only the username changes; the test relies on the passwords typed just before still
        // being in place after the taken-name toast.
        type(m, R.id.et_register_username, "amy");
        click(m, R.id.btn_register);
        c.pause(); // the signed-up player's data are saved on pause
        assertEquals("amy " + DateUtil.getTodayDate(), currentUser().getUsername() + " " + currentUser().getCurrentDate());
    }

    @Test
    public void logIn() {
        // One pet is bought with gold for "bob", then two taps spend 2 steps, which the pause
        // saves before the sign-out.
        tap(pets("bob", 1), 2);
        c.pause();
        signOut();
        MainActivity m = main();
        // A wrong password must fail; the next line's comment records that the failure cleared
        // both fields, so both are typed again.
        type(m, R.id.et_login_username, "bob", R.id.et_login_password, "bad");
        click(m, R.id.btn_login);
        assertEquals("登录失败，请重新登录", getTextOfLatestToast());
        type(m, R.id.et_login_username, "bob", R.id.et_login_password, "pw"); // the failure emptied both
        click(m, R.id.btn_login);
        assertEquals(2, currentUser().getCostStep()); // a same-day login keeps the spent steps
        later(600);
        tap(m, 1);
        c.pause(); // and a pause saves this session
        assertEquals(3, currentUser().getCostStep());
        for (MainActivity shown : new MainActivity[]{m, main()}) { // and at the next start
            assertEquals(View.GONE, vis(shown, R.id.il_welcome));
            // Gold and diamonds are joined into one string so both are checked together, on the
            // running activity and on a freshly started one.
            assertEquals("9000 0", text(shown, R.id.tv_gold_coin) + " " + text(shown, R.id.tv_diamond));
            assertEquals(1, ((ViewPager) shown.findViewById(R.id.vp_hero)).getAdapter().getCount());
            for (int id : new int[]{R.id.iv_pk, R.id.iv_lock, R.id.iv_theme_store}) {
                assertEquals(View.VISIBLE, vis(shown, id));
            }
        }
    }

    @Test
    public void todaysSteps() {
        register("cat", "pw");
        MainActivity m = main();
        // Readings 1000 and 1042 are cumulative counter values; counting from the first one gives
        // 1042 - 1000 = 42 steps today.
        walk(1000, 1042);
        later(600);
        assertEquals("今日步数：42", text(m, R.id.tv_username_title));
        assertEquals(1042, score(m)); // 1000 more on the day of registration
    }

    @Test
    public void stepServiceCountsFromFirstReadingAcrossRestart() throws Exception {
        // The first reading 100 is the base, so after 105 the service reports 105 - 100 = 5.
        walk(100, 105);
        assertEquals(5, ask(stepService));
        // A new service instance still reports 5 after the old one is destroyed, so the base
        // reading has to outlive the destroyed instance.
        stepService.onDestroy();
        StepService again = Robolectric.setupService(StepService.class);
        assertEquals(5, ask(again));
    }

    @Test
    public void tapThePet() {
        MainActivity m = pets("dan", 1);
        // The fragment's libGDX listener is the effect view; calling update with a time step
        // advances its simulation directly instead of waiting for a render loop.
        Box2dEffectView effect = (Box2dEffectView) ((Box2DFragment) m.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container)).getApplicationListener();
        later(600);
        tap(m, 1);
        // One tap takes the steps left from 1000 to 999.
        assertEquals(999, score(m));
        assertTrue(shadowOf((SoundPool) getField(m, "soundPool")).wasResourcePlayed(R.raw.jump));
        effect.update(1f);
        idle();
        assertEquals("9000", text(m, R.id.tv_gold_coin));
        effect.update(3.5f); // past MaxBallLifer
        idle();
        assertEquals("9001", text(m, R.id.tv_gold_coin));
        // Twenty taps in all: taps 5, 10, 15 and 20 cost five each and the other 16 cost one, so
        // 16 + 4 x 5 = 36 and 1000 - 36 = 964 remain.
        tap(m, 19); // five steps on every fifth tap, a diamond on the 20th
        assertEquals(1000 - 36, score(m));
        effect.update(5f);
        idle();
        assertEquals("1", text(m, R.id.tv_diamond));

        c.pause().stop(); // back from the store, a pause saves again
        UserEntity u = currentUser();
        // Gold, diamonds and spent steps are joined into one string so all three are checked at
        // once.
        assertEquals("9021 1 36", u.getTotalGold() + " " + u.getTotalDiamond() + " " + u.getCostStep());
        // stand-in: today's steps all spent
        u.setCostStep(5000);
        // save() idles until the update is done, so the restart below reloads the changed cost.
        save(u);
        // restart and resume re-run the activity's start-up path, which reads the saved player
        // again before the next tap.
        c.restart().resume();
        later(600);
        tap(m, 1);
        assertEquals(View.VISIBLE, vis(m, R.id.iv_bubble));
        // The bubble's text must be one of the activity's mainNotices; which one is not fixed, so
        // the test only checks membership.
        assertTrue(Arrays.asList(m.mainNotices).contains(text(m, R.id.tv_bubble)));
        later(1600);
        // After 1600 ms more the text view is hidden again.
        assertEquals(View.GONE, vis(m, R.id.tv_bubble));
    }

    @Test
    public void browsePets() {
        // Two pets, so the pager has pages 0 and 1 to move between.
        MainActivity m = pets("eve", 2);
        ViewPager vp = m.findViewById(R.id.vp_hero);
        assertEquals(1, vp.getCurrentItem()); // "currentHero" 小火龙
        // The left arrow moves one page back and the right arrow one page forward.
        click(m, R.id.iv_left);
        assertEquals(0, vp.getCurrentItem());
        click(m, R.id.iv_right);
        assertEquals(1, vp.getCurrentItem());
    }

    @Test
    public void music() {
        main();
        // music() skips over other started services until it finds a MusicService intent, so this
        // is the play request MainActivity sent.
        Intent play = music(MusicService.PLAY);
        assertEquals("android.resource://com.raltatro.cuterun/2131230723 0.2 true", play.getStringExtra("musicPath")
                + " " + play.getFloatExtra("volume", 0) + " " + play.getBooleanExtra("isLoop", false));
        // Robolectric does not start services by itself, so the service is built from the captured
        // intent; startCommand with flags 0 and start id 1 runs its play path.
        MediaPlayer player = getField(Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1)
                .get(), "mPlayer");
        assertEquals("true true 0.2", player.isPlaying() + " " + player.isLooping() + " " + shadowOf(player).getLeftVolume());
        // Pausing the activity must send a STOP to the music service, which the next call asserts.
        c.pause();
        music(MusicService.STOP);
    }

    @Test
    public void musicThatCannotLoadIsNotStarted() {
        String path = "android.resource://none/1"; // a sound that cannot load
        // addException makes setting this URI as the player's data source throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(path)), new IOException());
        Intent play = new Intent(MusicService.PLAY).putExtra("musicPath", path);
        MediaPlayer player = getField(Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1)
                .get(), "mPlayer");
        // The player is not playing, so the load failure leaves the player unstarted instead of
        // escaping the service.
        assertFalse(player.isPlaying());
    }

    @Test
    public void leave() {
        MainActivity m = main();
        music(MusicService.PLAY);
        // Each pass presses back once and waits 2100 ms, past the 2 s window, so both passes count
        // as a first press.
        for (int i = 0; i < 2; i++) { // after 2 s the first press is forgotten
            back(m);
            assertEquals("再按一次退出", getTextOfLatestToast());
            assertFalse(m.isFinishing());
            later(2100);
        }
        // Two presses inside the window finish the activity.
        back(m);
        back(m);
        // Finishing must also send a STOP to the music service.
        music(MusicService.STOP);
        assertTrue(m.isFinishing());
        later(2100); // isExit is static: let its reset run
    }

    @Test
    public void openStorePkAndMe() {
        register("fay", "pw");
        MainActivity m = main();
        click(m, R.id.iv_pk);
        // With no pet yet, tapping PK shows only the toast.
        assertEquals("你还没有萌宠，快去商店选择一只吧", getTextOfLatestToast());
        buy(0, R.id.btn_window_buy);
        later(600);
        tap(m, 1);
        click(m, R.id.iv_pk);
        // The one tap is saved by the time PK is opened, so 1 step shows as spent.
        assertEquals(1, currentUser().getCostStep());
        startNext(m, HeroMatchingActivity.class);
        click(m, R.id.iv_lock);
        // The Me screen is started with haveScene set to true.
        assertTrue(startNext(m, MeActivity.class).getIntent().getBooleanExtra("haveScene", false));
    }

    private MainActivity main() {
        // setup() runs create, start and resume; idle() then lets posted work settle before the
        // activity is returned.
        c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c.get();
    }

    /** Signs up, starts signed in, buys 萌兔 (gold), then 小火龙 (20 diamonds set on the stand-in). */
    private MainActivity pets(String name, int count) {
        register(name, "pw");
        // A second pet is paid in diamonds, so 20 are saved on the account before main() loads it.
        if (count > 1) {
            UserEntity u = currentUser();
            u.setTotalDiamond("20");
            save(u);
        }
        main();
        for (int row = 0; row < count; row++) {
            // Row 0 is bought with btn_window_buy, the other rows with imageView9.
            buy(row, row == 0 ? R.id.btn_window_buy : R.id.imageView9);
        }
        return c.get();
    }

    /** Opens the store by its button, buys a row, comes back as the system delivers the store's intent. */
    private void buy(int row, int button) {
        c.get().findViewById(R.id.iv_theme_store).performClick();
        // The main activity is paused and stopped as it would be behind the store.
        c.pause().stop();
        HeroStroeActivity store = startNext(c.get(), HeroStroeActivity.class);
        ((RecyclerView) store.findViewById(R.id.rv_shop)).findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        click(store, button);
        // The store's next started intent goes to the same main activity through newIntent, and
        // restart and resume re-run its start-up path.
        c.newIntent(shadowOf(store).getNextStartedActivity()).restart().resume();
        idle();
    }

    private void save(UserEntity u) {
        // The listener ignores the result; idle() below lets the update and its callback run.
        u.update(u.getObjectId(), new UpdateListener() {
            public void done(BmobException e) {
            }
        });
        idle();
    }

    private void tap(MainActivity m, int times) {
        // Each tap clicks child 0 of the pet pager.
        for (int i = 0; i < times; i++) {
            ((ViewPager) m.findViewById(R.id.vp_hero)).getChildAt(0).performClick();
        }
        // The 600 ms wait lets the tap handling posted on the main looper run.
        later(600);
    }

    private void walk(int... counts) {
        for (int n : counts) {
            // TYPE_STEP_COUNTER values are cumulative, so each number is a running total, not a
            // step delta.
            shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder
                    .newBuilder(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER), new float[]{n}).build());
        }
    }

    private int ask(StepService service) throws Exception {
        // -1 means no reply came; -2 means a reply came with a what other than 3001.
        int[] step = {-1};
        Message msg = Message.obtain(null, 3000);
        msg.replyTo = new Messenger(new Handler(getMainLooper(), reply -> {
            step[0] = reply.what == 3001 ? reply.getData().getInt("step") : -2;
            return true;
        }));
        // The service is bound by calling onBind directly; idle() then delivers both the request
        // and the reply on the main looper.
        new Messenger(service.onBind(null)).send(msg);
        idle();
        return step[0];
    }

    private Intent music(String action) {
        // getNextStartedService takes each intent off the queue, so the recursion walks past other
        // services until a MusicService intent comes up.
        Intent i = shadowOf(app).getNextStartedService();
        if (!i.getComponent().getClassName().equals(MusicService.class.getName())) {
            return music(action);
        }
        assertEquals(action, i.getAction());
        return i;
    }

    private void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int score(MainActivity m) { // steps left: RunScoreView draws nothing here
        return getField(m.findViewById(R.id.rs_score), "score");
    }

    private void later(long ms) {
        // idleFor moves the looper clock on and runs tasks that fall due; idle() then lets any new
        // posts settle.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private void type(Activity a, Object... idText) {
        // The arguments alternate view id and text, so they must come in pairs.
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    private int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
