/*
 * Builds the reservation endpoint URLs once, at class initialisation, from TransitLib's secure API
 * endpoint plus a fixed proxy path. LIST_URL already carries CurrentLanguageID=1, while callers of
 * the other two append it themselves.
 */
package app.quanorex.communauto;

import com.calvalio.droid.shared.data.TransitLib;

public final class CommunautoEndpoints {
    public static final String API_BASE_URL =
            TransitLib.getSecureApiEndpoint() +
                    "proxies/quanorex/reservauto/Scripts/Client/Ajax/MobileApplication/";
    public static final String RESERVE_URL = API_BASE_URL + "ReservationAdd.asp";
    public static final String MODIFY_URL = API_BASE_URL + "ReservationModify.asp";
    public static final String LIST_URL = API_BASE_URL + "ReservationList.asp?CurrentLanguageID=1";
}
