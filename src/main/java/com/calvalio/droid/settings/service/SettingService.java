/*
 * Wraps native settings calls in RxJava types. fetchSettings asks the native side for the sections
 * around a start and end point. buildSettings adds platform-side entries to a given list: favorite
 * locations with placeholder prompts and an add button in the first section, a metric-system
 * checkbox in the last one, and a new troubleshooting section. The toggle and clean-up methods
 * pass a native handle, or nothing, to the native side.
 */
package com.calvalio.droid.settings.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.LocationSettingItem;
import com.calvalio.droid.shared.model.cpp.NotificationSettingItem;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.SettingItem;
import com.calvalio.droid.shared.model.cpp.SettingSection;

import java.util.ArrayList;
import java.util.Arrays;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.CompletableEmitter;

public class SettingService {
    private native void cleanUp();
    private native void getSettingsSection(double lat, double lng, double endLat, double endLng, CppValueCallback<SettingSection[]> completion);
    private static native Placemark[] getFavoriteArray();
    private native void toggleExpanded(long item);
    private native void settingItemToggle(long item);

    private void onCleanUpRequested(CompletableEmitter emitter) {
        cleanUp();
    }

    /**
     * Subscribes immediately with no scheduler, so cleanUp runs on the calling thread during this
     * call.
     */
    public void runCleanUp() {
        Completable.create(this::onCleanUpRequested).subscribe();
    }

    // region Build settings sections
    public Single<ArrayList<SettingSection>> buildSettings(Context context, ArrayList<SettingSection> sections) {
        return Single.create(emitter -> buildSettingSections(sections, context, emitter));
    }

    /**
     * Expects at least one section, with the first and last holding mutable, non-null item lists,
     * and it changes and emits the very list it was given.
     */
    private static void buildSettingSections(ArrayList<SettingSection> sections, Context context, SingleEmitter emitter) {
        Placemark[] favoritesArray = getFavoriteArray();
        ArrayList<SettingItem> favorites = sections.get(0).getItems();

        for (Placemark favorite : favoritesArray) {
            // Favorites with no missing type become normal rows; a missing HOME, Star or WORK type
            // becomes a prompt row built from that type's name, and any other missing type adds
            // nothing.
            Placemark.FavoriteType favoriteType = favorite.getMissingFavoriteType();
            if (favoriteType != Placemark.FavoriteType.NONE) {
                if (favoriteType == Placemark.FavoriteType.HOME || favoriteType == Placemark.FavoriteType.Star || favoriteType == Placemark.FavoriteType.WORK) {
                    favorites.add(new LocationSettingItem(context.getString(R.string.android_set_favorite, context.getString(favoriteType.getName())), favorite));
                }
            } else {
                favorites.add(new LocationSettingItem(favorite));
            }
        }

        // Added after all favorites, so the add-location row is always last in the first section.
        LocationSettingItem buttonItem = new LocationSettingItem(new Placemark(Placemark.LocationType.UNKNOWN, " "));
        buttonItem.setLabel(context.getString(R.string.add_location_ellipsis));
        favorites.add(buttonItem);

        SharedPreferences preferences = context.getSharedPreferences("Transit", Context.MODE_PRIVATE);
        // Metric is on unless the saved imperial flag is true, so it defaults to metric when
        // nothing is saved.
        boolean useMetric = !preferences.getBoolean("useImperialSystem", false);

        // Runs before the troubleshooting section is appended, so the checkbox goes first in the
        // section that was last on entry. The state argument is 0 when metric is on and 2
        // otherwise.
        sections.get(sections.size() - 1).getItems().add(0, new SettingItem(0, context.getString(R.string.use_metric_system),
                "", "", false, null, useMetric ? 0 : 2, SettingItem.ItemType.CheckBox.ordinal(), -1, "", ""));

        ArrayList<SettingItem> troubleShootingArray = new ArrayList();
        troubleShootingArray.add(new NotificationSettingItem(context));
        sections.add(new SettingSection(context.getString(R.string.troubleshooting), troubleShootingArray));

        emitter.onSuccess(sections);
    }
    // endregion

    // region Fetch settings
    public Single<ArrayList<SettingSection>> fetchSettings(LatLng start, LatLng end) {
        return Single.create(emitter -> fetchSettingsSections(start, end, emitter));
    }

    /**
     * The callback settles the Single: an error is passed on, and the returned array is copied
     * into an ArrayList, since a list from Arrays.asList cannot grow and buildSettings adds
     * sections to its list.
     */
    private void fetchSettingsSections(LatLng start, LatLng end, SingleEmitter emitter) {
        CppValueCallback<SettingSection[]> handler = new CppValueCallback<SettingSection[]>() {
            @Override
            public void onError(Throwable throwable) {
                emitter.onError(throwable);
            }

            @Override
            public void onResponse(SettingSection[] object) {
                emitter.onSuccess(new ArrayList(Arrays.asList(object)));
            }
        };

        // A null point is sent as -1 for both coordinates; for example, a null start with an end
        // of (48.8, 2.3) calls getSettingsSection(-1, -1, 48.8, 2.3, handler).
        double lat = start != null ? start.latitude : -1;
        double lng = start != null ? start.longitude : -1;
        double endLat = end != null ? end.latitude : -1;
        double endLng = end != null ? end.longitude : -1;

        getSettingsSection(lat, lng, endLat, endLng, handler);
    }
    // endregion

    // region Toggles
    public void toggleExpandedAsync(SettingItem child) {
        // Like runCleanUp, this runs on the calling thread and passes only the item's native
        // handle.
        Completable.create(emitter -> toggleExpandedItem(child, emitter)).subscribe();
    }

    private void toggleExpandedItem(SettingItem child, CompletableEmitter emitter) {
        toggleExpanded(child.getNativeHandle());
    }

    public void toggleSettingItemAsync(SettingItem item) {
        Completable.create(emitter -> toggleSettingItem(item, emitter)).subscribe();
    }

    private void toggleSettingItem(SettingItem item, CompletableEmitter emitter) {
        settingItemToggle(item.getNativeHandle());
    }
    // endregion
}
