// Robolectric shadow for com.google.android.gms.location.LocationServices (play-services-location 21.0.1, served):
// its clients need Google Play services, which a Robolectric run lacks, so the fused location client and the
// settings client it hands out are the LocationManager-backed ones of stubs/lib (LocationManagerClients).
package gms;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationManagerClients;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return LocationManagerClients.fusedLocationProviderClient(context);
    }

    @Implementation
    public static SettingsClient getSettingsClient(Context context) {
        return LocationManagerClients.settingsClient(context);
    }
}
