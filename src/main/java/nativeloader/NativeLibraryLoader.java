package nativeloader;

import android.content.Context;

/**
 * Loads the app's native library by name. TransitLib's constructor asks for "transitBgtfs" with its
 * version code; a missing library throws UnsatisfiedLinkError, which the callers catch.
 */
public final class NativeLibraryLoader {
    private NativeLibraryLoader() {
    }

    public static void load(Context context, String libraryName, String version) {
        System.loadLibrary(libraryName);
    }
}
