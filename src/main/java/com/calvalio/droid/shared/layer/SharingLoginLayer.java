/*
 * Base for map layers whose sharing service needs the user to sign in, with the signed-in state
 * defined as a non-empty username held in memory. The username is loaded in the constructor from
 * the setting "<prefix>_username" and is kept in step by saveUsername and signOut. Settings go to
 * EncryptedPreferences first and fall back to the plain "Transit" SharedPreferences when the
 * encrypted store throws, or on writes when it reports failure; removal clears both stores.
 * Sign-in is delegated to the subclass through onSignInRequested, reached from a SIGN_IN action or
 * startSignIn, and the subclass can use the web or native login dialog helpers, which log the
 * prompt to analytics and stats.
 */
package com.calvalio.droid.shared.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.dialog.SharingServiceLoginDialog;
import com.calvalio.droid.shared.model.ResponseWrapper;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.EncryptedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;

public abstract class SharingLoginLayer extends MapLayerActionHandler {
    private final String usernameKeyPrefix;
    protected final EncryptedPreferences secureStore;
    protected SharedPreferences preferences;

    /**
     * A null or empty username means signed out.
     */
    protected String username = null;

    public SharingLoginLayer(Context context, String usernameKeyPrefix) {
        super(context);
        this.preferences = context.getSharedPreferences("Transit", Context.MODE_PRIVATE);
        this.secureStore = new EncryptedPreferences(context);
        this.usernameKeyPrefix = usernameKeyPrefix;
        // Runs after both stores are set, since getStringSetting reads from them.
        this.username = getStringSetting(usernameKeyPrefix + "_username", null);
    }

    private void onWebLoginCancelled(MapLayer layer, DialogInterface dialogInterface) {
        // Logs that the sign-in prompt was left, under the current sourceId.
        AnalyticUtility.getInstance(getContext()).trackMapLayer(sourceId, R.string.stats_service_prompt_to_sign_in_exit, layer);
    }

    private void onLoginCancelled(MapLayer layer, DialogInterface dialogInterface) {
        AnalyticUtility.getInstance(getContext()).trackMapLayer(sourceId, R.string.stats_service_prompt_to_sign_in_exit, layer);
    }

    @Override
    public Single<String> getLayerState(MapLayer cppLayer) {
        boolean signedIn = isSignedIn(cppLayer);

        JSONObject json = new JSONObject();
        try {
            json.put("signed_in", signedIn);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return Single.just(json.toString());
    }

    @Override
    public void performAction(MapLayerAction action, MapLayer layer, MapLayerPlacemark placemark, Marker actionContext, int statsSourceId, final io.reactivex.subjects.Subject<ResponseWrapper> resourceResponse) {
        // The parent handler runs first; only SIGN_IN and SIGN_OUT get extra handling here.
        super.performAction(action, layer, placemark, actionContext, statsSourceId, resourceResponse);
        if (ActionType.SIGN_IN == action.getType()) {
            onSignInRequested(layer, null, placemark);
        } else if (ActionType.SIGN_OUT == action.getType()) {
            signOut(layer);
        }
    }

    protected boolean getBooleanSetting(String key, boolean defValue) {
        // When the encrypted store throws, the error is recorded and the value comes from the
        // plain preferences, or defValue if those are absent.
        try {
            return this.secureStore.getBoolean(key, defValue);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (preferences != null) {
                return preferences.getBoolean(key, defValue);
            }
            return defValue;
        }
    }

    protected String getStringSetting(String key, String defValue) {
        try {
            return this.secureStore.getString(key, defValue);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (preferences != null) {
                return preferences.getString(key, defValue);
            }
            return defValue;
        }
    }

    public String getUsername() {
        return this.username;
    }

    protected abstract void onSignInRequested(MapLayer layer, LatLng latLng, MapLayerPlacemark placemark);

    /**
     * The id is ignored here; any non-empty username counts as logged in.
     */
    public boolean isLoggedInFor(int id) {
        return !TextUtils.isEmpty(username);
    }


    public final boolean isSignedIn(MapLayer layer) {
        // A missing layer or identifier is checked as id 0.
        if (layer == null || layer.getIdentifier() == null) {
            return isLoggedInFor(0);
        }
        return isSignedInFor(layer.getIdentifier());
    }

    public final boolean isSignedInFor(SharingSystemIdentifier sharingSystemIdentifier) {
        if (sharingSystemIdentifier != null) {
            return isLoggedInFor(sharingSystemIdentifier.getSystemId());
        } else {
            return isLoggedInFor(0);
        }
    }

    @Override
    public boolean isActionAllowed(MapLayerAction action, Context context, MapLayerPlacemark placemark, MapLayer layer) {
        LatLng position = placemark != null ? placemark.getPosition() : null;
        if (action != null && action.isValid(context, getSelectedPlacemark(), position, this, layer)) {
            switch (action.getType()) {
                case SIGN_IN:
                    return !this.isSignedIn(layer);
                case SIGN_OUT:
                    return this.isSignedIn(layer);
                default:
                    break;
            }
        }
        return super.isActionAllowed(action, context, placemark, layer);
    }

    public void startSignIn(MapLayer layer, LatLng from, MapLayerPlacemark placemark, int sourceId) {
        // sourceId is set before the request so the dialogs log their analytics under it.
        this.sourceId = sourceId;
        onSignInRequested(layer, from, placemark);
    }

    public void signOut(MapLayer layer) {
        // A stats event is recorded only when a layer is given, while the stored and in-memory
        // username are always cleared.
        if (layer != null) {
            StatsManager.obtain(super.getContext()).recordSharing(layer, null, "sign-out", null);
        }
        removeSetting(usernameKeyPrefix + "_username");
        username = null;
    }

    protected void storeSetting(String key, String value) {
        boolean result = false;
        try {
            // The plain preferences are written only when the encrypted put returns false or
            // throws.
            result = secureStore.put(key, value);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (!result && preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    protected void removeSetting(String key) {
        try {
            // Both stores are cleared even if the encrypted removal throws, so neither keeps the
            // value.
            secureStore.remove(key);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    public void saveUsername(String username) {
        // Stored first, then kept in memory, which makes isLoggedInFor true for a non-empty name.
        storeSetting(usernameKeyPrefix + "_username", username);
        this.username = username;
    }


    /**
     * Returns null without showing anything when the activity is finishing. The WebView is 90% of
     * the screen; for example, a 1080x1920 display gives 972x1728. The caller's WebViewClient
     * handles the pages it loads, and cancelling logs the prompt exit.
     */
    protected Dialog showWebLoginDialog(final MapLayer layer, String url, WebViewClient webViewClient) {
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing())
            return null;

        WebView webview = new WebView(getContext());
        webview.loadUrl(url);
        webview.setWebViewClient(webViewClient);
        webview.getSettings().setJavaScriptEnabled(true);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int height = (int) (metrics.heightPixels * 0.9);
        int width = (int) (metrics.widthPixels * 0.9);

        FrameLayout webLayout = new FrameLayout(getContext());
        webLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webLayout.addView(webview, new ViewGroup.LayoutParams(width, height));

        Dialog dialog = new Dialog(getContext());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The window starts from the dialog's own attributes, then fills the screen with a
        // half-strength dim behind it.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.5f;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(webLayout);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(dialogInterface -> onLoginCancelled(layer, dialogInterface));
        dialog.show();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        AnalyticUtility.getInstance(getContext()).trackMapLayer(sourceId, R.string.stats_service_prompt_to_sign_in, layer);
        // Showing the dialog counts as a sign-in attempt in both analytics and stats.
        StatsManager.obtain(getContext()).recordSharing(layer, null, "sign-in-attempt", null);

        return dialog;
    }

    protected SharingServiceLoginDialog showLoginDialog(SharingServiceLoginDialog.SignInListener listener, MapLayer layer) {
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing())
            return null;

        // A native login needs a layer; without one no dialog is shown.
        if (layer == null) return null;
        SharingServiceLoginDialog loginDialog = new SharingServiceLoginDialog(getContext(), R.style.DialogStyle, listener, layer, sourceId);
        loginDialog.setOnCancelListener(dialogInterface -> onWebLoginCancelled(layer, dialogInterface));
        loginDialog.setUsername(layer.getPasswordRecoveryUrl());
        loginDialog.show();

        AnalyticUtility.getInstance(getContext()).trackMapLayer(sourceId, R.string.stats_service_prompt_to_sign_in, layer);
        StatsManager.obtain(getContext()).recordSharing(layer, null, "sign-in-attempt", null);

        return loginDialog;
    }

    public String getSignInUrl() {
        // No sign-in URL is provided here.
        return null;
    }
}
