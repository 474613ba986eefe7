/*
 * Builds a wake lock tag from the process id and the lock's identity hash code, appending the
 * suffix when it is non-empty.
 */
package app.binding;

import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

@Deprecated
public class WakeLockTags {
    @NonNull
    public static String createTag(@NonNull PowerManager.WakeLock wakeLock,
        @NonNull String suffix) {
        long pid = (long) android.os.Process.myPid();
        // The pid fills the upper 32 bits: pid 1234 with hash 5 gives 1234 * 4294967296 + 5 =
        // 5299989643269.
        String tid = String
            .valueOf((long) System.identityHashCode(wakeLock) | pid << 32);
        String suf = String.valueOf(TextUtils.isEmpty(suffix) ? "" : suffix);
        if (suf.length() != 0) {
            return tid.concat(suf);
        } else {
            return new String(tid);
        }
    }
}
