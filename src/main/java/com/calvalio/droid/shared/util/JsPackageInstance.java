/*
 * Runs one JavaScript package in an off-screen WebView and passes messages in both directions.
 * Scripts sent through evaluateScript are queued until the first flush, which happens when the
 * page finishes loading or when the page first calls back. The flush runs the queued scripts in
 * order and reports readiness 500 ms later. The page calls the JavascriptBridge object exposed as
 * "Android". Its messages, errors and notifications go to native methods together with the
 * identifier JSON. Actions are either handled here, by dismissing spinners or publishing
 * background color or sensitive-info state, or handed to a map overlay. Exceptions from the page
 * are recorded in Crashlytics. The static loadPackagePath resolves a package path through native
 * code before an instance is built.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsPackageInstance {

    /**
     * Attached to each action from the page, so the overlay can send replies back to this package.
     */
    private String packagePath;
    private WebView webView;
    /**
     * Completables that are run and then dropped when the page sends DISMISS_SPINNER; guarded by
     * the list's own lock.
     */
    private final List<io.reactivex.Completable> spinners = new ArrayList<>();
    private final String identifierJson;
    /**
     * Scripts waiting for the first flush, guarded by this object's monitor.
     */
    private final Queue<String> pendingMessages = new ArrayDeque<>();
    /**
     * A BehaviorSubject replays the last color to late subscribers; the ready and error subjects
     * are PublishSubjects, so only current subscribers see those events.
     */
    private Subject<Integer> backgroundColorSubject = io.reactivex.subjects.BehaviorSubject.create();
    private Subject<Boolean> readySubject = PublishSubject.create();
    private Subject<Boolean> errorSubject = PublishSubject.create();
    private Subject<Boolean> sensitiveInfoSubject = io.reactivex.subjects.BehaviorSubject.create();
    private int requestId;
    /**
     * Set by the first flush and never reset, so the flush runs once.
     */
    private boolean pageLoaded = false;

    public JsPackageInstance(final String path, final String identifierJson, final Context context) {
        this.identifierJson = identifierJson;
        this.packagePath = path;
        try {
            webView = new WebView(context);
            // Bridge methods are called on a WebView background thread, so the handlers post UI
            // work back to the WebView.
            webView.addJavascriptInterface(new JavascriptBridge(this), "Android");
            webView.setInitialScale(1);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.setWebViewClient(new WebViewClient() {
                // Formats the Date header of locally answered preflight requests; the pattern has
                // no zone, so " GMT" is appended later.
                final SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.US);

                {
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                }

                @Override
                public void onPageFinished(final WebView view, final String url) {
                    flushPendingMessages();
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                    // Every navigation is swallowed, so the WebView stays on the package page.
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    return true;
                }

                @Override
                public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Only file-not-found load errors reach the error stream; other load errors
                    // are ignored.
                    if (error.getDescription().toString().contains("ERR_FILE_NOT_FOUND")) {
                        errorSubject.onNext(true);
                    }
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                    // CORS preflight requests are answered locally with permissive headers instead
                    // of being sent to the network. Requested headers are echoed back, or a fixed
                    // list is used when none are requested. Browsers may cache the answer for 600
                    // seconds.
                    if (request.getMethod().equalsIgnoreCase("options")) {
                        final Date date = new Date();
                        final String string = this.dateFormat.format(date);
                        final Map<String, String> headers = new HashMap<String, String>() {
                            {
                                this.put("Connection", "close");
                                this.put("Content-Type", "text/plain");
                                this.put("Date", string + " GMT");
                                this.put("Access-Control-Allow-Origin", "*");
                                this.put("Access-Control-Allow-Methods", "GET,POST,DELETE,PUT,PATCH,OPTIONS");
                                this.put("Access-Control-Max-Age", "600");
                                this.put("Access-Control-Allow-Credentials", "true");
                                if (request.getRequestHeaders().containsKey("Access-Control-Request-Headers")) {
                                    this.put("Access-Control-Allow-Headers", (request.getRequestHeaders().get("Access-Control-Request-Headers")));
                                } else {
                                    this.put("Access-Control-Allow-Headers",
                                            "content-type,package-user-agent,package-version,partner-method,transit-authorization,transit-cookie,transit-user-id");
                                }
                            }
                        };
                        return new WebResourceResponse("text/plain", "UTF-8", 200, "OK", headers, null);
                    } else {
                        // Everything other than OPTIONS loads normally.
                        return super.shouldInterceptRequest(view, request);
                    }
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
                    StringBuilder msg = new StringBuilder().append(consoleMessage.message());
                    msg.append(" -- From line ")
                            .append(consoleMessage.lineNumber())
                            .append(" of ")
                            .append(consoleMessage.sourceId());
                    return true;
                }
            });
            final WebSettings settings = webView.getSettings();
            settings.setUserAgentString(TransitLib.getUserAgent());
            settings.setJavaScriptEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // With caching off, the package is fetched fresh on each load.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setBuiltInZoomControls(true);
            settings.setDomStorageEnabled(true);
            settings.setDisplayZoomControls(false);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setAllowFileAccess(true);
            webView.loadUrl(path);
            // Transparent so the host shows through; the package sets its color through
            // SET_BACKGROUND_COLOR.
            webView.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            // If WebView setup fails, a dialog is shown, and pressing OK emits on the error
            // stream.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.unknown_error);
            builder.setMessage(R.string.alert_unknown_error_message);
            builder.setPositiveButton(R.string.ok, this::onErrorDialogOk);
            builder.show();
        }
    }

    private void onErrorDialogOk(final DialogInterface dialog, final int which) {
        errorSubject.onNext(true);
    }

    /**
     * The native lookup runs on the io scheduler, and its result or error is delivered on the main
     * thread.
     */
    public static io.reactivex.Single<String> loadPackagePath(final SharingSystemIdentifier identifier) {
        return io.reactivex.Single.<String>create(emitter -> resolvePackagePath(identifier, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private static void resolvePackagePath(final SharingSystemIdentifier identifier, final io.reactivex.SingleEmitter callback) {
        // Emits only while the Single is still subscribed, so a late native reply after disposal
        // is dropped.
        final CppValueCallback<String> valueCallback = new CppValueCallback<String>() {
            @Override
            public void onError(final Throwable error) {
                if (!callback.isDisposed()) {
                    callback.onError(error);
                }
            }

            @Override
            public void onResponse(final String s) {
                if (!callback.isDisposed()) {
                    callback.onSuccess(s);
                }
            }
        };
        getPackagePath(identifier.toJson(), valueCallback);
    }

    private static native void getPackagePath(final String jsonIdentifier, final CppValueCallback<String> callback);

    private void onPageReady() {
        readySubject.onNext(true);
    }

    private native void onMessageReceived(final String message, final String identifierJson);

    private native void onErrorReceived(final String message, final String identifierJson);

    private native void onNotificationReceived(final String message, final String identifierJson);

    /**
     * Any call from the page also triggers the one-time flush, posted to the WebView thread,
     * before the message is forwarded to native code with this instance's identifier.
     */
    private synchronized void onPostError(final String message) {
        webView.post(this::flushPendingMessages);
        onErrorReceived(message, identifierJson);
    }

    private synchronized void onPostMessage(final String message) {
        webView.post(this::flushPendingMessages);
        onMessageReceived(message, identifierJson);
    }

    private synchronized void onPostNotification(final String message) {
        webView.post(this::flushPendingMessages);
        onNotificationReceived(message, identifierJson);
    }

    /**
     * Makes the first call drain the queue and later calls do nothing. pageLoaded is set before
     * draining, so scripts that arrive afterwards run directly instead of being queued. Copying
     * under the lock and evaluating outside it keeps the lock short. For example, two queued
     * scripts run in the order they were queued.
     */
    private void flushPendingMessages() {
        if (pageLoaded) {
            return;
        }

        pageLoaded = true;
        String[] messages;
        int size;

        synchronized (this) {
            size = pendingMessages.size();
            messages = new String[size];
            pendingMessages.toArray(messages);
            pendingMessages.clear();
        }

        for (int i = 0; i < size; i++) {
            evaluateScript(messages[i]);
        }

        // Readiness is reported only after a 500 ms delay following the flush.
        getWebView().postDelayed(this::onPageReady, 500);
    }

    /**
     * Three action types are handled here and return. All others go to the overlay for the
     * identifier, using the registered map layer or, if there is none, a new "core" layer.
     * Malformed action JSON is dropped without notice.
     */
    private void onPostAction(final String actionJson) {
        webView.post(this::flushPendingMessages);
        try {
            final SharingSystemIdentifier identifier = SharingSystemIdentifier.fromJSON(identifierJson);
            final MapLayer mapLayer = MapBusinessService.getMapLayer(identifier.getSystemId());

            final MapLayerAction action = new MapLayerAction(new JSONObject(actionJson));
            action.setPackagePath(packagePath);

            switch (action.getType()) {
                case DISMISS_SPINNER:
                    synchronized (spinners) {
                        for (final io.reactivex.Completable spinner : spinners) {
                            // Subscribing runs each dismissal; clearing the list means each runs
                            // only once.
                            spinner.subscribe();
                        }
                        spinners.clear();
                    }
                    return;
                case SET_BACKGROUND_COLOR:
                    // The first argument is a hex color string.
                    backgroundColorSubject.onNext(ColorUtils.parseHexColor(action.getArgs()[0]));
                    return;
                case IS_DISPLAYING_SENSITIVE_INFO:
                    sensitiveInfoSubject.onNext(Boolean.parseBoolean(action.getArgs()[0]));
                    return;
            }

            // The overlay receives the activity only when the WebView was created with a
            // TransitActivity; otherwise it receives null.
            final TransitActivity activity = webView.getContext() instanceof TransitActivity ? (TransitActivity) webView.getContext() : null;
            MapBusinessService.getIdentifierOverlay(identifier, activity).executeAction(action,
                    mapLayer == null ? new MapLayer(identifier, "core") : mapLayer,
                    null,
                    null,
                    requestId);
        } catch (JSONException ignored) {
        }
    }

    public void setRequestId(final int requestId) {
        this.requestId = requestId;
    }

    public void addSpinner(final io.reactivex.Completable spinner) {
        synchronized (spinners) {
            spinners.add(spinner);
        }
    }

    public io.reactivex.Observable<Integer> getBackgroundColorSubject() {
        return backgroundColorSubject;
    }

    public io.reactivex.Observable<Boolean> getErrorSubject() {
        return errorSubject;
    }

    public io.reactivex.Observable<Boolean> getReadySubject() {
        return readySubject;
    }

    public io.reactivex.Observable<Boolean> getSensitiveInfoSubject() {
        return sensitiveInfoSubject;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Once loaded, the script runs through a javascript: URL, which must happen on the WebView's
     * thread. Before that, scripts are kept in order for the flush.
     */
    public void evaluateScript(final String js) {
        if (pageLoaded) {
            final StringBuilder logMessage = new StringBuilder().append("sendingMessage: ").append(js);
            webView.loadUrl("javascript:" + js);
        } else {
            synchronized (this) {
                pendingMessages.add(js);
            }
        }
    }

    private static class JavascriptBridge {
        private JsPackageInstance owner;

        JavascriptBridge(final JsPackageInstance owner) {
            this.owner = owner;
        }

        @JavascriptInterface
        public void postAction(final String actionJson) {
            owner.onPostAction(actionJson);
        }

        @JavascriptInterface
        public void postError(final String errorMessage) {
            owner.onPostError(errorMessage);
        }

        /**
         * Expects JSON with name, reason, frames and keys. It builds an Exception whose message is
         * name and reason on two lines. Each frame becomes a stack element with an empty class
         * name, with "Unknown Function" and line -1 when fields are missing. Each entry in keys
         * becomes a custom key. Text that is not valid JSON is logged as is, and the parse
         * exception is recorded instead.
         */
        @JavascriptInterface
        public void postException(final String exceptionJson) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            JSONObject object;
            try {
                object = new JSONObject(exceptionJson);
            } catch (JSONException e) {
                crashlytics.log(exceptionJson);
                crashlytics.recordException(e);
                return;
            }

            JSONArray frames = object.optJSONArray("frames");
            String name = object.optString("name");
            String reason = object.optString("reason");
            Exception exception = new Exception(name + "\n" + reason);

            if (frames != null) {
                List<StackTraceElement> stack = new ArrayList<>();
                for (int i = 0; i < frames.length(); i++) {
                    JSONObject frame = frames.optJSONObject(i);
                    if (frame != null) {
                        String functionName = frame.optString("functionName", "Unknown Function");
                        String fileName = frame.optString("fileName");
                        int lineNumber = frame.optInt("lineNumber", -1);
                        stack.add(new StackTraceElement("", functionName, fileName, lineNumber));
                    }
                }
                exception.setStackTrace(stack.toArray(new StackTraceElement[0]));
            }

            JSONObject keys = object.optJSONObject("keys");
            if (keys != null) {
                Iterator<String> iterator = keys.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    crashlytics.setCustomKey(key, keys.optString(key));
                }
            }

            crashlytics.recordException(exception);
        }

        @JavascriptInterface
        public void postMessage(final String jsonMessage) {
            owner.onPostMessage(jsonMessage);
        }

        @JavascriptInterface
        public void sendNotification(final String jsonNotification) {
            owner.onPostNotification(jsonNotification);
        }
    }
}
