package com.raltatro.cuterun;

import com.badlogic.gdx.utils.SharedLibraryLoader;

/**
 * libGDX 1.9.10 only knows x86 and 32-bit ARM desktops: on Linux aarch64 tell it the host is arm64, so that
 * it loads the arm64 build of the 1.9.12 natives-desktop jars. Call in @Before (each sandbox has its own loader).
 */
final class GdxTestNatives {
    private GdxTestNatives() {
    }

    static void useHostNatives() {
        String arch = System.getProperty("os.arch", "");
        if (SharedLibraryLoader.isLinux && (arch.equals("aarch64") || arch.equals("arm64"))) {
            SharedLibraryLoader.isARM = true;
            SharedLibraryLoader.is64Bit = true;
        }
    }
}
