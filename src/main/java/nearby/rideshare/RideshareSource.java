/*
 * Defines the rideshare operations a booking screen needs: payment methods, auth and deep-link
 * configs, cancel prompts, cancellation, feedback and a contact number. Results that can fail in a
 * domain-specific way are wrapped in ResponseWrapper with a PackageRequestError. Callers therefore
 * check the wrapper as well as the Rx error channel.
 */
package nearby.rideshare;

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

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public interface RideshareSource {
    /**
     * timeOfBooking travels as a string together with the start and end placemarks; the Maybe may
     * finish empty.
     */
    Maybe<ResponseWrapper<RidesharePaymentMethod[], PackageRequestError>> getPaymentMethods(SharingSystemIdentifier sharingSystemIdentifier, String timeOfBooking, Placemark start, Placemark end);

    Single<ResponseWrapper<RideshareAuthConfig, PackageRequestError>> getAuthConfig(SharingSystemIdentifier sharingSystemIdentifier);

    Maybe<ResponseWrapper<PackageAlertView, PackageRequestError>> getAlertView(long id, SharingSystemIdentifier sharingSystemIdentifier);

    /**
     * Returns the config unwrapped, so failures reach subscribers only as Rx errors.
     */
    Single<RideshareDeepLinkingConfig> getDeepLinkingConfig(SharingSystemIdentifier sharingSystemIdentifier, RideshareProduct product, Placemark start, Placemark end);

    Maybe<ResponseWrapper<RideshareValidateCancel, PackageRequestError>> validateCancel(long bookingId, SharingSystemIdentifier identifier);

    /**
     * Cancel and feedback calls return Completable rather than a stream that carries a value.
     */
    Completable cancelBooking(long bookingId, SharingSystemIdentifier identifier, String reason);

    /**
     * bookingId is an int here, while cancelBooking takes a long.
     */
    Completable updateBooking(int bookingId, int rating, String sharingId, SharingSystemIdentifier identifier);

    Single<String> getContactNumber(SharingSystemIdentifier identifier);
}
