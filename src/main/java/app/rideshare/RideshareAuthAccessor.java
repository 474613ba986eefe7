/*
 * Sets the RideshareSource that a RideshareAuth uses for auth-config and sign-out requests.
 */
package app.rideshare;

import nearby.rideshare.RideshareSource;

public final class RideshareAuthAccessor {
    public static void setService(RideshareAuth rideshareAuth, RideshareSource rideshareSource) {
        rideshareAuth.service = rideshareSource;
    }
}
