/*
 * Assigns the rideshare business service into the repository's package-private field from outside.
 */
package nearby.rideshare;

import com.calvalio.droid.nearby.service.RideshareBusinessService;

public final class RideshareInjector {
    public static void injectService(RideshareRepository target, RideshareBusinessService service) {
        target.businessService = service;
    }
}
