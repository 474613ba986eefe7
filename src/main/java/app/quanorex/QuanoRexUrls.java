/*
 * Builds the booking service endpoint URLs once, at class load, from the secure API base.
 * ForceBadgeIn is used for unlocking and ForceBadgeOut for locking.
 */
package app.quanorex;

import com.calvalio.droid.shared.data.TransitLib;

public final class QuanoRexUrls {
    public static final String baseUrl = TransitLib.getSecureApiEndpoint() + "proxies/quanorex/reservauto/WCF/LSI/LSIBookingServiceV3.svc/";
    public static final String forceBadgeInUrl = baseUrl + "ForceBadgeIn";
    public static final String forceBadgeOutUrl = baseUrl + "ForceBadgeOut";
}
