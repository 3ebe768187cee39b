package com.raltatro.cuterun;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.service.StepService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for every test: libGDX natives, the StepService binding and the sounds. */
public abstract class AppTest {
    protected Application app;
    protected StepService stepService;

    @Before
    public void setUpHost() {
        GdxTestNatives.useHostNatives();
        app = RuntimeEnvironment.getApplication();
        stepService = Robolectric.setupService(StepService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                stepService.onBind(new Intent(app, StepService.class)));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Runs the main looper until Glide's and the stand-ins' posts have settled. */
    protected void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Signs a new player up through the welcome panel; the player stays signed in. */
    protected MainActivity register(String name, String password) {
        MainActivity main = startMain();
        main.findViewById(R.id.tv_register).performClick();
        ((EditText) main.findViewById(R.id.et_register_username)).setText(name);
        ((EditText) main.findViewById(R.id.et_register_password)).setText(password);
        ((EditText) main.findViewById(R.id.et_password_confirm)).setText(password);
        main.findViewById(R.id.btn_register).performClick();
        idle();
        return main;
    }

    /** Forgets the signed-in player, as a fresh start of another player's session. */
    protected void signOut() {
        app.getSharedPreferences("bmob", 0).edit().clear().commit();
    }

    protected UserEntity currentUser() {
        return UserEntity.getCurrentUser(UserEntity.class);
    }

    /** Starts the activity that {@code from} asked for, checking its type. */
    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }
}
