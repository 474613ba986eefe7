/*
 * Builds the endpoint URLs the car-sharing layer calls: booking endpoints under a proxy path on
 * the secure API host, and sign-in and token-refresh URLs on the regular API host. The booking
 * URLs are static fields, so the secure endpoint is read once, when the class loads.
 */
package quanorex.communauto;

import android.net.Uri;

import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.util.UdidManager;

public final class CommunautoUrls {
    public static final String quanorexBaseUrl =
            TransitLib.getSecureApiEndpoint() + "proxies/quanorex/reservauto/WCF/LSI/LSIBookingServiceV3.svc/";

    public static final String createBookingUrl = quanorexBaseUrl + "CreateBookingPost";
    public static final String cancelBookingUrl = quanorexBaseUrl + "CancelBookingPost";
    public static final String currentBookingUrl = quanorexBaseUrl + "GetCurrentBooking";

    /**
     * Adds the device id and the placemark's system and service ids; Uri.Builder encodes each
     * value, and a null serviceId is sent as the text "null".
     */
    public static Uri.Builder appendUserParams(Uri.Builder builder, MapLayerPlacemark placemark) {
        String userId = UdidManager.getOpenUdid();
        int systemId = placemark.getSystemIdentifier().getSystemId();
        String serviceId = placemark.getSystemIdentifier().getServiceId();

        return builder
                .appendQueryParameter("transitUserId", userId)
                .appendQueryParameter("transitSystemId", String.valueOf(systemId))
                .appendQueryParameter("transitServiceId", String.valueOf(serviceId));
    }

    /**
     * Both parameters are concatenated directly into the query string rather than added through
     * Uri.Builder.
     */
    public static String getSignInUrl(int branchId, String locale) {
        return TransitLib.getApiEndpoint() +
                "auth/communauto/sign_in?" +
                "ui_locales=" + locale +
                "&branch_id=" + branchId;
    }

    public static String getRefreshUrl(String refreshToken) {
        return TransitLib.getApiEndpoint() +
                "auth/communauto/refresh?" +
                "refresh_token=" + refreshToken;
    }
}
