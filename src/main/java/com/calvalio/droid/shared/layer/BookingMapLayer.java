/*
 * Adds car booking and cancellation to a sharing layer that handles sign-in. performAction routes
 * BOOK and CANCEL_BOOKING to startBooking and cancelBooking. These call the subclass's
 * requestBooking or requestCancel from an AsyncTask's doInBackground. Back on the main thread they
 * update the placemark's reservation, subtitle and layouts, record statistics and notify each live
 * ActionListener. A sign-in change reloads placemarks in the background through loadPlacemarks,
 * and booking without a signed-in user requests sign-in at the placemark's position instead.
 */
package com.calvalio.droid.shared.layer;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.model.Marker;

import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.model.ResponseWrapper;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerAnnotationInfo.LayoutType;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.stats.StatsManager;

import java.util.List;

public abstract class BookingMapLayer extends SharingLoginLayer {
    protected abstract CarActionResult requestCancel(MapLayerPlacemark mapLayerPlacemark);

    protected abstract List<MapLayerPlacemark> loadPlacemarks(int color);

    protected abstract CarActionResult requestBooking(MapLayer mapLayer, MapLayerPlacemark mapLayerPlacemark);

    public BookingMapLayer(Context context, String key) {
        super(context, key);
    }

    @Override
    public void performAction(MapLayerAction action, MapLayer parent, MapLayerPlacemark placemark, Marker actionContext, int parentId, io.reactivex.subjects.Subject<ResponseWrapper> exceptionSubject) {
        // The superclass handles its own actions first; this class only adds the booking-related
        // types.
        super.performAction(action, parent, placemark, actionContext, parentId, exceptionSubject);
        if (ActionType.BOOK == action.getType()) {
            startBooking(parent, placemark);
        } else if (ActionType.CANCEL_BOOKING == action.getType()) {
            cancelBooking(parent, placemark);
        } else if (ActionType.OPEN_URL == action.getType()) {
            StatsManager.obtain(getContext()).recordSharing(parent, null, "what-is", getSignInUrl());
        }
    }

    public void onSharingIdentifierChanged(SharingSystemIdentifier identifier) {
        if (isSignedInFor(identifier)) {
            final MapLayer parent = MapBusinessService.getMapLayer(identifier.getSystemId());
            if (parent != null) {
                // The sign-in statistics are skipped once the login_sent_ flag for this system id
                // is true; this class only reads that flag.
                if (!getBooleanSetting("login_sent_" + identifier.getSystemId(), false)) {
                    StatsManager.obtain(getContext()).recordSharing(parent, null, "sign-in-attempt", null);
                    StatsManager.obtain(getContext()).recordSharing(parent, null, "sign-in-successful", getSignInUrl());
                }
                new AsyncTask<Void, Void, List<MapLayerPlacemark>>() {
                    protected List<MapLayerPlacemark> doInBackground(Void... params) {
                        return BookingMapLayer.this.loadPlacemarks(parent.getColor(BookingMapLayer.this.getContext()));
                    }

                    // Runs on the main thread; each loaded placemark gets the layer as parent, and
                    // listeners are called even when the load returned null.
                    protected void onPostExecute(List<MapLayerPlacemark> list) {
                        if (list != null) {
                            for (MapLayerPlacemark p : list) {
                                p.setParent(parent);
                            }
                        }
                        for (ActionListener l : getListeners()) {
                            l.onPlacemarksLoaded(parent, list);
                        }
                    }
                }.execute(new Void[0]);
            }
        }
    }

    public boolean isVisible(MapLayer parent, MapLayerPlacemark placemark) {
        // Visible only when the layer is not cached and the placemark is either unreserved or
        // booking is enabled; with isBookingEnabled returning true here, reserved placemarks are
        // hidden only by subclasses that override it.
        if (!placemark.getModelInfo().isReserved() || isBookingEnabled()) {
            if (!parent.isCached()) {
                return true;
            }
        }
        return false;
    }

    public boolean isActionAllowed(MapLayerAction action, Context context, MapLayerPlacemark placemark, MapLayer parent) {
        // BOOK is offered only for unreserved placemarks, CANCEL_BOOKING only for reserved ones
        // with booking enabled, and every other action type is left to the superclass.
        if (ActionType.BOOK == action.getType()) {
            return !placemark.getModelInfo().isReserved();
        }
        if (ActionType.CANCEL_BOOKING != action.getType()) {
            return super.isActionAllowed(action, context, placemark, parent);
        }
        return placemark.getModelInfo().isReserved() && isBookingEnabled();
    }

    protected boolean isBookingEnabled() {
        return true;
    }

    public void cancelBooking(final MapLayer parent, final MapLayerPlacemark placemark) {
        new AsyncTask<Void, Void, CarActionResult>() {
            protected CarActionResult doInBackground(Void... params) {
                return BookingMapLayer.this.requestCancel(placemark);
            }

            protected void onPostExecute(CarActionResult result) {
                // An error that carries a message shows it as a toast and returns early, so
                // listeners hear nothing of that failure.
                if (result != null && result.getStatus() == CarActionResult.Status.ERROR && result.getMessage() != null) {
                    Toast.makeText(BookingMapLayer.this.getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // A successful cancel of a reserved placemark sets reservedUntil to -1; the check
                // below then reads the model's reserved state again.
                if (placemark.getModelInfo().isReserved() && result != null && result.getStatus() == CarActionResult.Status.SUCCESS) {
                    placemark.getModelInfo().setReservedUntil(-1);
                }
                // Also runs when the placemark was already unreserved before the request,
                // recording a cancellation whatever the result was.
                if (!placemark.getModelInfo().isReserved()) {
                    placemark.getAnnotationInfo().setSubtitle("");
                    placemark.getAnnotationInfo().getSupportedLayouts().remove(LayoutType.RESERVE);
                    StatsManager.obtain(BookingMapLayer.this.getContext()).recordSharing(parent, placemark, "booking-cancelled", BookingMapLayer.this.getSignInUrl());
                }
                for (ActionListener l : BookingMapLayer.this.getListeners()) {
                    // A null result from requestCancel reaches listeners as the shared
                    // errorResult.
                    l.onActionResult(parent, placemark, result != null ? result : CarActionResult.errorResult);
                }
            }
        }.execute(new Void[0]);
    }

    public void startBooking(final MapLayer parent, final MapLayerPlacemark placemark) {
        // The booking-attempt statistic is recorded before each request, including each retry that
        // re-enters here.
        if (isSignedIn(parent)) {
            StatsManager.obtain(getContext()).recordSharing(parent, placemark, "booking-attempt", getSignInUrl());
            new AsyncTask<Void, Void, CarActionResult>() {
                protected CarActionResult doInBackground(Void... params) {
                    return BookingMapLayer.this.requestBooking(parent, placemark);
                }

                protected void onPostExecute(CarActionResult result) {
                    BookingMapLayer.this.handleBookingResult(parent, placemark, result);
                }
            }.execute(new Void[0]);
            return;
        }
        onSignInRequested(parent, placemark.getPosition(), placemark);
    }

    protected void handleBookingResult(MapLayer parent, MapLayerPlacemark placemark, CarActionResult result) {
        // RETRY calls startBooking again, which re-checks sign-in and sends a new request; the
        // number of repeats is not limited here.
        if (result != null && result.getStatus() == CarActionResult.Status.RETRY) {
            startBooking(parent, placemark);
        } else if (result != null && result.getStatus() == CarActionResult.Status.ERROR && result.getMessage() != null) {
            Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            // A SUCCESS on an unreserved placemark sets reservedUntil to 1 (the cancel path sets
            // -1), and the reserved check below then picks the layout.
            if (!placemark.getModelInfo().isReserved() && result != null && result.getStatus() == CarActionResult.Status.SUCCESS) {
                placemark.getModelInfo().setReservedUntil(1);
            }
            if (placemark.getModelInfo().isReserved()) {
                placemark.getAnnotationInfo().setSubtitle(null);
                // The RESERVE layout is added at most once; the layout type and the -24 vertical
                // offset are set only when it is first added.
                if (!placemark.getAnnotationInfo().getSupportedLayouts().contains(LayoutType.RESERVE)) {
                    placemark.getAnnotationInfo().getSupportedLayouts().add(LayoutType.RESERVE);
                    placemark.getAnnotationInfo().setLayoutTypes(LayoutType.RESERVE.getType());
                    placemark.getAnnotationInfo().setCenterOffsetY(-24);
                }
                StatsManager.obtain(getContext()).recordSharing(parent, placemark, "booking-successful", getSignInUrl());
            } else {
                placemark.getAnnotationInfo().getSupportedLayouts().remove(LayoutType.RESERVE);
                // Without a reservation the RESERVE layout is dropped and the offset goes back to
                // -11.
                placemark.getAnnotationInfo().setCenterOffsetY(-11);
            }
            for (ActionListener l : getListeners()) {
                l.onActionResult(parent, placemark, result != null ? result : CarActionResult.errorResult);
            }
        }
    }
}
