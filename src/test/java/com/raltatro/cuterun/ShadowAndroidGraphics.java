package com.raltatro.cuterun;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's GPU under Robolectric: answers libGDX's OpenGL ES 2.0 check with yes, and acknowledges
 * a pause at once, as the GL thread (which never runs here) would.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected void pause() {
    }
}
