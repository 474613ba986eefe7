package stubs;

import android.os.Handler;
import android.os.Looper;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.LocalNotification;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.NearbyRideshare;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RideshareCategory;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.ServicePickerProductViewModel;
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
 * rideshare natives, over the ride-hail provider at the address the setting
 * RideshareProviderStandIn.SETTING gives. The home screen lists the provider's products near the
 * place (nearby(), a category, one page of the cell, per product); the cell's category becomes a
 * rideshare TripPlan from the place for its product, whose ride (TransitRide, see ShadowTransitRide)
 * shows the product picker (the provider's products there, with their wait and their price to the
 * destination, the chosen one boxed), the destination to set, and a request button; the request
 * screen's plan (product, pickup, destination, payment, seats) is booked with the provider. While the
 * booked ride is on, the core asks the provider about it every few seconds of the clock and shows its
 * status (driver on the way, arrived, on the way to the destination, completed with its fare); when it
 * completes, the rider is asked to rate and tip the driver (a riding_mode_rideshare_rating_and_tipping
 * notification through TransitLib.sendNotification). No provider set: no products, and a booking fails.
 */
@Implements(className = "com.calvalio.droid.trip_planner.service.TripPlanBusinessService", isInAndroidSdk = false)
public class ShadowTripPlanBusinessService {
    /** The provider as the core knows it (its sharing system). */
    static final String SYSTEM = "{\"system_id\":40,\"service_id\":\"ride\"}";
    private static final int WHITE = 0xFFFFFFFF, TEXT = 0xFF1B1B1B, BRAND = 0xFF1F1F1F, CHOSEN = 0xFFDCE6F5, GREY = 0xFF757575;
    /** LegType ordinals of BasicLegViewModel. */
    private static final int SIMPLE_LEG = 0, RIDESHARE_SELECTION = 5;
    /** ActionViewModel.Type.Destination's ordinal: the leg's drop-off row sets the destination. */
    private static final int DESTINATION = 7;
    /** How often the core asks the provider about a booked ride. */
    private static final long FOLLOW_MS = 5_000;

    /** A rideshare trip: what the plan asks the provider for, and its ride there once booked. */
    static final class Trip {
        volatile RideshareProduct product;
        final Placemark origin;
        volatile Placemark destination;
        final String paymentId;
        final int seats;
        volatile String rideId;
        /** The provider's products for the trip (before booking), and its last word on the booked ride. */
        volatile RideshareProduct[] offer;
        volatile JSONObject ride;
        private boolean told;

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
    /** Home-screen rideshare cells by ref: all their products, as one category. */
    private static final Map<Long, RideshareCategory> cells = new ConcurrentHashMap<>();
    /** Home-screen rideshare cells by ref: their pages (categories). */
    private static final Map<Long, RideshareCategory[]> cellPages = new ConcurrentHashMap<>();
    /** The product of the home cell's page the rider turned to last (the core keeps it); null for the first. */
    static volatile String homeChoice;
    private static final Map<Long, Trip> trips = new ConcurrentHashMap<>();
    /** Rideshare rides by TransitRide ref. */
    private static final Map<Long, Ride> rides = new ConcurrentHashMap<>();

    static final class Ride {
        volatile Trip trip;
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
        if (list.length() == 0) return null;
        RideshareCategory[] pages = new RideshareCategory[list.length()];
        RideshareProduct[] all = new RideshareProduct[pages.length];
        for (int i = 0; i < pages.length; i++) {
            RideshareProduct p = all[i] = product(list.optJSONObject(i));
            long ref = ShadowBasicViewModuleProtocolService.newHandle();
            pages[i] = new RideshareCategory(ref, p.getProductId(), p.getName(), "ride", new RideshareProduct[]{p},
                    p.getName() + ", " + minutes(p.getWait()) + " min away", "", new Colors(BRAND));
            categories.put(ref, pages[i]);
        }
        long cell = ShadowBasicViewModuleProtocolService.newHandle();
        cells.put(cell, new RideshareCategory(0, "rides", "Rides", "ride", all, "", "", new Colors(BRAND)));
        cellPages.put(cell, pages);
        int page = 0;
        for (int i = 0; i < pages.length; i++) if (pages[i].getProducts()[0].getProductId().equals(homeChoice)) page = i;
        return cell(cell, pages, page);
    }

    private static NearbyRideshare cell(long cell, RideshareCategory[] pages, int page) {
        Colors brand = new Colors(BRAND), white = new Colors(WHITE);
        return new NearbyRideshare(cell, pages[0].get_ref(), pages, page, 0,
                brand, brand, white, white, white, false, false, brand, 0, 72); // the cell's height in sp, as the core gives it (cell_rideshare_height)
    }

    /** The rider turned the home cell to that page: the cell with it selected (null for no such cell or page). */
    static NearbyRideshare select(long cell, int page) {
        RideshareCategory[] pages = cellPages.get(cell);
        if (pages == null || page < 0 || page >= pages.length) return null;
        homeChoice = pages[page].getProducts()[0].getProductId();
        return cell(cell, pages, page);
    }

    private static long minutes(long seconds) {
        return Math.max(1, (seconds + 59) / 60);
    }

    static RideshareCategory categoryOf(long cellRef) {
        return cells.get(cellRef);
    }

    private static RideshareProduct product(JSONObject p) {
        return product(p, null);
    }

    /** A product of the provider's list; in the picker it carries how its row shows (the chosen one boxed, its wait, its price box). */
    private static RideshareProduct product(JSONObject p, String chosen) {
        long ref = ShadowBasicViewModuleProtocolService.newHandle();
        boolean priced = p.optDouble("price_low") > 0;
        ServicePickerProductViewModel row = null;
        if (chosen != null) {
            boolean boxed = chosen.equals(p.optString("id"));
            Colors text = new Colors(TEXT), brand = new Colors(BRAND);
            String wait = minutes(p.optInt("wait")) + " min";
            row = new ServicePickerProductViewModel(text, new Colors(boxed ? CHOSEN : WHITE), null, priced, text, new Colors(GREY),
                    false, new Colors(GREY), brand, boxed, wait, null, null, null, null, p.optString("name"), wait + " away" + (boxed ? ", chosen" : ""));
        }
        RideshareProduct product = new RideshareProduct(ref, p.optString("id"), SYSTEM, "Ride", p.optString("name"), p.optInt("wait"), 1.0,
                p.optDouble("price_low"), p.optDouble("price_high"), p.optString("currency"), 0, 0, new Colors(BRAND), new Colors(WHITE),
                p.optInt("max_seats"), false, false, 0, "", 0, "", "ride-logo", "ride-icon", "", "", !priced, false, "", true, row, -1);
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

    /** The home cell's category (a page of the cell: one product): a ride of its product from the place; the rider sets the destination on the ride's screen. */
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

    /** Books the plan's trip with the provider; the ride showing the trip (or its product, before booking) then tracks the booking, and the core follows it. */
    @Implementation
    protected void requestRideshareRide(long tripPlan, CppEmptyCallback callback) {
        Trip trip = trips.get(tripPlan);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                if (trip == null) throw new IOException("Unknown trip");
                JSONObject body = new JSONObject().put("product", trip.product.getProductId()).put("seats", trip.seats)
                        .put("pickup", new JSONObject().put("lat", trip.origin.getLatitude()).put("lon", trip.origin.getLongitude()).put("name", trip.origin.getName()));
                if (hasDestination(trip)) body.put("destination", where(trip.destination));
                if (trip.paymentId != null) body.put("payment_method", trip.paymentId);
                trip.rideId = RideshareProviderStandIn.call("POST", "/rides", body).getString("ride_id");
                for (Ride r : rides.values()) {
                    if (r.trip != trip && r.trip.rideId == null && r.trip.product.equals(trip.product)) r.trip = trip;
                }
                main.post(() -> {
                    callback.onResponse();
                    for (Ride r : rides.values()) if (r.trip == trip) push(r);
                    follow(trip);
                });
            } catch (IOException | org.json.JSONException e) {
                main.post(() -> callback.onError(e));
            }
        }).start();
    }

    private static boolean hasDestination(Trip trip) {
        return trip.destination != null && trip.destination.getLocation().distanceTo(trip.origin.getLocation()) > 1;
    }

    private static JSONObject where(Placemark p) throws org.json.JSONException {
        return new JSONObject().put("lat", p.getLatitude()).put("lon", p.getLongitude()).put("name", p.getName());
    }

    /** While the booked ride is on, the core asks the provider about it on the clock and shows it on the rides showing it. */
    private static void follow(Trip trip) {
        Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (over(trip)) return;
                boolean shown = false;
                for (Ride r : rides.values()) {
                    if (r.trip == trip) {
                        push(r);
                        shown = true;
                    }
                }
                if (!shown) new Thread(() -> ask(trip)).start();
                main.postDelayed(this, FOLLOW_MS);
            }
        }, FOLLOW_MS);
    }

    private static boolean over(Trip trip) {
        String status = trip.ride == null ? "" : trip.ride.optString("status");
        return status.equals("completed") || status.equals("cancelled");
    }

    /** The provider's word on the booked ride (off the main thread); a completed ride is told to the rider once. */
    private static void ask(Trip trip) {
        try {
            JSONObject ride = RideshareProviderStandIn.call("GET", "/rides/" + trip.rideId, null);
            synchronized (trip) {
                trip.ride = ride;
                if (!ride.optString("status").equals("completed") || trip.told) return;
                trip.told = true;
            }
            new Handler(Looper.getMainLooper()).post(() -> completed(trip, ride));
        } catch (IOException ignored) {
            // the provider can't be reached: the ride shows what the core last heard
        }
    }

    /** The ride is over: the rider is asked to rate and tip the driver, as the app expects (TransitActivity's rating-and-tipping category). */
    private static void completed(Trip trip, JSONObject ride) {
        RideshareProduct p = trip.product;
        String driver = ride.optString("driver"), fare = money(ride.optDouble("fare"), ride.optString("currency", p.getCurrency() == null ? "CAD" : p.getCurrency().getCurrencyCode()));
        try {
            JSONObject product = new JSONObject().put("id", p.getProductId()).put("name", p.getName()).put("service_name", p.getServiceName())
                    .put("currency", ride.optString("currency", "CAD")).put("logo_image_name", p.getLogoImageName()).put("icon_image_name", p.getIconImageName())
                    .put("color", String.format("#%06X", BRAND & 0xFFFFFF)).put("text_color", String.format("#%06X", WHITE & 0xFFFFFF))
                    .put("system_identifier", new JSONObject(SYSTEM));
            JSONObject payload = new JSONObject().put("ride_id", trip.rideId).put("should_rate", true).put("should_tip", true)
                    .put("sharing_system_identifier", new JSONObject(SYSTEM)).put("product", product)
                    .put("driver", new JSONObject().put("first_name", driver));
            TransitLib.sendNotification(new LocalNotification("rideshare-" + trip.rideId, "Your " + p.getName() + " ride with " + driver + " is over",
                    "Fare " + fare + ". Rate your ride and tip " + driver + ".", "", payload.toString(), "",
                    LocalNotification.LocalNotificationCategory.RIDING_MODE_RIDESHARE_RATING_AND_TRIP.getCategory(), "", false, false, ""));
        } catch (org.json.JSONException unreachable) {
            throw new IllegalStateException(unreachable);
        }
    }

    private static String money(double amount, String currency) {
        java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US);
        format.setCurrency(java.util.Currency.getInstance(currency));
        return format.format(amount);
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

    /** The rider set the ride's destination: before booking the products are priced to it, once booked the provider is told. */
    static boolean setDestination(long rideRef, double lat, double lon, String name, CppEmptyCallback callback) {
        Ride r = rides.get(rideRef);
        if (r == null) return false;
        Trip trip = r.trip;
        Placemark to = placemark(new Gson().toJson(new Placemark(name, lat, lon)));
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                if (trip.rideId != null) RideshareProviderStandIn.call("POST", "/rides/" + trip.rideId + "/destination", where(to));
                trip.destination = to;
                main.post(callback::onResponse);
                push(r);
            } catch (IOException | org.json.JSONException e) {
                main.post(() -> callback.onError(e));
            }
        }).start();
        return true;
    }

    /** A trip asked for now: the rider is at its pickup (within 500 m of the device's fix). */
    static boolean isNow(double startLat, double startLng) {
        ShadowTransitLib.Fix fix = ShadowTransitLib.deviceFix();
        return fix != null && Feed.distance(fix.lat(), fix.lon(), startLat, startLng) <= 500;
    }

    /** What the ride shows now, asked of the provider off the main thread: its booked ride, else its products for the trip. */
    private static void push(Ride r) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Trip trip = r.trip;
            if (trip.rideId != null) ask(trip);
            else offer(trip);
            MinibarViewModel minibar = minibar(trip, trip.rideId == null ? null : trip.ride);
            ListViewModel list = new ListViewModel(false, new BasicLegViewModel[]{trip.rideId == null ? picker(trip) : leg(trip, minibar)});
            main.post(() -> {
                r.observer.onMinibarViewModelChanged(minibar);
                r.observer.onListViewModelChanged(list);
            });
        }).start();
    }

    /** The provider's products at the trip's pickup, priced to its destination, as the picker shows them; the trip's own product among them. */
    private static void offer(Trip trip) {
        Placemark from = trip.origin, to = trip.destination;
        JSONArray list;
        try {
            list = RideshareProviderStandIn.call("GET", "/products?lat=" + from.getLatitude() + "&lon=" + from.getLongitude()
                    + (hasDestination(trip) ? "&to_lat=" + to.getLatitude() + "&to_lon=" + to.getLongitude() : ""), null).getJSONArray("products");
        } catch (IOException | org.json.JSONException e) {
            return; // the provider can't be reached: the picker shows what it last offered
        }
        String chosen = trip.product.getProductId();
        RideshareProduct[] out = new RideshareProduct[list.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = product(list.optJSONObject(i), chosen);
            if (out[i].getProductId().equals(chosen)) trip.product = out[i];
        }
        trip.offer = out;
    }

    private static MinibarViewModel minibar(Trip trip, JSONObject ride) {
        RideshareProduct p = trip.product;
        String at = trip.origin.getName().isEmpty() ? "" : " at " + trip.origin.getName();
        String to = hasDestination(trip) ? " to " + trip.destination.getName() : "";
        String title, subtitle;
        String status = ride == null ? "" : ride.optString("status"), driver = ride == null ? "" : ride.optString("driver");
        long minutes = ride == null ? 0 : minutes(ride.optLong("eta_seconds"));
        switch (status) {
            case "":
                title = p.getName() + " · " + minutes(p.getWait()) + " min away";
                subtitle = "Pickup" + at;
                break;
            case "accepted":
                title = driver + " is on the way";
                subtitle = "Pickup in " + minutes + " min" + at;
                break;
            case "arrived":
                title = driver + " has arrived";
                subtitle = "Waiting for you" + at;
                break;
            case "picked_up":
                title = "On your way with " + driver;
                subtitle = hasDestination(trip) ? "Drop-off in " + minutes + " min" + to : "Set your destination";
                break;
            case "completed":
                title = "Ride completed";
                subtitle = "Fare " + money(ride.optDouble("fare"), ride.optString("currency", "CAD")) + to;
                break;
            default:
                title = "Ride cancelled";
                subtitle = "Pickup" + at;
        }
        return new MinibarViewModel(title, null, subtitle, p.getName(), 0, new ActionViewModel[0], null, subtitle, null, null,
                new Colors(BRAND), null);
    }

    private static LegInfoViewModel info(String hint, Placemark at, String detail) {
        return new LegInfoViewModel(hint, null, at.getName(), "", detail, "", true, -1, false, new Colors(TEXT), false, false);
    }

    /** The drop-off row: the destination, or a prompt to set it; while the ride isn't over, tapping it sets the destination. */
    private static LegInfoViewModel dropOff(Trip trip, boolean settable) {
        String title = hasDestination(trip) ? trip.destination.getName() : "Set destination";
        return new LegInfoViewModel("Drop-off", null, title, "", "", "", true, settable ? DESTINATION : -1, false, new Colors(TEXT), false, settable);
    }

    /** Before booking: the product picker (the provider's products for the trip, the chosen one boxed; placeholders until they are in: the picker's last flag, which the rows read as convert), the drop-off and the request button. */
    private static RideshareSelectionLegViewModel picker(Trip trip) {
        RideshareProduct p = trip.product;
        RideshareProduct[] offer = trip.offer != null ? trip.offer : new RideshareProduct[]{p};
        RideshareCategory all = new RideshareCategory(ShadowBasicViewModuleProtocolService.newHandle(), "rides", "Rides", "ride", offer,
                "Rides from " + trip.origin.getName(), "", new Colors(BRAND));
        RideshareTrip rideshareTrip = new RideshareTrip(ShadowBasicViewModuleProtocolService.newHandle(), p, null, trip.origin, trip.destination, 0);
        LegViewModel leg = new LegViewModel("rideshare", true, SIMPLE_LEG, p.getName(), "", null, null, new Colors(BRAND),
                info("Pickup", trip.origin, minutes(p.getWait()) + " min"), dropOff(trip, true), new WaypointViewModel[0], null, null, null, null,
                p.getName() + " from " + trip.origin.getName());
        return new RideshareSelectionLegViewModel(true, RIDESHARE_SELECTION, new ProductPicker(new RideshareCategory[]{all}, rideshareTrip, null, trip.offer == null),
                new RideshareButtonViewModel(new Colors(BRAND), new Colors(WHITE), "Request " + p.getName(), p.isAvailable(), false), leg,
                "Request " + p.getName());
    }

    /** Once booked: the ride leg with the provider's status. */
    private static LegViewModel leg(Trip trip, MinibarViewModel minibar) {
        return new LegViewModel("rideshare", true, SIMPLE_LEG, trip.product.getName(), minibar.getTitle(), null, null, new Colors(BRAND),
                info("Pickup", trip.origin, minibar.getSubtitle() == null ? "" : minibar.getSubtitle()), dropOff(trip, !over(trip)), new WaypointViewModel[0], null,
                null, null, null, minibar.getTitle());
    }
}
