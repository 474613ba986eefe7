package stubs;

import android.os.Handler;
import android.os.Looper;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.RideshareValidateCancel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.nearby.service.RideshareBusinessService's
 * natives and the ride-hail provider behind them (job 15; the provider is an outside server, so this
 * is a plain one): it keeps the feedback (rating, tip) sent for each ride and the rides cancelled. A
 * ride cancelled within its free window (two minutes from the first cancel request) costs nothing: the
 * validation answers no message; later it answers a charge message that the confirmation books.
 */
@Implements(className = "com.calvalio.droid.nearby.service.RideshareBusinessService", isInAndroidSdk = false)
public class ShadowRideshareBusinessService {
    public record Feedback(int rating, int tip, String rideId, String provider) {}

    private static final long FREE_CANCEL_MS = 120_000;
    private static final List<Feedback> feedbacks = new ArrayList<>();
    private static final Map<Long, Long> firstCancelRequest = new HashMap<>();
    private static final Map<Long, String> cancelled = new HashMap<>();

    @Resetter
    public static void reset() {
        feedbacks.clear();
        firstCancelRequest.clear();
        cancelled.clear();
    }

    public static synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public static synchronized Map<Long, String> cancelled() {
        return new HashMap<>(cancelled);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** RideshareRepository.updateBooking sends the rating as itineraryId, the tip as feedback and the ride id as selection. */
    @Implementation
    protected void updateFeedback(int itineraryId, int feedback, String selection, String rideShareId, CppEmptyCallback callback) {
        synchronized (ShadowRideshareBusinessService.class) {
            feedbacks.add(new Feedback(itineraryId, feedback, selection, rideShareId));
        }
        post(callback::onResponse);
    }

    @Implementation
    protected void cancelRide(long orderId, String rideShareId, CppValueCallback<RideshareValidateCancel> callback) {
        long now = System.currentTimeMillis();
        long first;
        synchronized (ShadowRideshareBusinessService.class) {
            first = firstCancelRequest.computeIfAbsent(orderId, id -> now);
        }
        boolean free = now - first < FREE_CANCEL_MS;
        RideshareValidateCancel answer = free ? new RideshareValidateCancel("", "", 0)
                : new RideshareValidateCancel("A cancellation fee applies to this ride.", "Cancel ride?", 1);
        post(() -> callback.onResponse(answer));
    }

    @Implementation
    protected void confirmRideCancellation(long orderId, String rideShareId, String reason, CppEmptyCallback callback) {
        synchronized (ShadowRideshareBusinessService.class) {
            cancelled.put(orderId, reason);
        }
        post(callback::onResponse);
    }
}
