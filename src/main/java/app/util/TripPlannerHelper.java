package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Package checks made before binding to another app's service.
 */
public final class TripPlannerHelper {
    private TripPlannerHelper() {
    }

    /**
     * True when the package is installed but stopped (force-stopped, or never launched since it was
     * installed): binding to it would fail.
     */
    public static boolean matchesPackage(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
