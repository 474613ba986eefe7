package stubs;

import android.os.SystemClock;

import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.royale.Avatar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.royale.util.RoyaleUtils's natives:
 * the user's avatar (the emoji and colour last saved in the avatar picker, kept for the run),
 * the Royale checkpoints the app reports (counted per screen), and the interstitial upsell: snoozed for
 * the minutes the app asks (on the device's clock), it comes to a non-member once a run, at the app's
 * Nearby checkpoint (reported at each start on Nearby) from the second start after onboarding on, when
 * not snoozed (the TransitLib.showInterstitialUpsell upcall, opening on its Nearby slide). The store's
 * products it offers are asked for at the first start after onboarding.
 */
@Implements(className = "com.calvalio.droid.royale.util.RoyaleUtils", isInAndroidSdk = false)
public class ShadowRoyaleUtils {
    /** Avatar colours the picker offers. */
    static final int[] COLORS = {0xFF30B566, 0xFF0072BC, 0xFF7B2CBF, 0xFFE2231A, 0xFFF5B400};
    static String emoji = "🙂", username = "Rider";
    static int color;
    static final int[] checkpoints = new int[6];
    static int startsOnboarded;
    static long snoozedUntil;
    static boolean interstitialShown;

    static Avatar avatar(String id, int colorIndex, boolean editable, long action) {
        return new Avatar(id, 0, new Colors(COLORS[colorIndex]), new Colors(0xFFFFFFFF), null, 0, null, true, true, false,
                false, editable, false, username, action);
    }

    /** The user's avatar as last saved; editable for a member. */
    static Avatar user() {
        return avatar(emoji, color, ShadowTransitLib.isSubscribedToRoyale(), -1);
    }

    @Implementation
    protected Avatar getRoyaleAvatar() {
        return user();
    }

    @Implementation
    protected void addCheckpointEventNative(int checkpointIndex) {
        if (checkpointIndex >= 0 && checkpointIndex < checkpoints.length) checkpoints[checkpointIndex]++;
        if (checkpointIndex == 0 && ShadowTransitLib.onboarded()) startsOnboarded++;
        if (startsOnboarded == 1 && !ShadowTransitLib.isSubscribedToRoyale()) ShadowInterstitialUpsellBusinessService.withProducts(() -> {});
        if (checkpointIndex == 0 && startsOnboarded >= 2 && SystemClock.elapsedRealtime() >= snoozedUntil && !interstitialShown
                && !ShadowTransitLib.isSubscribedToRoyale()) {
            interstitialShown = true;
            TransitLib.showInterstitialUpsell(0L); // InterstitialUpsellSlide.Nearby
        }
    }

    @Implementation
    protected void snoozeInterstitialDisplayNative(int minutes) {
        snoozedUntil = Math.max(snoozedUntil, SystemClock.elapsedRealtime() + minutes * 60_000L);
    }

    @Resetter
    public static void reset() {
        emoji = "🙂";
        username = "Rider";
        color = startsOnboarded = 0;
        snoozedUntil = 0;
        interstitialShown = false;
        java.util.Arrays.fill(checkpoints, 0);
    }
}
