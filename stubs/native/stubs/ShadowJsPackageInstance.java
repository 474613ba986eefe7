package stubs;

import com.calvalio.droid.shared.core.service.CppValueCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.util.JsPackageInstance's natives:
 * the core hands out the path of a sharing system's JS package (the packages it
 * holds are those JsPackageStandIn plays, one per system slug of Feed) and takes what the package
 * posts to it (messages, errors, notifications), kept in order with the system's identifier.
 */
@Implements(className = "com.calvalio.droid.shared.util.JsPackageInstance", isInAndroidSdk = false)
public class ShadowJsPackageInstance {
    /** What a package posted to the core: its kind (message, error, notification), its text and its system. */
    record Posted(String kind, String text, String identifierJson) {}

    private static final List<Posted> posted = new ArrayList<>();

    @Resetter
    public static void reset() {
        posted.clear();
    }

    /** The package of the identified system; an unknown system, or one without a package, is an error. */
    @Implementation
    protected static void getPackagePath(String jsonIdentifier, CppValueCallback<String> callback) {
        int systemId;
        try {
            systemId = new JSONObject(jsonIdentifier).getInt("system_id");
        } catch (JSONException e) {
            callback.onError(e);
            return;
        }
        for (Feed.SharingSystem s : Feed.get().sharingSystems()) {
            if (s.id() == systemId && JsPackageStandIn.has(s.slug())) {
                callback.onResponse(JsPackageStandIn.path(s.slug()));
                return;
            }
        }
        callback.onError(new IllegalArgumentException("No package for system " + systemId));
    }

    @Implementation
    protected void onMessageReceived(String message, String identifierJson) {
        posted.add(new Posted("message", message, identifierJson));
    }

    @Implementation
    protected void onErrorReceived(String message, String identifierJson) {
        posted.add(new Posted("error", message, identifierJson));
    }

    @Implementation
    protected void onNotificationReceived(String message, String identifierJson) {
        posted.add(new Posted("notification", message, identifierJson));
    }
}
