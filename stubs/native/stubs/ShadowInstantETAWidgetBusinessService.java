package stubs;

import android.os.Handler;
import android.os.Looper;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.widget.InstantETAWidget;
import com.calvalio.droid.shared.model.cpp.widget.MissingFavoriteETAWidget;
import com.calvalio.droid.shared.model.cpp.widget.TravelMode;
import com.calvalio.droid.widget.eta_widget.service.InstantETAWidgetBusinessService;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for libtransitBgtfs behind InstantETAWidgetBusinessService's natives (the ETA
 * widget): the time from the device's location (ShadowTransitLib.location()) to the widget's
 * destination, or to the closest favourite when the widget has none, computed over Feed: walking
 * time for WALKING, the earliest arriving Feed plan for the other modes. Answers on the main looper.
 */
@Implements(InstantETAWidgetBusinessService.class)
public class ShadowInstantETAWidgetBusinessService {
    private static final Set<Long> loaders = new HashSet<>();
    private static long nextLoader = 1;

    @Implementation
    protected long createInstantETAWidgetLoaderRef(String cacheDir) {
        long ref = nextLoader++;
        loaders.add(ref);
        return ref;
    }

    @Implementation
    protected void loadInstantETA(long loaderRef, String placemarkJson, int travelModeTypeOrdinal,
                                  String widgetIdString, int widgetSizeOrdinal,
                                  CppValueCallback<InstantETAWidget> callback) {
        InstantETAWidget widget = loaders.contains(loaderRef) ? build(placemarkJson, travelModeTypeOrdinal) : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (widget == null) callback.onError(new IllegalStateException("no loader " + loaderRef));
            else callback.onResponse(widget);
        });
    }

    private static InstantETAWidget build(String placemarkJson, int mode) {
        ImageViewModel icon = new ImageViewModel(1, "favorite", null, null, false, 24, 0, 1.0);
        Colors text = new Colors(0xFF000000), background = new Colors(0xFFFFFFFF);
        ShadowTransitLib.Fix from = ShadowTransitLib.location();
        if (from == null) {
            return new InstantETAWidget(0, "Location unknown", text, "Location unknown", background, "",
                    new ImageViewModel[0], icon, "Turn on location", new TravelMode[0]);
        }
        String name = null;
        double lat = 0, lon = 0;
        try {
            if (placemarkJson != null) {
                JSONObject p = new JSONObject(placemarkJson);
                name = p.optString("favorite_name", p.optString("name", ""));
                lat = p.getDouble("lat");
                lon = p.getDouble("lng");
            }
        } catch (Exception e) {
            name = null;
        }
        if (name == null) {
            ShadowTransitLib.Favorite closest = null;
            for (ShadowTransitLib.Favorite f : ShadowTransitLib.favorites()) {
                if (closest == null || Feed.distance(from.lat(), from.lon(), f.lat(), f.lon())
                        < Feed.distance(from.lat(), from.lon(), closest.lat(), closest.lon())) closest = f;
            }
            if (closest == null) {
                return new MissingFavoriteETAWidget(new Placemark(), 1, "Add a favourite place", text,
                        "Add a favourite place", background, "favorites", new ImageViewModel[0], icon,
                        "Add a favourite place", new TravelMode[0]);
            }
            name = closest.name();
            lat = closest.lat();
            lon = closest.lon();
        }
        long now = System.currentTimeMillis();
        long arrival = -1;
        if (mode == TravelMode.TravelModeType.WALKING.ordinal()) {
            arrival = now + (long) (Feed.distance(from.lat(), from.lon(), lat, lon) / Feed.WALK_MPS * 1000);
        } else {
            for (Feed.Plan plan : Feed.get().plan(from.lat(), from.lon(), lat, lon, now)) {
                if (arrival < 0 || plan.endMs() < arrival) arrival = plan.endMs();
            }
        }
        String eta = arrival < 0 ? null : Math.max(0, (arrival - now) / 60_000) + " min";
        String link = "directions?from=myl&to=" + name + "@" + lat + "," + lon;
        if (eta == null) {
            return new InstantETAWidget(2, name, text, name, background, link, new ImageViewModel[0], icon,
                    "No trip found", new TravelMode[0]);
        }
        // found: a FoundInstantETAWidget carrying the ETA (built by name, with ServiceName; where they can't be
        // loaded, the plain widget with the ETA as its text)
        ClassLoader loader = ShadowInstantETAWidgetBusinessService.class.getClassLoader();
        try {
            Class<?> names = java.lang.reflect.Array.newInstance(
                    loader.loadClass("com.calvalio.droid.shared.model.cpp.ServiceName"), 0).getClass();
            return (InstantETAWidget) ReflectionHelpers.callConstructor(
                    (Class<?>) loader.loadClass("com.calvalio.droid.shared.model.cpp.widget.FoundInstantETAWidget"),
                    ClassParameter.from(String.class, eta), new ClassParameter(names, java.lang.reflect.Array.newInstance(names.getComponentType(), 0)),
                    ClassParameter.from(int.class, 2), ClassParameter.from(String.class, name),
                    ClassParameter.from(Colors.class, text), ClassParameter.from(String.class, name + ", " + eta),
                    ClassParameter.from(Colors.class, background), ClassParameter.from(String.class, link),
                    ClassParameter.from(ImageViewModel[].class, new ImageViewModel[0]),
                    ClassParameter.from(ImageViewModel.class, icon), ClassParameter.from(String.class, eta),
                    ClassParameter.from(TravelMode[].class, new TravelMode[0]));
        } catch (ClassNotFoundException notFound) {
            return new InstantETAWidget(2, name, text, name + ", " + eta, background, link, new ImageViewModel[0], icon,
                    eta, new TravelMode[0]);
        }
    }
}
