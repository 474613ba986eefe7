package stubs;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for loading libtransitBgtfs.so (nativeloader.NativeLibraryLoader.load). Under
 * Robolectric the library is absent and the natives it would bind are served by the Shadow*
 * classes here, so the load succeeds for that library alone; any other name still goes to
 * System.loadLibrary as in the app.
 */
@Implements(className = "nativeloader.NativeLibraryLoader", isInAndroidSdk = false)
public class ShadowNativeLibraryLoader {
    @Implementation
    protected static void load(Context context, String libraryName, String version) {
        if (!"transitBgtfs".equals(libraryName)) {
            System.loadLibrary(libraryName);
        }
    }
}
