package stubs;

import android.os.Handler;
import android.os.Looper;

import com.calvalio.droid.shared.core.service.CppValueCallback;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.nearby.service.InstantETABusinessService's
 * natives (instant ETA): the seconds from origin to destination by the earliest-arriving of
 * Feed's trip plans leaving now. The load's answer comes back on the main looper.
 */
@Implements(className = "com.calvalio.droid.nearby.service.InstantETABusinessService", isInAndroidSdk = false)
public class ShadowInstantETABusinessService {

    /** Seconds to arrive (FloatingSearchBar divides by 60); -1 when the feed has no plan between the two points. */
    @Implementation
    protected int getInstantETA(double originLatitude, double originLongitude, String originName, String originAddress,
                                double destinationLatitude, double destinationLongitude, String destinationName,
                                String destinationAddress) {
        long now = System.currentTimeMillis();
        List<Feed.Plan> plans = Feed.get().plan(originLatitude, originLongitude, destinationLatitude, destinationLongitude, now);
        if (plans.isEmpty()) {
            return -1;
        }
        return (int) ((plans.get(0).endMs() - now) / 1000);
    }

    /** Answers true when an ETA could be worked out between the two points. */
    @Implementation
    protected void loadInstantETA(double originLatitude, double originLongitude, String originName, String originAddress,
                                  double destinationLatitude, double destinationLongitude, String destinationName,
                                  String destinationAddress, CppValueCallback<Boolean> callback) {
        boolean found = getInstantETA(originLatitude, originLongitude, originName, originAddress, destinationLatitude,
                destinationLongitude, destinationName, destinationAddress) >= 0;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(found));
    }
}
