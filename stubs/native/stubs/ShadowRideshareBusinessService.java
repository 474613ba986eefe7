package stubs;

import android.os.Handler;
import android.os.Looper;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.PackageAlertView;
import com.calvalio.droid.shared.model.cpp.RideshareAuthConfig;
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod;
import com.calvalio.droid.shared.model.cpp.RideshareValidateCancel;

import java.io.IOException;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.nearby.service.RideshareBusinessService's
 * natives: each call goes to the ride-hail provider at the address the setting
 * RideshareProviderStandIn.SETTING gives (the provider's server can't be had: RideshareProviderStandIn
 * replaces it), off the main thread as the core does, and its answer comes back on the main looper.
 * No provider set, or the provider refuses: the callback's error.
 */
@Implements(className = "com.calvalio.droid.nearby.service.RideshareBusinessService", isInAndroidSdk = false)
public class ShadowRideshareBusinessService {

    private static void call(String method, String path, JSONObject body, Consumer<JSONObject> answer, Consumer<Throwable> error) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONObject json = RideshareProviderStandIn.call(method, path, body);
                main.post(() -> answer.accept(json));
            } catch (IOException e) {
                main.post(() -> error.accept(e));
            }
        }).start();
    }

    /** RideshareRepository.updateBooking sends the rating as itineraryId, the tip as feedback and the ride id as selection. */
    @Implementation
    protected void updateFeedback(int itineraryId, int feedback, String selection, String rideShareId, CppEmptyCallback callback) {
        call("POST", "/rides/" + selection + "/feedback", new JSONObject(java.util.Map.of("rating", itineraryId, "tip", feedback)),
                json -> callback.onResponse(), callback::onError);
    }

    /** Sign-in goes through the provider's web page, which sends the browser back to the app's transit: address with the tokens. */
    @Implementation
    protected void getAuthConfig(String rideShareId, CppValueCallback<RideshareAuthConfig> callback) {
        String base = System.getProperty(RideshareProviderStandIn.SETTING);
        Handler main = new Handler(Looper.getMainLooper());
        if (base == null) {
            main.post(() -> callback.onError(new IOException("no rideshare provider is set")));
            return;
        }
        String page = base + "/authorize?redirect_uri=transit://rideshare/sign_in";
        main.post(() -> callback.onResponse(new RideshareAuthConfig("oauth", "Sign in to request a ride", "Ride",
                new Colors(0xFF1F1F1F), "Ride", page, page, "com.example.ride", "", false)));
    }

    @Implementation
    protected void getCancellationPrompt(long orderId, String rideShareId, CppValueCallback<PackageAlertView> callback) {
        call("GET", "/rides/" + ShadowTripPlanBusinessService.booking(orderId) + "/cancellation_prompt", null, json -> callback.onResponse(new PackageAlertView(json)), callback::onError);
    }

    @Implementation
    protected void cancelRide(long orderId, String rideShareId, CppValueCallback<RideshareValidateCancel> callback) {
        call("POST", "/rides/" + ShadowTripPlanBusinessService.booking(orderId) + "/cancel", new JSONObject(), json -> callback.onResponse(new RideshareValidateCancel(
                json.optString("cancel_message"), json.optString("cancel_title"), json.optInt("cancel_code"))), callback::onError);
    }

    @Implementation
    protected void confirmRideCancellation(long orderId, String rideShareId, String reason, CppEmptyCallback callback) {
        call("POST", "/rides/" + ShadowTripPlanBusinessService.booking(orderId) + "/cancellation", new JSONObject(java.util.Map.of("reason", reason == null ? "" : reason)), json -> callback.onResponse(), callback::onError);
    }

    @Implementation
    protected void getPaymentMethod(String rideShareId, String accessToken, String origin, String destination,
                                    CppValueCallback<RidesharePaymentMethod[]> callback) {
        call("GET", "/payment_methods", null, json -> {
            JSONArray list = json.optJSONArray("payment_methods");
            RidesharePaymentMethod[] out = new RidesharePaymentMethod[list == null ? 0 : list.length()];
            for (int i = 0; i < out.length; i++) {
                JSONObject m = list.optJSONObject(i);
                out[i] = new RidesharePaymentMethod(m.optString("label"), m.optString("type"), m.optString("id"), m.optBoolean("enabled"), i == 0);
            }
            callback.onResponse(out);
        }, callback::onError);
    }
}
