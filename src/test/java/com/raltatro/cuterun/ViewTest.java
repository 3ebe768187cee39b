/*
 * Tests the custom SurfaceView classes with drawing threads running on real threads. A proxy
 * SurfaceHolder hands out a fresh 400×600 canvas for each lockCanvas and counts each
 * unlockCanvasAndPost as a frame. Because those threads are real, waitFor sleeps in real time, up
 * to 3 s.
 */
package com.raltatro.cuterun;

import android.app.Application;
import android.graphics.*;
import android.view.*;

import com.raltatro.cuterun.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.Shadows.shadowOf;

/** The drawn views, on a surface that hands out canvases (Robolectric's gives none) and counts frames. */
@RunWith(RobolectricTestRunner.class)
public class ViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger frames = new AtomicInteger();
    /**
     * Every method except the two handled here returns null.
     */
    private final SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> {
                if (m.getName().equals("lockCanvas")) {
                    return new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
                }
                if (m.getName().equals("unlockCanvasAndPost")) {
                    frames.incrementAndGet();
                }
                return null;
            });

    @Test
    public void everyConstructorSetsTheViewUp() {
        for (SurfaceView v : new SurfaceView[]{new WinJumpView(app), new WinJumpView(app, null, 0),
                new UpgradeView(app), new UpgradeView(app, null), new CheerBallView(app),
                new CheerBallView(app, null, 0), new CircleMatchingView(app), new CircleMatchingView(app, null, 0)}) {
            // Each constructor registers the view as a callback on its own surface holder.
            assertTrue(v.getClass().getSimpleName(), shadowOf(v).getFakeSurfaceHolder().getCallbacks().contains(v));
        }
    }

    @Test
    public void upgradeBubbleRisesOverItsFramesAndStartsAgain() throws Exception {
        UpgradeView v = new UpgradeView(app, null);
        // Swapping in the proxy makes the view draw on the counting surface.
        ReflectionHelpers.setField(v, "mSurfaceHolder", surface);
        v.surfaceCreated(surface);
        v.addUpgrade(R.drawable.bubble);
        waitFor(() -> frames.get() >= 20);
        assertEquals(1, ((List<?>) getField(v, "pathList")).size()); // totalFram frames to cross
        v.surfaceDestroyed(surface);
        // Gives the stopped drawing thread time to end before the surface returns.
        Thread.sleep(100);
        int n = frames.get();
        v.surfaceCreated(surface);
        v.addUpgrade(R.drawable.bubble); // a new drawing thread
        waitFor(() -> frames.get() > n + 5);
        v.surfaceDestroyed(surface);
    }

    @Test
    public void cheerBallAddedBeforeTheSurfaceFliesOnceItExists() throws Exception {
        CheerBallView v = new CheerBallView(app, null);
        ReflectionHelpers.setField(v, "mSurfaceHolder", surface);
        List<Boolean> ended = Collections.synchronizedList(new ArrayList<Boolean>());
        v.setOnOutBallStopListener(ended::add);
        v.addBall(true); // no surface yet: its thread ends at once
        Thread.sleep(100);
        v.surfaceCreated(surface);
        v.addBall(true);
        // Both balls end up reporting to the stop listener: the one added before the surface and
        // the one added after.
        waitFor(() -> ended.size() == 2);
        v.surfaceDestroyed(surface);
    }

    @Test
    public void pkImageCentredBeforeTheMatchingStarts() throws Exception {
        CircleMatchingView v = new CircleMatchingView(app, null);
        // With a 200×100 picture, halfHeight becomes (viewHeight − picture height) / 2, so the
        // picture is centred vertically.
        v.onFromPK(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        int height = ((Bitmap[]) getField(v, "bitmaps"))[9].getHeight();
        assertEquals(((int) getField(v, "viewHeight") - height) / 2, (int) getField(v, "halfHeight"));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms, up to 300 times.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
