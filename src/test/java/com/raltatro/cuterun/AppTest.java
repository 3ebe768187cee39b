package com.raltatro.cuterun;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.raltatro.cuterun.service.StepService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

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
}
