/*
 * Manages OAuth sign-in and sign-out for rideshare services through one shared instance whose
 * tokens are keyed by service id. Tokens are loaded from encrypted preferences when the instance
 * is built, and each change is written back and pushed to TransitLib. Sign-in runs as follows:
 * requestAuth fetches an auth config from `service`, onAuthConfig fires the deep-link callback,
 * shows an error, or calls showAuthPrompt, and the prompt opens a WebView dialog whose client
 * catches a redirect starting with "transit" that carries the tokens. Sign-out fetches a URL,
 * loads it off screen, then clears cookies and drops the token. `service` must be non-null before
 * requestAuth or signOut.
 */
package app.rideshare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import nearby.rideshare.RideshareSource;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.RideshareToken;
import com.calvalio.droid.shared.model.ResponseWrapper;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.RideshareAuthConfig;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.stats.InstalledApp;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.ui.PackageAlertDialog;
import com.calvalio.droid.shared.ui.RideshareMessageDialog;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.EncryptedPreferences;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RideshareAuth {
    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static RideshareAuth instance;
    /**
     * Holds the sign-in WebView and any popup WebViews. A new one is made on each openAuthDialog.
     */
    private FrameLayout container;
    /**
     * The open sign-in dialog. The "transit" redirect dismisses it and sets it to null.
     */
    private Dialog signInDialog;
    private WebView popupView;
    protected RideshareSource service;
    /**
     * Held weakly, so get() can return null once the context is collected. persistTokens,
     * openAuthDialog and signOut then do nothing.
     */
    private WeakReference<Context> contextRef;
    /**
     * At most one token per service id; adding another replaces it.
     */
    private Map<String, RideshareToken> tokens = new HashMap<>();

    /**
     * Invoked when the auth-config request fails with a DEEPLINK action.
     */
    public interface DeepLinkCallback {
        void onDeepLink();
    }

    public interface SignInListener {
        void onCancelled();

        void onSignedIn(SharingSystemIdentifier sharingSystemIdentifier, String accessToken);
    }

    public interface SignOutListener {
        void onSignedOut(SharingSystemIdentifier sharingSystemIdentifier);
    }

    /**
     * Watches navigation in the sign-in page and in its popups, since RideshareChromeClient gives
     * popups this same client.
     */
    class RideshareWebViewClient extends WebViewClient {
        private final SignInListener listener;
        private final SharingSystemIdentifier source;
        /**
         * The stats source id passed through to analytics.
         */
        private final int sourceHash;

        public RideshareWebViewClient(SignInListener signInListener, SharingSystemIdentifier sharingSystemIdentifier, int statsSource) {
            this.listener = signInListener;
            this.source = sharingSystemIdentifier;
            this.sourceHash = statsSource;
        }

        /**
         * Returning true keeps the WebView from loading the URL itself.
         */
        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The sign-in flow ends with a redirect to the app's own scheme carrying the tokens.
            if (url.startsWith("transit")) {
                Uri uri = Uri.parse(url);
                String queryParameter = uri.getQueryParameter("access_token");
                String queryParameter2 = uri.getQueryParameter("refresh_token");
                int expiresIn = 0;
                try {
                    expiresIn = Integer.parseInt(uri.getQueryParameter("expires_in"));
                } catch (NumberFormatException ignored) {
                }
                // With no access token, nothing is stored and neither listener callback runs, but
                // all WebView cookies are cleared and the dialog still closes below.
                if (TextUtils.isEmpty(queryParameter)) {
                    CookieManager.getInstance().removeAllCookie();
                } else {
                    // A missing or invalid expires_in gives 0: the token counts as expired and is
                    // refreshed on first use.
                    RideshareAuth.this.addToken(new RideshareToken(this.source, queryParameter, queryParameter2, expiresIn), true);
                    SignInListener signInListener = this.listener;
                    if (signInListener != null) {
                        signInListener.onSignedIn(this.source, queryParameter);
                    }
                    AnalyticUtility.getInstance(RideshareAuth.this.contextRef.get()).trackSharingSystem(this.sourceHash, R.string.stats_service_sign_in, this.source);
                    StatsManager.obtain(RideshareAuth.this.contextRef.get()).recordSharing(new MapLayer(this.source, this.source.getServiceId()), null, "sign-in-successful", null);
                }
                // dismiss(), unlike cancel, does not fire the OnCancelListener, so onCancelled is
                // not reported after a redirect.
                if (RideshareAuth.this.signInDialog != null) {
                    RideshareAuth.this.signInDialog.dismiss();
                    RideshareAuth.this.signInDialog = null;
                }
                return true;
            }
            if (!TextUtils.isEmpty(url) && url.startsWith("intent:")) {
                try {
                    Intent intent = new Intent();
                    // Flag 1 is Intent.URI_INTENT_SCHEME, which parses the "intent:" form.
                    // Clearing component and selector below leaves resolution to intent filters
                    // that accept BROWSABLE.
                    intent = Intent.parseUri(url, 1);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // If nothing resolves, the package restriction is dropped and the start is
                    // tried again. Exceptions from either attempt are swallowed.
                    if (intent.resolveActivity(webView.getContext().getPackageManager()) != null) {
                        webView.getContext().startActivity(intent);
                    } else {
                        intent.setPackage(null);
                        webView.getContext().startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
                return true;
            }
            // Any other URL loads in the WebView as usual.
            return false;
        }
    }

    /**
     * Handles window.open by giving the page a new WebView in the same container with the same
     * WebViewClient, so a token redirect from a popup is caught too.
     */
    class RideshareChromeClient extends WebChromeClient {
        private final WebViewClient client;

        public RideshareChromeClient(WebViewClient webViewClient) {
            this.client = webViewClient;
        }

        @Override // android.webkit.WebChromeClient
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
            // Each popup replaces the popupView reference, but earlier popup views stay in the
            // container.
            RideshareAuth.this.popupView = new WebView(RideshareAuth.this.contextRef.get());
            RideshareAuth.this.popupView.setVerticalScrollBarEnabled(false);
            RideshareAuth.this.popupView.setHorizontalScrollBarEnabled(false);
            RideshareAuth.this.popupView.setWebViewClient(this.client);
            RideshareAuth.this.popupView.getSettings().setJavaScriptEnabled(true);
            RideshareAuth.this.popupView.getSettings().setSavePassword(false);
            RideshareAuth.this.popupView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            RideshareAuth.this.container.addView(RideshareAuth.this.popupView);
            ((WebView.WebViewTransport) message.obj).setWebView(RideshareAuth.this.popupView);
            message.sendToTarget();
            return true;
        }
    }

    /**
     * Loads stored tokens with persist false, so nothing is written back while building.
     */
    private RideshareAuth(Context context) {
        this.contextRef = new WeakReference<>(context);
        TransitApp.getComponent().inject(this);
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(context);
        try {
            JSONArray jSONArray = new JSONArray(encryptedPreferences.getString("rideshare_oauth_tokens", "[]"));
            for (int index = 0; index < jSONArray.length(); index++) {
                addToken(new RideshareToken(jSONArray.optJSONObject(index)), false);
            }
        } catch (JSONException ignored) {
            // On a parse failure the stored key is deleted; any tokens already added stay in
            // memory only.
            encryptedPreferences.remove("rideshare_oauth_tokens");
        }
    }

    /**
     * The first call's context builds the instance. Later calls replace the weak context only for
     * TransitActivity or FragmentActivity; any other Context keeps the previous one.
     */
    public static RideshareAuth getInstance(Context context) {
        RideshareAuth rideshareAuth = instance;
        if (rideshareAuth == null) {
            instance = new RideshareAuth(context);
        } else if (context instanceof TransitActivity) {
            rideshareAuth.updateContext(context);
        } else if (context instanceof FragmentActivity) {
            rideshareAuth.updateContext(context);
        }
        return instance;
    }

    /**
     * A null view counts as a sign-in click, which is how showAuthPrompt skips its dialog. Ids
     * other than sign_in and sign_up do nothing.
     */
    private void handlePromptAction(SharingSystemIdentifier identifier, RideshareAuthConfig config, SignInListener signInListener, View view, int statsSource) {
        int id;
        if (view != null) {
            id = view.getId();
        } else {
            id = R.id.sign_in;
        }
        if (id != R.id.sign_in) {
            if (id == R.id.sign_up) {
                AnalyticUtility.getInstance(this.contextRef.get()).trackSharingSystem(statsSource, R.string.stats_service_prompt_to_sign_up, identifier);
                String signUpUrl = config.getSignUpUrl();
                // A non-null view is certain here, because a null view maps to sign_in. The
                // sign-up URL opens in an outside app through a chooser, and failures are ignored.
                if (config.isDeepLinkSignUp()) {
                    try {
                        view.getContext()
                                .startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(signUpUrl)), String.format(view.getContext().getString(R.string.open_in), "")));
                    } catch (Exception ignored) {
                    }
                } else {
                    // Otherwise sign-up uses the same WebView dialog and redirect handling as
                    // sign-in, so a redirect with tokens signs the user in.
                    this.signInDialog = openAuthDialog(identifier, signUpUrl, statsSource, signInListener, new RideshareWebViewClient(signInListener, identifier, statsSource));
                }
            }
        } else {
            AnalyticUtility.getInstance(this.contextRef.get()).trackSharingSystem(statsSource, R.string.stats_service_prompt_to_sign_in, identifier);
            this.signInDialog = openAuthDialog(identifier, config.getSignInUrl(), statsSource, signInListener, new RideshareWebViewClient(signInListener, identifier, statsSource));
        }
    }

    private void onAuthConfig(DeepLinkCallback deepLinkCallback, SharingSystemIdentifier identifier, SignInListener signInListener, int statsSource,
            ResponseWrapper response) {
        if (response.hasError()) {
            // Expects the error to be a PackageRequestError; the cast fails otherwise.
            PackageRequestError error = (PackageRequestError) response.getError();
            if (ActionType.DEEPLINK.matches(error.getActionId())) {
                // With no callback, as from authorize, a deep-link error does nothing.
                if (deepLinkCallback != null) {
                    deepLinkCallback.onDeepLink();
                }
            } else {
                new RideshareMessageDialog.ErrorDialogBuilder(this.contextRef.get()).createDialog((PackageRequestError) response.getError());
            }
        } else {
            showAuthPrompt(identifier, (RideshareAuthConfig) response.getValue(), signInListener, statsSource);
        }
    }

    /**
     * Local sign-out runs even for an empty URL: cookies are cleared, the token is removed and
     * persisted, and then the listener is told.
     */
    private void onSignOutUrl(Context context, SharingSystemIdentifier identifier, SignOutListener signOutListener, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Opens the sign-out page off screen; redirects are not followed.
            WebView webView = new WebView(context);
            webView.setWebViewClient(new WebViewClient() {
                @Override // android.webkit.WebViewClient
                public boolean shouldOverrideUrlLoading(WebView view, String redirectUrl) {
                    // Blocks every redirect from the sign-out page.
                    return true;
                }
            });
            webView.loadUrl(url);
            webView.getSettings().setJavaScriptEnabled(true);
        }
        CookieManager.getInstance().removeAllCookie();
        this.tokens.remove(identifier.getServiceId());
        persistTokens();
        if (signOutListener != null) {
            signOutListener.onSignedOut(identifier);
        }
    }

    /**
     * Only PackageRequestError is shown. Other errors are dropped, the token stays, and the
     * listener is not called.
     */
    private static void onSignOutError(Context context, Throwable error) {
        if (error instanceof PackageRequestError) {
            new RideshareMessageDialog.ErrorDialogBuilder(context).createDialog((PackageRequestError) error);
        }
    }

    private void onPromptClick(SharingSystemIdentifier identifier, RideshareAuthConfig config, SignInListener signInListener, int statsSource, View view) {
        handlePromptAction(identifier, config, signInListener, view, statsSource);
    }

    /**
     * Runs when the user cancels the dialog (back or outside touch), not after a redirect
     * dismisses it.
     */
    private static void onAuthDialogCancelled(SignInListener signInListener, Context context, int statsSource, SharingSystemIdentifier identifier, DialogInterface dialogInterface) {
        if (signInListener != null) {
            signInListener.onCancelled();
        }
        AnalyticUtility.getInstance(context).trackSharingSystem(statsSource, R.string.stats_service_prompt_to_sign_in_exit, identifier);
    }

    /**
     * A package dialog is shown only when the identifier is known, the service's app (bundle id)
     * is not installed, and the source is not the profile screen. Its buttons route through
     * onPromptClick. Otherwise sign-in starts at once through a null-view click.
     */
    private void showAuthPrompt(SharingSystemIdentifier identifier, RideshareAuthConfig config, SignInListener signInListener, int statsSource) {
        View.OnClickListener onClickListener = view -> onPromptClick(identifier, config, signInListener, statsSource, view);
        boolean installed = InstalledApp.isInstalled(this.contextRef.get(), config.getBundleId());
        if (identifier != null && !installed && statsSource != R.string.stats_profile) {
            if (config.getSystemIdentifier() == null) {
                // Fills in the identifier so the dialog has it.
                config.setSystemIdentifier(identifier);
            }
            new PackageAlertDialog.Builder(this.contextRef.get()).showConfigDialog(config, onClickListener, statsSource);
        } else {
            onClickListener.onClick(null);
        }
    }

    /**
     * Replaces any token with the same service id. Passing false skips the write to preferences
     * and TransitLib.
     */
    public void addToken(RideshareToken rideshareToken, boolean persist) {
        this.tokens.put(rideshareToken.getServiceId(), rideshareToken);
        if (persist) {
            persistTokens();
        }
    }

    /**
     * No deep-link callback, so deep-link errors are ignored.
     */
    public void authorize(SharingSystemIdentifier sharingSystemIdentifier, SignInListener signInListener, int statsSource) {
        requestAuth(sharingSystemIdentifier, signInListener, null, statsSource);
    }

    /**
     * Checks only that a token is present; expiry is not checked.
     */
    public boolean isSignedIn(SharingSystemIdentifier sharingSystemIdentifier) {
        return this.tokens.containsKey(sharingSystemIdentifier.getServiceId());
    }

    /**
     * Returns null when the context is gone. Callers then store null in signInDialog and no dialog
     * appears.
     */
    private Dialog openAuthDialog(SharingSystemIdentifier sharingSystemIdentifier, String url, int statsSource, SignInListener signInListener, WebViewClient webViewClient) {
        final Context context = this.contextRef.get();
        if (context == null) {
            return null;
        }
        this.container = new FrameLayout(context);
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new RideshareChromeClient(webViewClient));
        webView.getSettings().setJavaScriptEnabled(true);
        // These two settings, with multiple windows on, route window.open to
        // RideshareChromeClient.onCreateWindow.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAppCacheEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // 90% of the screen, so 1080x1920 gives 972x1728 for the container. The window itself
        // matches its parent and is dimmed by half.
        int width = (int) (displayMetrics.widthPixels * 0.9d);
        int height = (int) (displayMetrics.heightPixels * 0.9d);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        this.container.setLayoutParams(layoutParams);
        this.container.addView(webView, layoutParams);
        Dialog dialog = new Dialog(context);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(dialog.getWindow().getAttributes());
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.dimAmount = 0.5f;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setAttributes(windowParams);
        // FLAG_DIM_BEHIND makes dimAmount take effect.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(this.container);
        dialog.show();
        dialog.setOnCancelListener(dialogInterface -> onAuthDialogCancelled(signInListener, context, statsSource, sharingSystemIdentifier, dialogInterface));
        // Records the attempt only after the dialog is shown.
        StatsManager.obtain(context).recordSharing(new MapLayer(sharingSystemIdentifier, sharingSystemIdentifier.getServiceId()), null, "sign-in-attempt", null);
        return dialog;
    }

    /**
     * Without a context nothing is written, and the change stays in memory until a later persist.
     */
    private void persistTokens() {
        Context context = this.contextRef.get();
        if (context != null) {
            EncryptedPreferences encryptedPreferences = new EncryptedPreferences(context);
            String json = toJson();
            encryptedPreferences.put("rideshare_oauth_tokens", json);
            // TransitLib gets the same JSON that was just stored.
            TransitLib.getInstance(context).initRideshareTokens(json);
        }
    }

    public void requestAuth(SharingSystemIdentifier sharingSystemIdentifier, SignInListener signInListener, DeepLinkCallback deepLinkCallback, int statsSource) {
        // Asynchronous. The result is handled in onAuthConfig.
        this.service.getAuthConfig(sharingSystemIdentifier).subscribe(response -> onAuthConfig(deepLinkCallback, sharingSystemIdentifier, signInListener, statsSource, response));
    }

    public void signOut(SharingSystemIdentifier sharingSystemIdentifier, SignOutListener signOutListener) {
        Context context = this.contextRef.get();
        if (context != null) {
            // The service's result is used as the sign-out page URL. Without a context nothing
            // happens and the listener is not called.
            this.service.getContactNumber(sharingSystemIdentifier).subscribe(url -> onSignOutUrl(context, sharingSystemIdentifier, signOutListener, url), error -> onSignOutError(context, error));
        }
    }

    /**
     * One JSON object per token, in HashMap iteration order, which is unspecified.
     */
    public String toJson() {
        JSONArray jSONArray = new JSONArray();
        for (String key : this.tokens.keySet()) {
            jSONArray.put(this.tokens.get(key).toJsonObject());
        }
        return jSONArray.toString();
    }

    private void updateContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }
}
