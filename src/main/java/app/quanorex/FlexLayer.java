/*
 * Adds code-checked unlocking and locking of vehicles to a booking map layer. performAction sends
 * UNLOCK to a dialog whose entered code must match the vehicle id before unlockVehicle runs, and
 * sends LOCK straight to lockVehicle. Both paths log an attempt, post the vehicle id on the io
 * scheduler, then handle the CarActionResult on the main thread. There, a success updates the
 * placemark, stats and analytics, and every outcome reaches the shared listeners. One instance is
 * kept for the process, and each getInstance call replaces its context.
 */
package app.quanorex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.BaseOnlineSource;
import com.calvalio.droid.shared.data.HttpException;
import com.calvalio.droid.shared.data.HttpResponse;
import com.calvalio.droid.shared.layer.BookingMapLayer;
import com.calvalio.droid.shared.layer.CarActionResult;
import com.calvalio.droid.shared.layer.MapLayerActionProvider.ActionListener;
import com.calvalio.droid.shared.model.ResponseWrapper;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.util.AnalyticUtility;

import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.Set;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import org.json.JSONObject;

import quanorex.communauto.CommunautoLayer;

import schedulers.SchedulerProvider;

/**
 * Flex booking layer. Sign-in, listeners, bookings and the authenticated network source all come
 * from the shared CommunautoLayer; this class adds code-checked unlocking and locking.
 */
public class FlexLayer extends BookingMapLayer {
    /**
     * Created by the first getInstance call and then reused for the life of the process.
     */
    private static FlexLayer instance;
    /**
     * Set once in the constructor from the activity given to the first getInstance call; every
     * delegating method below reads it.
     */
    private CommunautoLayer quanoRexManager;

    protected FlexLayer(FragmentActivity context) {
        // Registers this layer with the base class under the "flex" name.
        super(context, "flex");
        this.quanoRexManager = CommunautoLayer.getInstance(context);
    }

    /**
     * Builds the code-entry dialog, a padded TextInputLayout around a plain EditText. The message
     * is given 3 as its argument, the minimum length validateCode requires. Only the positive
     * button validates; cancel just dismisses, with nothing recorded.
     */
    private void showUnlockDialog(MapLayer layer, MapLayerPlacemark placemark) {
        Resources resources = getContext().getResources();
        int fivePadding = resources.getDimensionPixelOffset(R.dimen.five_o_padding);
        TextInputLayout containerView = new TextInputLayout(getContext());
        containerView.setPadding(fivePadding, 0, fivePadding, 0);
        EditText editText = new EditText(getContext());
        containerView.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.unlock_vehicle);
        builder.setView(containerView);
        builder.setMessage(resources.getString(R.string.vehicle_validation_description, 3));
        // The lambda captures editText, so the text is read when the button is pressed, not when
        // the dialog is built.
        builder.setPositiveButton(R.string.vehicle_validation_confirmation, (dialog, which) -> {
            FlexLayer layer1 = FlexLayer.this;
            layer1.validateCode(editText, placemark, layer, dialog, which);
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Lazily creates the singleton. setContext runs on every call, so dialogs, toasts and stats
     * use the latest activity, while quanoRexManager stays bound to the first one.
     */
    public static FlexLayer getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new FlexLayer(activity);
        }
        instance.setContext(activity);
        return instance;
    }

    /**
     * Both the entry and the model id are lower-cased, so case is ignored. Example: for the id
     * "QX-4A7B", entering "A7B" unlocks, "7b" fails as shorter than 3, and "4a7" fails because it
     * is not the suffix. A null id becomes "", which no code of 3 or more characters can end, so
     * unlocking is then refused.
     */
    private void validateCode(EditText editText, MapLayerPlacemark placemark, MapLayer layer,
                              DialogInterface dialogInterface, int which) {
        String validationCode = editText.getText().toString().toLowerCase();
        String carId = placemark.getModelInfo().getModelId();
        if (carId == null) {
            carId = "";
        } else {
            carId = carId.toLowerCase();
        }
        // The entered code must be at least 3 characters and match the end of the vehicle id
        if (validationCode.length() < 3 || !carId.endsWith(validationCode)) {
            showValidationFailure();
        } else {
            unlockVehicle(layer, placemark);
        }
    }

    /**
     * Runs on the io scheduler inside Single.create and always ends in callback.onSuccess, never
     * onError, so every failure arrives as a CarActionResult. The result starts as retryResult and
     * only becomes errorResult once the "d" object has been read. Any exception before that, an
     * HttpException included, leaves retryResult, which makes onLockResult skip its toast and
     * analytics. An HttpException also signs the user out through the shared layer.
     */
    private void requestLock(MapLayerPlacemark placemark, SingleEmitter callback) {
        BaseOnlineSource onlineSource = this.quanoRexManager.createAuthenticatedSource();
        onlineSource.setContentType("application/json");
        CarActionResult result = CarActionResult.retryResult;
        try {
            JSONObject requestObject = new JSONObject();
            // The body is the JSON object {"CarID": placemark id}, posted to the ForceBadgeOut
            // endpoint.
            requestObject.put("CarID", placemark.getId());
            HttpResponse response = onlineSource.post(QuanoRexUrls.forceBadgeOutUrl,
                    requestObject.toString());
            response.getJsonBody();
            if (response.getJsonBody().getJSONObject("d") == null) {
                throw new Exception("Response cannot be parsed: " + response);
            } else {
                JSONObject jsonObject = response.getJsonBody().getJSONObject("d");
                boolean success = jsonObject.optBoolean("Success");
                result = CarActionResult.errorResult;
                // Success needs both an HTTP 200 or 201 and a true "Success" flag, since && binds
                // tighter than ||. A non-empty "ErrorMessage" replaces the generic errorResult so
                // the server's text is shown; otherwise errorResult stays.
                if (response.getStatusCode() != 200 && response.getStatusCode() != 201 || !success) {
                    String errorMessage = jsonObject.optString("ErrorMessage");
                    if (!TextUtils.isEmpty(errorMessage)) {
                        result = new CarActionResult(CarActionResult.Status.ERROR, errorMessage);
                    }
                } else {
                    result = CarActionResult.successResult;
                }
            }
        } catch (HttpException e) {
            signOut(null);
        } catch (Exception e2) { }
        callback.onSuccess(result);
    }

    /**
     * Runs on the main thread. A retryResult skips the toast, placemark update and analytics, but
     * it still reaches the listeners.
     */
    private void onLockResult(
            MapLayerPlacemark placemark, MapLayer layer, CarActionResult result, Throwable error) {
        if (result != CarActionResult.retryResult) {
            int localLabelResId;
            if (result.getStatus() == CarActionResult.Status.SUCCESS) {
                localLabelResId = R.string.stats_service_action_locked_vehicle;
                // After a successful lock the placemark's reserved-until value is reset to 0.
                placemark.getModelInfo().setReservedUntil(0);
                StatsManager statsManager = StatsManager.obtain(getContext());
                getSignInUrl();
                statsManager.recordSharing(layer, placemark, "lock-successful", null);
            } else {
                localLabelResId = R.string.stats_service_action_lock_error;
                // A server message is shown as sent; without one, the generic unknown-error text
                // is used.
                if (result.getMessage() != null) {
                    Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), R.string.alert_unknown_error_message, Toast.LENGTH_LONG).show();
                }
            }
            // Logs the outcome label, locked or lock error, against this layer's source id.
            AnalyticUtility.getInstance(getContext()).trackMapLayer(sourceId, localLabelResId, layer);
        }
        // The listeners come from the shared CommunautoLayer, so anything registered there hears
        // about the result, retries included.
        for (ActionListener listener : getListeners()) {
            listener.onActionResult(layer, placemark, result);
        }
    }

    /**
     * Follows the same flow as requestLock but posts to ForceBadgeIn. It has the same success
     * rule, the same sign-out on HttpException and the same retryResult fallback.
     */
    private void requestUnlock(MapLayerPlacemark placemark, SingleEmitter callback) {
        BaseOnlineSource onlineSource = this.quanoRexManager.createAuthenticatedSource();
        onlineSource.setContentType("application/json");
        CarActionResult result = CarActionResult.retryResult;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("CarID", placemark.getId());
            HttpResponse response = onlineSource.post(QuanoRexUrls.forceBadgeInUrl,
                    requestObject.toString());
            response.getJsonBody();
            if (response.getJsonBody().getJSONObject("d") == null) {
                throw new Exception("Response cannot be parsed: " + response);
            } else {
                JSONObject resultObject = response.getJsonBody().getJSONObject("d");
                boolean success = resultObject.optBoolean("Success");
                result = CarActionResult.errorResult;
                if (response.getStatusCode() != 200 && response.getStatusCode() != 201 || !success) {
                    String errorMessage = resultObject.optString("ErrorMessage");
                    if (!TextUtils.isEmpty(errorMessage)) {
                        result = new CarActionResult(CarActionResult.Status.ERROR, errorMessage);
                    }
                } else {
                    result = CarActionResult.successResult;
                }
            }
        } catch (HttpException e) {
            signOut(null);
        } catch (Exception e2) { }
        callback.onSuccess(result);
    }

    /**
     * Runs on the main thread. As in onLockResult, a retryResult skips feedback and analytics but
     * still notifies the listeners.
     */
    private void onUnlockResult(MapLayerPlacemark placemark, MapLayer layer, CarActionResult result,
                                Throwable error) {
        if (result != CarActionResult.retryResult) {
            int localizedLabelResId;
            if (result.getStatus() == CarActionResult.Status.SUCCESS) {
                localizedLabelResId = R.string.stats_service_action_unlocked_vehicle;
                // On success, Lock becomes the placemark's only action and its subtitle shows a
                // trip in progress, so the next action on it leads to lockVehicle.
                MapLayerAction[] actions = { MapLayerAction.createLockCar(getContext()) };
                placemark.getModelInfo().setActions(actions);
                placemark.getAnnotationInfo().setSubtitle(getContext().getString(R.string.trip_in_progress));
                StatsManager statsManager = StatsManager.obtain(getContext());
                getSignInUrl();
                statsManager.recordSharing(layer, placemark, "unlock-successful", null);
                Toast.makeText(getContext(), R.string.vehicle_validation_success, Toast.LENGTH_SHORT).show();
            } else {
                localizedLabelResId = R.string.stats_service_action_unlock_error;
                if (result.getMessage() != null) {
                    Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), R.string.alert_unknown_error_message, Toast.LENGTH_LONG).show();
                }
            }
            AnalyticUtility.getInstance(getContext()).trackMapLayer(sourceId, localizedLabelResId, layer);
        }
        for (ActionListener listener : getListeners()) {
            listener.onActionResult(layer, placemark, result);
        }
    }

    /**
     * Records the attempt in analytics and stats before any network call, so an attempt is logged
     * even if the request fails. Locking needs no entered code.
     */
    private void lockVehicle(MapLayer layer, MapLayerPlacemark placemark) {
        AnalyticUtility.getInstance(getContext()).
                trackMapLayer(sourceId, R.string.stats_service_action_lock_vehicle, layer);
        StatsManager statsManager = StatsManager.obtain(getContext());
        getSignInUrl();
        statsManager.recordSharing(layer, placemark, "lock-attempt", null);
        // subscribeOn moves requestLock off the main thread, and observeOn brings onLockResult
        // back to it for the toasts and placemark changes.
        Single.<CarActionResult>create(callback -> this.requestLock(placemark, callback))
                .subscribeOn(SchedulerProvider.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((result, error) -> this.onLockResult(placemark, layer, result, error));

    }

    private void showValidationFailure() {
        Toast.makeText(getContext(), R.string.vehicle_validation_failure, Toast.LENGTH_LONG).show();
    }

    /**
     * Reached only after validateCode accepts the code. It logs the unlock attempt, then runs
     * requestUnlock the same way lockVehicle runs requestLock.
     */
    private void unlockVehicle(MapLayer layer, MapLayerPlacemark placemark) {
        AnalyticUtility.getInstance(getContext()).
                trackMapLayer(sourceId, R.string.stats_service_action_unlock_vehicle, layer);
        StatsManager statsManager = StatsManager.obtain(getContext());
        getSignInUrl();
        statsManager.recordSharing(layer, placemark, "unlock-attempt", null);
        Single.<CarActionResult>create(callback -> this.requestUnlock(placemark, callback))
                .subscribeOn(SchedulerProvider.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((result, error) -> this.onUnlockResult(placemark, layer, result, error));
    }

    /**
     * The base class handles the action first. After that, UNLOCK opens the code dialog, LOCK
     * locks at once, and other types need nothing more here.
     */
    @Override
    public void performAction(MapLayerAction action, MapLayer layer, MapLayerPlacemark placemark,
                              Marker view, int actionId,
                              io.reactivex.subjects.Subject<ResponseWrapper> responseSubject) {
        super.performAction(action, layer, placemark, view, actionId, responseSubject);
        switch (action.getType()) {
            case UNLOCK:
                showUnlockDialog(layer, placemark);
                break;
            case LOCK:
                lockVehicle(layer, placemark);
                break;
            default:
        }
    }

    @Override
    public String getSignInUrl() {
        // Only triggers the shared layer's lookup; this layer reports no URL of its own
        FlexLayer.this.quanoRexManager.getSignInUrl();
        return null;
    }
    @Override
    public void addListener(ActionListener actionListener) {
        this.quanoRexManager.addListener(actionListener);
    }
    @Override
    public boolean isLoggedInFor(int mode) {
        return this.quanoRexManager.isLoggedInFor(mode);
    }
    @Override
    public Set<ActionListener> getListeners() {
        return this.quanoRexManager.getListeners();
    }
    @Override
    public boolean isActionAllowed(MapLayerAction action, Context context,
                                   MapLayerPlacemark placemark, MapLayer layer) {
        // UNLOCK and LOCK are allowed without further checks; other types defer to the base layer.
        switch (action.getType()) {
            case UNLOCK:
            case LOCK:
                return true;
            default:
                return super.isActionAllowed(action, context, placemark, layer);
        }
    }

    @Override
    protected void onSignInRequested(MapLayer layer, LatLng location, MapLayerPlacemark placemark) {
        // Passes getResultCount, so a subclass that overrides it changes the count the sign-in
        // page gets.
        this.quanoRexManager.showSignInPage(layer, placemark, this.getResultCount(), this, sourceId);
    }

    @Override
    public void removeListener(ActionListener listener) {
        this.quanoRexManager.removeListener(listener);
    }

    @Override
    public void signOut(MapLayer layer) {
        this.quanoRexManager.signOut(layer);
    }

    @Override
    protected CarActionResult requestCancel(MapLayerPlacemark placemark) {
        return this.quanoRexManager.reserveVehicle(placemark, getResultCount());
    }

    @Override
    protected List<MapLayerPlacemark> loadPlacemarks(int color) {
        return this.quanoRexManager.fetchBookings(color, this.getResultCount());
    }

    @Override
    protected CarActionResult requestBooking(MapLayer layer, MapLayerPlacemark placemark) {
        return this.quanoRexManager.requestBooking(layer, placemark);
    }

    /**
     * The count handed to the shared layer for sign-in, cancel and booking loads: 2 here, 10 in
     * ExtendedFlexLayer.
     */
    protected int getResultCount() {
        return 2;
    }
}
