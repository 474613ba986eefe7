/*
 * Shows a JS package's web view in a full-screen translucent dialog, with a loading spinner on top
 * until the package removes it. Callers set the layer, package id, action, placemark, request id
 * and subscription before the dialog is created. onCreateDialog then builds a details map, gets an
 * instance from JsPackageRunner, and subscribes on the main thread to the instance's error,
 * background-color and sensitive-info streams. It also attaches the instance's web view. dismiss
 * cancels the subscription, clears those disposables and destroys the instance, and the PRELOAD
 * action runs the package hidden and closes once it is ready.
 */
package com.calvalio.droid.shared.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.drawables.ArcSpinnerDrawable;

import com.belsavik.justride.sdk.platform.events.Subscription;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.JsPackageInstance;
import com.calvalio.droid.shared.util.JsPackageRunner;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class JsPackageDialog extends DialogFragment {
    private MapLayer layer;
    private ActionType action;
    private MapLayerPlacemark placemark;
    private JsPackageInstance instance;
    private Subscription subscription;
    private int layoutStyle;

    private CompositeDisposable disposables = new CompositeDisposable();
    private String packageId;

    /**
     * Inflates the loading layout without attaching it, so the caller adds it and sets its
     * elevation. It tints the background with the notice color using SRC_ATOP so the drawable's
     * shape is kept, and starts a spinner whose stroke is progress_width.
     */
    @NonNull
    private View createLoadingView(FrameLayout layout) {
        final Context context = layout.getContext();
        final int background = ContextCompat.getColor(getContext(), R.color.notice_background);
        final View view = LayoutInflater.from(context).inflate(R.layout.loading, layout, false);
        view.getBackground().setColorFilter(background, PorterDuff.Mode.SRC_ATOP);

        final float dimension = context.getResources().getDimension(R.dimen.progress_width);
        final ArcSpinnerDrawable progressDrawable = new ArcSpinnerDrawable(ContextCompat.getColor(getContext(), R.color.text), dimension);
        progressDrawable.start();
        ((ImageView) view.findViewById(R.id.loading)).setImageDrawable(progressDrawable);
        return view;
    }

    /**
     * Wraps the JSON in a script call, so {"a":1} becomes Api.execute({"a":1}); it does nothing if
     * no instance was obtained.
     */
    private void runApiScript(JSONObject response) {
        if (instance != null) {
            instance.evaluateScript("Api.execute(" + response.toString() + ");");
        }
    }

    /**
     * Runs when the instance subscribes to the spinner completable. On Lollipop and later it sets
     * the status bar to colorPrimaryDark mixed with black by a 0.6 factor, then completes the task
     * so the instance knows the loader is gone.
     */
    private static void removeLoaderAndTint(FrameLayout layout, View view, FragmentActivity activity, Window window, CompletableEmitter task) {
        layout.removeView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int color = ColorUtils.blendColors(ColorUtils.resolveThemeColor(activity, R.attr.colorPrimaryDark), Color.BLACK, .6f);
            if (window != null) {
                window.setStatusBarColor(color);
            }
        }
        task.onComplete();
    }

    /**
     * The error stream emits booleans, and only true closes the dialog.
     */
    private void onCloseRequested(Boolean value) {
        if (value) {
            dismiss();
        }
    }

    /**
     * FLAG_SECURE keeps the window out of screenshots and the recent-apps preview, and it is
     * toggled each time the package reports a sensitivity change.
     */
    private static void setSecureFlag(@Nullable Window window, Boolean value) {
        if (window != null) {
            if (value) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * In preload mode the dialog shows no content, so readiness and failure both end it.
     */
    private void onPreloadFinished(Boolean value) {
        dismiss();
    }

    private void onPreloadError(Throwable error) {
        dismiss();
    }

    /**
     * Acting only on ACTION_UP keeps one back press from firing twice. Web history is walked back
     * first, and returning true consumes the key, which matters because the dialog is not
     * cancelable.
     */
    private boolean handleKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (instance != null && instance.getWebView().canGoBack()) {
                instance.getWebView().goBack();
            } else {
                dialog.dismiss();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Subscribing on the main scheduler runs the script on the main thread whatever thread calls
     * this. The resulting disposable is not kept, so dismiss does not cancel it.
     */
    public void executeInBackground(JSONObject response) {
        Completable.fromAction(() -> runApiScript(response))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe();
    }

    public MapLayer getLayer() {
        return layer;
    }

    public void setAction(ActionType action) {
        this.action = action;
    }

    public void setLayoutStyle(int layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public void setLayer(MapLayer layer) {
        this.layer = layer;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPlacemark(MapLayerPlacemark placemark) {
        this.placemark = placemark;
    }

    /**
     * The dialog takes over this subscription and cancels it on dismiss.
     */
    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * The subscription is nulled after cancelling so a second dismiss skips it. clear(), unlike
     * dispose(), leaves the composite usable if the dialog is created again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
        disposables.clear();
        JsPackageRunner.destroyInstance(instance);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final Dialog dialog = new Dialog(activity, R.style.TranslucentTheme);
        final Window window = dialog.getWindow();
        // These flags keep the status bar visible and let the keyboard shrink the content instead
        // of covering the web view.
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        final View view;
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(params);
        layout.setFitsSystemWindows(true);
        view = createLoadingView(layout);
        layout.addView(view);
        // The 4dp elevation keeps the spinner drawn above the web view, which is added to the same
        // FrameLayout later.
        ViewCompat.setElevation(view, DimensionUtils.dpToPixelsInt(4, activity));
        // Only keys with known values are sent: the action id and, when a placemark is set, its
        // id, name and coordinates as strings.
        final Map<String, String> details = new HashMap<>();
        if (action != null) {
            details.put("action", action.getId());
        }
        if (placemark != null) {
            details.put("station_id", placemark.getId());
            details.put("station_name", placemark.getName());
            details.put("station_latitude", String.valueOf(placemark.getLatitude()));
            details.put("station_longitude", String.valueOf(placemark.getLongitude()));
        }
        // The runner gets the activity before creating an instance. layer must already be set,
        // since its identifier is read without a null check.
        JsPackageRunner.setContext(activity);
        instance = JsPackageRunner.getOrCreateInstance(packageId, layer.getIdentifier().toJson(), details);
        if (instance != null) {
            instance.setRequestId(layoutStyle);
            // The completable is lazy, so the loader stays until the instance subscribes to it.
            instance.addSpinner(Completable.create(task -> removeLoaderAndTint(layout, view, activity, window, task))
                .subscribeOn(AndroidSchedulers.mainThread()));

            disposables.add(instance.getErrorSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCloseRequested)
            );

            disposables.add(instance.getBackgroundColorSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(layout::setBackgroundColor)
            );

            disposables.add(instance.getSensitiveInfoSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> setSecureFlag(window, v)));

            // A reused instance's web view may still sit in an earlier dialog's layout. A view can
            // have only one parent, and addView would throw otherwise.
            if (instance.getWebView().getParent() != null) {
                ((ViewGroup) instance.getWebView().getParent()).removeView(instance.getWebView());
            }
            layout.addView(instance.getWebView(), params);
        } else {
            // Without an instance there is nothing to show, so the dialog closes right after
            // creation.
            dismiss();
        }

        // Back presses and outside touches cannot cancel the dialog, so closing goes only through
        // the key listener, the error stream or dismiss.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);

        // INVISIBLE rather than GONE keeps the web view laid out so the page can load unseen.
        if (action == ActionType.PRELOAD && instance != null) {
            layout.removeView(view);
            instance.getWebView().setVisibility(View.INVISIBLE);
            disposables.add(instance.getReadySubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPreloadFinished, this::onPreloadError));
        }

        dialog.setOnKeyListener(this::handleKeyEvent);
        return dialog;
    }

    /**
     * The portrait lock is set on resume and lifted on pause, so the host activity can rotate
     * freely while the dialog is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        final Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
