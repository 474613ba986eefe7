package stubs;

import android.os.Handler;
import android.os.Looper;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.NearbyRideshare;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RideshareCategory;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.BasicLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.Leg;
import com.calvalio.droid.shared.model.cpp.riding.LegInfoViewModel;
import com.calvalio.droid.shared.model.cpp.riding.LegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.ListViewModel;
import com.calvalio.droid.shared.model.cpp.riding.MinibarViewModel;
import com.calvalio.droid.shared.model.cpp.riding.ProductPicker;
import com.calvalio.droid.shared.model.cpp.riding.RideshareButtonViewModel;
import com.calvalio.droid.shared.model.cpp.riding.RideshareSelectionLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.RideshareTrip;
import com.calvalio.droid.shared.model.cpp.riding.TransitRide;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.model.cpp.riding.WaypointViewModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.trip_planner.service.TripPlanBusinessService's
 * rideshare natives (job 15), over the ride-hail provider at the address the setting
 * RideshareProviderStandIn.SETTING gives. The home screen lists the provider's products near the
 * place (nearby(), one category); a tapped product becomes a rideshare TripPlan from the place, whose
 * ride (TransitRide, see ShadowTransitRide) shows the product picker with a request button; the
 * request screen's plan (product, pickup, destination, payment, seats) is booked with the provider, and
 * the booked ride then shows the provider's status (driver, minutes to the pickup). No provider set:
 * no products, and a booking fails.
 */
@Implements(className = "com.calvalio.droid.trip_planner.service.TripPlanBusinessService", isInAndroidSdk = false)
public class ShadowTripPlanBusinessService {
    /** The provider as the core knows it (its sharing system). */
    static final String SYSTEM = "{\"system_id\":40,\"service_id\":\"ride\"}";
    private static final int WHITE = 0xFFFFFFFF, TEXT = 0xFF1B1B1B, BRAND = 0xFF1F1F1F;
    /** LegType ordinals of BasicLegViewModel. */
    private static final int SIMPLE_LEG = 0, RIDESHARE_SELECTION = 5;

    /** A rideshare trip: what the plan asks the provider for, and its ride there once booked. */
    static final class Trip {
        RideshareProduct product;
        final Placemark origin, destination;
        final String paymentId;
        final int seats;
        volatile String rideId;

        Trip(RideshareProduct product, Placemark origin, Placemark destination, String paymentId, int seats) {
            this.product = product;
            this.origin = origin;
            this.destination = destination;
            this.paymentId = paymentId;
            this.seats = seats;
        }
    }

    private static final Map<Long, RideshareProduct> products = new ConcurrentHashMap<>();
    private static final Map<Long, RideshareCategory> categories = new ConcurrentHashMap<>();
    /** Home-screen rideshare cells by ref: their category. */
    private static final Map<Long, RideshareCategory> cells = new ConcurrentHashMap<>();
    private static final Map<Long, Trip> trips = new ConcurrentHashMap<>();
    /** Rideshare rides by TransitRide ref. */
    private static final Map<Long, Ride> rides = new ConcurrentHashMap<>();

    static final class Ride {
        final Trip trip;
        final TransitRide.Observer observer;

        Ride(Trip trip, TransitRide.Observer observer) {
            this.trip = trip;
            this.observer = observer;
        }
    }

    /** The provider's products near a place as a home-screen rideshare cell, or null without a provider. */
    static NearbyRideshare nearby(double lat, double lon) {
        JSONArray list;
        try {
            list = RideshareProviderStandIn.call("GET", "/products?lat=" + lat + "&lon=" + lon, null).getJSONArray("products");
        } catch (IOException | org.json.JSONException none) {
            return null;
        }
        RideshareProduct[] out = new RideshareProduct[list.length()];
        for (int i = 0; i < out.length; i++) out[i] = product(list.optJSONObject(i));
        long ref = ShadowBasicViewModuleProtocolService.newHandle();
        RideshareCategory category = new RideshareCategory(ref, "rides", "Rides", "ride", out, "Rides near you", "", new Colors(BRAND));
        categories.put(ref, category);
        Colors brand = new Colors(BRAND), white = new Colors(WHITE);
        long cell = ShadowBasicViewModuleProtocolService.newHandle();
        cells.put(cell, category);
        return new NearbyRideshare(cell, ref, new RideshareCategory[]{category}, 0, 0,
                brand, brand, white, white, white, false, false, brand, 0, 0);
    }

    static RideshareCategory categoryOf(long cellRef) {
        return cells.get(cellRef);
    }

    private static RideshareProduct product(JSONObject p) {
        long ref = ShadowBasicViewModuleProtocolService.newHandle();
        boolean priced = p.optDouble("price_low") > 0;
        RideshareProduct product = new RideshareProduct(ref, p.optString("id"), SYSTEM, "Ride", p.optString("name"), p.optInt("wait"), 1.0,
                p.optDouble("price_low"), p.optDouble("price_high"), p.optString("currency"), 0, 0, new Colors(BRAND), new Colors(WHITE),
                p.optInt("max_seats"), false, false, 0, "", 0, "", "ride-logo", "ride-icon", "", "", !priced, false, "", true, null, -1);
        products.put(ref, product);
        return product;
    }

    static Trip trip(TripPlan plan) {
        return plan == null ? null : trips.get(plan._ref);
    }

    private static TripPlan plan(Trip trip) {
        long ref = ShadowBasicViewModuleProtocolService.newHandle();
        trips.put(ref, trip);
        return new TripPlan(ref, new Leg[]{new Leg(ShadowBasicViewModuleProtocolService.newHandle(), null, trip.product)},
                trip.origin, trip.destination, TripPlan.ItineraryType.RIDESHARE.ordinal());
    }

    /** A tapped home-screen product: a ride from the place; the rider sets no destination here (the driver is told at the pickup). */
    @Implementation
    protected TripPlan tripPlanFromNearbyRideshareTrip(String placemark, long nearbyRef, long rideshareCategoryRef) {
        RideshareCategory category = categories.get(rideshareCategoryRef);
        Placemark from = placemark(placemark);
        if (category == null || from == null || category.getProducts().length == 0) return null;
        return plan(new Trip(category.getProducts()[0], from, from, null, 1));
    }

    @Implementation
    protected TripPlan getTripPlanFromRideshareTrip(long rideshareProduct, String origin, String destination, String paymentMethodId,
                                                   String paymentMethodType, String paymentMethodDescription, int numberSeat) {
        RideshareProduct product = products.get(rideshareProduct);
        if (product == null) throw new IllegalArgumentException("Unknown product");
        return plan(new Trip(product, placemark(origin), placemark(destination), paymentMethodId, Math.max(1, numberSeat)));
    }

    /** A placemark as the core hands it back: its texts are never null (empty when unknown). */
    private static Placemark placemark(String json) {
        Placemark p = new Gson().fromJson(json, Placemark.class);
        if (p != null && p.getAddress() == null) p.setAddress("");
        if (p != null && p.getName() == null) p.setName("");
        return p;
    }

    /** Books the plan's trip with the provider; a ride showing the same product then tracks the booking. */
    @Implementation
    protected void requestRideshareRide(long tripPlan, CppEmptyCallback callback) {
        Trip trip = trips.get(tripPlan);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                if (trip == null) throw new IOException("Unknown trip");
                JSONObject body = new JSONObject().put("product", trip.product.getProductId()).put("seats", trip.seats)
                        .put("pickup", new JSONObject().put("lat", trip.origin.getLatitude()).put("lon", trip.origin.getLongitude()).put("name", trip.origin.getName()));
                if (trip.destination != null && trip.destination.getLocation().distanceTo(trip.origin.getLocation()) > 1) {
                    body.put("destination", new JSONObject().put("lat", trip.destination.getLatitude()).put("lon", trip.destination.getLongitude()));
                }
                if (trip.paymentId != null) body.put("payment_method", trip.paymentId);
                trip.rideId = RideshareProviderStandIn.call("POST", "/rides", body).getString("ride_id");
                for (Ride r : rides.values()) {
                    if (r.trip != trip && r.trip.rideId == null && r.trip.product.equals(trip.product)) r.trip.rideId = trip.rideId;
                }
                main.post(() -> {
                    callback.onResponse();
                    for (Map.Entry<Long, Ride> e : rides.entrySet()) if (trip.rideId.equals(e.getValue().trip.rideId)) push(e.getValue());
                });
            } catch (IOException | org.json.JSONException e) {
                main.post(() -> callback.onError(e));
            }
        }).start();
    }

    // The rideshare rides (TransitRide natives for a rideshare plan, handed on by ShadowTransitRide)

    static boolean startRide(long rideRef, long tripPlanRef, TransitRide.Observer observer) {
        Trip trip = trips.get(tripPlanRef);
        if (trip == null) return false;
        rides.put(rideRef, new Ride(trip, observer));
        return true;
    }

    static boolean update(long rideRef) {
        Ride r = rides.get(rideRef);
        if (r != null) push(r);
        return r != null;
    }

    static boolean end(long rideRef) {
        return rides.remove(rideRef) != null;
    }

    /** The provider's ride a TransitRide tracks (its ref is the order the app cancels by), or the ref itself. */
    static String booking(long orderId) {
        Ride r = rides.get(orderId);
        return r != null && r.trip.rideId != null ? r.trip.rideId : String.valueOf(orderId);
    }

    /** The rider chose another product in the picker. */
    static void choose(long rideRef, long productRef) {
        Ride r = rides.get(rideRef);
        RideshareProduct p = products.get(productRef);
        if (r == null || p == null) return;
        r.trip.product = p;
        push(r);
    }

    /** A trip asked for now: the rider is at its pickup (within 500 m of the device's fix). */
    static boolean isNow(double startLat, double startLng) {
        ShadowTransitLib.Fix fix = ShadowTransitLib.deviceFix();
        return fix != null && Feed.distance(fix.lat(), fix.lon(), startLat, startLng) <= 500;
    }

    private static void push(Ride r) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject ride = null;
            try {
                if (r.trip.rideId != null) ride = RideshareProviderStandIn.call("GET", "/rides/" + r.trip.rideId, null);
            } catch (IOException ignored) {
                // the provider can't be reached: the ride shows what it asked for
            }
            MinibarViewModel minibar = minibar(r.trip, ride);
            ListViewModel list = new ListViewModel(false, new BasicLegViewModel[]{ride == null ? picker(r.trip) : leg(r.trip, ride, minibar)});
            main.post(() -> {
                r.observer.onMinibarViewModelChanged(minibar);
                r.observer.onListViewModelChanged(list);
            });
        }).start();
    }

    private static MinibarViewModel minibar(Trip trip, JSONObject ride) {
        RideshareProduct p = trip.product;
        String title, subtitle;
        if (ride == null) {
            title = p.getName() + " · " + Math.max(1, (p.getWait() + 59) / 60) + " min away";
            subtitle = "Pickup at " + trip.origin.getName();
        } else {
            String status = ride.optString("status");
            long minutes = (ride.optLong("eta_seconds") + 59) / 60;
            title = status.equals("cancelled") ? "Ride cancelled" : status.equals("arrived") ? ride.optString("driver") + " has arrived"
                    : ride.optString("driver") + " is on the way";
            subtitle = status.equals("accepted") ? "Pickup in " + Math.max(1, minutes) + " min at " + trip.origin.getName() : "Pickup at " + trip.origin.getName();
        }
        return new MinibarViewModel(title, null, subtitle, p.getName(), 0, new ActionViewModel[0], null, subtitle, null, null,
                new Colors(BRAND), null);
    }

    private static LegInfoViewModel info(String hint, Placemark at, String detail) {
        return new LegInfoViewModel(hint, null, at.getName(), "", detail, "", true, -1, false, new Colors(TEXT), false, false);
    }

    /** Before booking: the product picker and its request button. */
    private static RideshareSelectionLegViewModel picker(Trip trip) {
        RideshareProduct p = trip.product;
        RideshareCategory[] all = categories.values().stream().filter(c -> java.util.Arrays.asList(c.getProducts()).contains(p))
                .limit(1).toArray(RideshareCategory[]::new);
        if (all.length == 0) all = new RideshareCategory[]{new RideshareCategory(p)};
        RideshareTrip rideshareTrip = new RideshareTrip(ShadowBasicViewModuleProtocolService.newHandle(), p, null, trip.origin, trip.destination, 0);
        LegViewModel leg = new LegViewModel("rideshare", true, SIMPLE_LEG, p.getName(), "", null, null, new Colors(BRAND),
                info("Pickup", trip.origin, Math.max(1, (p.getWait() + 59) / 60) + " min"), null, new WaypointViewModel[0], null, null, null, null,
                p.getName() + " from " + trip.origin.getName());
        return new RideshareSelectionLegViewModel(true, RIDESHARE_SELECTION, new ProductPicker(all, rideshareTrip, null, true),
                new RideshareButtonViewModel(new Colors(BRAND), new Colors(WHITE), "Request " + p.getName(), p.isAvailable(), false), leg,
                "Request " + p.getName());
    }

    /** Once booked: the ride leg with the provider's status. */
    private static LegViewModel leg(Trip trip, JSONObject ride, MinibarViewModel minibar) {
        return new LegViewModel("rideshare", true, SIMPLE_LEG, trip.product.getName(), minibar.getTitle(), null, null, new Colors(BRAND),
                info("Pickup", trip.origin, minibar.getSubtitle() == null ? "" : minibar.getSubtitle()), null, new WaypointViewModel[0], null,
                null, null, null, minibar.getTitle());
    }
}
