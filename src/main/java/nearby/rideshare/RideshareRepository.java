/*
 * Exposes rideshare account and booking operations as Rx streams. Each method forwards to the
 * injected business service and moves delivery to the Android main thread. Lookups return Maybe or
 * Single wrapping either a result or a PackageRequestError, while cancellation and feedback return
 * Completable. Only updateBooking also sets a subscribeOn scheduler; the other calls run on
 * whatever thread the service's stream uses.
 */
package nearby.rideshare;

import com.calvalio.droid.nearby.service.RideshareBusinessService;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.model.ResponseWrapper;
import com.calvalio.droid.shared.model.cpp.PackageAlertView;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RideshareAuthConfig;
import com.calvalio.droid.shared.model.cpp.RideshareDeepLinkingConfig;
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.RideshareValidateCancel;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import schedulers.SchedulerProvider;

public class RideshareRepository implements RideshareSource {
    /**
     * Package-private so RideshareInjector can assign it; every method dereferences it, so it must
     * be set before any call.
     */
    RideshareBusinessService businessService;

    /**
     * Relies on the app component's inject call to supply businessService before any request
     * method is used.
     */
    public RideshareRepository() {
        TransitApp.getComponent().inject(this);
    }

    @Override
    public Maybe<ResponseWrapper<RidesharePaymentMethod[], PackageRequestError>> getPaymentMethods(SharingSystemIdentifier sharingSystemIdentifier, String timeOfBooking, Placemark start, Placemark end) {
        // A Maybe can complete with no item, so subscribers handle an empty result as well as
        // success and error.
        return businessService
                .observePaymentMethods(sharingSystemIdentifier, timeOfBooking, start, end)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<ResponseWrapper<RideshareAuthConfig, PackageRequestError>> getAuthConfig(SharingSystemIdentifier sharingSystemIdentifier) {
        return businessService
                .observeAuthConfig(sharingSystemIdentifier)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Maybe<ResponseWrapper<PackageAlertView, PackageRequestError>> getAlertView(long id, SharingSystemIdentifier sharingSystemIdentifier) {
        // The id goes to the service's cancellation-prompt lookup; an empty completion carries no
        // alert view.
        return businessService
                .observeCancellationPrompt(id, sharingSystemIdentifier)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<RideshareDeepLinkingConfig> getDeepLinkingConfig(SharingSystemIdentifier sharingSystemIdentifier, RideshareProduct product, Placemark start, Placemark end) {
        return businessService
                .observeDeepLinkingConfig(sharingSystemIdentifier, product, start, end)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Maybe<ResponseWrapper<RideshareValidateCancel, PackageRequestError>> validateCancel(long bookingId, SharingSystemIdentifier identifier) {
        return businessService
                .observeCancelRide(bookingId, identifier)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable cancelBooking(long bookingId, SharingSystemIdentifier identifier, String reason) {
        return businessService
                .observeRideCancellation(bookingId, identifier, reason)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable updateBooking(int bookingId, int rating, String sharingId, SharingSystemIdentifier identifier) {
        // Moves subscription work onto the io scheduler, so the service call runs off the
        // subscribing thread, while completion still arrives on the main thread.
        return businessService
                .observeFeedbackUpdate(bookingId, rating, sharingId, identifier)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<String> getContactNumber(SharingSystemIdentifier identifier) {
        // The value comes from the service's observeSignOut stream for the given system.
        return businessService
                .observeSignOut(identifier)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
