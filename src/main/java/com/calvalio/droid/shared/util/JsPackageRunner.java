/*
 * Keeps one JsPackageInstance per package URL in a static registry and sends scripts from native
 * code to it on the main thread. getOrCreateInstance adds session parameters to the caller's query
 * map and builds the load URL from it, but only a new instance uses that URL; an existing one is
 * returned unchanged. setContext must be called before the first instance is created.
 * destroyInstance removes an instance from the registry and destroys its WebView.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.util.SparseArray;

import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsPackageRunner {
    /**
     * Keyed by the hash of the URL without its query, so the same package requested with different
     * parameters shares one instance.
     */
    private static SparseArray<JsPackageInstance> instances = new SparseArray<>();
    /**
     * Held weakly so the registry does not keep the context alive; once it is collected, no new
     * instances can be created.
     */
    private static WeakReference<Context> contextRef;

    public static void destroyInstance(JsPackageInstance instance) {
        int index = instances.indexOfValue(instance);
        if (index >= 0) {
            instances.delete(instances.keyAt(index));
            // The WebView is destroyed on its own thread, after removal, so later lookups create a
            // fresh instance.
            instance.getWebView().post(() -> destroyWebView(instance));
        }
    }

    public static JsPackageInstance getOrCreateInstance(String url, String identifierJson, Map<String, String> queryMap) {
        int paramIndex = url.indexOf("?");
        String path = (paramIndex == -1) ? url : url.substring(0, paramIndex);
        JsPackageInstance instance = instances.get(path.hashCode());

        // These entries are written into the caller's map, overwriting any keys with the same
        // names.
        queryMap.put("transit_user_id", UdidManager.getOpenUdid());
        queryMap.put("locale", Locale.getDefault().getLanguage());
        queryMap.put("amplitude_session_id", String.valueOf(com.amplitude.api.Amplitude.getInstance().getSessionId()));
        queryMap.put("scale", String.valueOf(TransitLib.getImageScale()));

        long timestamp = System.currentTimeMillis();
        queryMap.put("initial_timestamp", String.valueOf(timestamp));

        try {
            JSONObject inset = new JSONObject();
            inset.put("left", 0);
            inset.put("top", 0);
            inset.put("right", 0);
            inset.put("bottom", 0);
            queryMap.put("safe_area_inset", inset.toString());
        } catch (JSONException e) {
            queryMap.put("safe_area_inset", "{\"left\":0,\"top\":0,\"right\":0,\"bottom\":0}");
        }

        String query = QueryStringBuilder.build(queryMap);
        // The URL already has a query, so '?' in the built string becomes '&' and the new
        // parameters follow the existing ones.
        if (paramIndex >= 0) {
            query = query.replace("?", "&");
        }
        if (instance == null) {
            if (contextRef.get() == null) {
                return null;
            }
            instance = new JsPackageInstance(url + query, identifierJson, contextRef.get());
            instances.put(path.hashCode(), instance);
        }
        return instance;
    }

    private static void destroyWebView(JsPackageInstance instance) {
        instance.getWebView().destroy();
    }

    @CppReference
    public static void executeJSRequest(final String js, final String packagePath, final String identifierJson) {
        io.reactivex.Completable.fromAction(() -> executeRequest(packagePath, identifierJson, js))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    private static void executeRequest(String route, String identfierJson, String js) {
        JsPackageInstance instance = getOrCreateInstance(route, identfierJson, new HashMap<>());
        if (instance != null) {
            instance.evaluateScript(js);
        }
    }

    public static void executeMapLayerAction(MapLayerAction action, String jsMessage, final SharingSystemIdentifier identifier) {
        // For example, a message {"a":1} becomes the script Api.execute({"a":1});.
        String js = String.format("Api.execute(%s);", jsMessage);
        executeJSRequest(js, action.getPackagePath(), identifier.toJson());
    }

    public static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }
}
