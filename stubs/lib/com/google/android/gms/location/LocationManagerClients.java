// Stands in for the Play-services side of play-services-location 21.0.1 (served), which cannot run without Google
// Play services: the FusedLocationProviderClient and SettingsClient that LocationServices hands out. These
// clients hand on to android.location.LocationManager instead (which a Robolectric run can set), and answer only
// the calls the app makes: getLastLocation, requestLocationUpdates(request, callback, looper),
// removeLocationUpdates(callback) and checkLocationSettings(request); any other call fails plainly.
// Under Robolectric, a shadow of LocationServices returns these clients.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LocationManagerClients {
    private LocationManagerClients() {
    }

    public static FusedLocationProviderClient fusedLocationProviderClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Map<LocationCallback, LocationListener> listeners = new HashMap<>();
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    int count = args == null ? 0 : args.length;
                    if (name.equals("getLastLocation") && count == 0) return lastLocation(manager);
                    if (name.equals("requestLocationUpdates") && count == 3 && args[1] instanceof LocationCallback) {
                        return requestUpdates(manager, listeners, (LocationRequest) args[0], (LocationCallback) args[1], (Looper) args[2]);
                    }
                    if (name.equals("removeLocationUpdates") && count == 1 && args[0] instanceof LocationCallback) {
                        LocationListener listener;
                        synchronized (listeners) {
                            listener = listeners.remove(args[0]);
                        }
                        if (listener != null) manager.removeUpdates(listener);
                        return Tasks.forResult(null);
                    }
                    return objectMethod(proxy, name, args, "FusedLocationProviderClient(LocationManager)");
                });
    }

    public static SettingsClient settingsClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (SettingsClient) Proxy.newProxyInstance(SettingsClient.class.getClassLoader(),
                new Class<?>[]{SettingsClient.class}, (proxy, method, args) -> {
                    if (method.getName().equals("checkLocationSettings")) return checkSettings(manager);
                    return objectMethod(proxy, method.getName(), args, "SettingsClient(LocationManager)");
                });
    }

    private static Object objectMethod(Object proxy, String name, Object[] args, String description) {
        if (name.equals("equals")) return proxy == args[0];
        if (name.equals("hashCode")) return System.identityHashCode(proxy);
        if (name.equals("toString")) return description;
        throw new UnsupportedOperationException(name + " is not available without Google Play services");
    }

    private static ApiException failure(int statusCode, String message) {
        return new ApiException(new Status(statusCode, message));
    }

    /** The newest last-known fix among the device's providers, or null when there is none. */
    private static Task<Location> lastLocation(LocationManager manager) {
        try {
            Location best = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                // The library gives its fused provider's last fix. Here the newest getTime across
                // all providers wins, so a GPS fix at 1000 beats a network fix at 900.
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(failure(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage()));
        }
    }

    /** High accuracy asks the GPS provider, the rest the network one, falling back to whichever is enabled. */
    private static Task<Void> requestUpdates(LocationManager manager, Map<LocationCallback, LocationListener> listeners,
                                             LocationRequest request, LocationCallback callback, Looper looper) {
        // One platform provider serves where the library fuses sources. Balanced and low-power
        // requests both ask NETWORK. If the preferred provider is absent or off, the first enabled
        // of GPS, network and passive is taken, so a passive request can end up on GPS.
        String preferred = request.getPriority() == Priority.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
                : request.getPriority() == Priority.PRIORITY_PASSIVE ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String provider = null;
        for (String candidate : new String[]{preferred, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            if (manager.getAllProviders().contains(candidate) && manager.isProviderEnabled(candidate)) {
                provider = candidate;
                break;
            }
        }
        if (provider == null) {
            return Tasks.forException(failure(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "no location provider is enabled"));
        }
        // Each platform fix arrives alone in its own LocationResult, where the library can batch
        // several. Of the request, only priority, interval and minimum distance are read; fastest
        // interval, maximum updates and duration are ignored.
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        LocationListener old;
        synchronized (listeners) {
            old = listeners.put(callback, listener);
        }
        try {
            // Asking again with the same callback swaps the old platform listener for the new one,
            // so that callback never gets two feeds.
            if (old != null) manager.removeUpdates(old);
            manager.requestLocationUpdates(provider, request.getIntervalMillis(), request.getMinUpdateDistanceMeters(), listener,
                    looper != null ? looper : Looper.getMainLooper());
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            synchronized (listeners) {
                listeners.remove(callback);
            }
            return Tasks.forException(failure(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage()));
        }
    }

    /**
     * Usable when the GPS or network provider is on. Without Play services there is no dialog that could turn
     * one on, so otherwise the answer is SETTINGS_CHANGE_UNAVAILABLE, as the library gives when it cannot help.
     */
    private static Task<LocationSettingsResponse> checkSettings(LocationManager manager) {
        // The request is not read at all, so a request that needs only passive or BLE location
        // still fails when GPS and network are both off. RESOLUTION_REQUIRED never appears.
        boolean gpsPresent = manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        boolean networkPresent = manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
        boolean gpsUsable = gpsPresent && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkUsable = networkPresent && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsUsable && !networkUsable) {
            return Tasks.forException(failure(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "no location provider can be turned on here"));
        }
        LocationSettingsStates states = new LocationSettingsStates(gpsUsable, networkUsable, false, gpsPresent, networkPresent, false);
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
    }
}
