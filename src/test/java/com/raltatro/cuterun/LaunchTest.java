/*
 * Starts the app the way the launcher does and checks the signed-out welcome state: the Box2D
 * fragment in the container, the welcome panel and login fields shown, and the store, PK and lock
 * icons hidden. It then draws the window's decor view into a bitmap with native graphics and
 * writes it as a PNG, so each run leaves a screenshot of the start screen.
 */
package com.raltatro.cuterun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.raltatro.cuterun.box2d.Box2DFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: the launcher screen, with nobody signed in; also the start command (writes a screenshot). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

    @Test
    public void launcherShowsWelcomeScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry rather than a fixed class; asSubclass
        // throws ClassCastException if that entry is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(type, launch).setup().get();
        idle();

        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof Box2DFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.il_welcome).getVisibility());
        assertTrue(main.findViewById(R.id.et_login_username).isShown());
        assertTrue(main.findViewById(R.id.et_login_password).isShown());
        // These three icons are INVISIBLE, not GONE, so they keep their place in the layout while
        // nobody is signed in.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_theme_store).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_pk).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_lock).getVisibility());

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, which follows the qualifiers: 360x640 dp at
        // xhdpi's density factor of 2 is 720x1280 pixels if the decor fills the screen.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The relative path resolves against the working directory, so the target folder must
        // already exist or the FileOutputStream constructor throws FileNotFoundException.
        File out = new File("target/screen-main.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
