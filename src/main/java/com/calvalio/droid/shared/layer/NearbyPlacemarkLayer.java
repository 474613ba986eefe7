/*
 * Draws nearby map-layer placemarks and stops as clustered Google Map markers and reacts to taps
 * on them. createMarkerOptions renders each placemark's icon, reusing bitmap descriptors from a
 * static cache, and registers this layer as the icon batch listener so that onBitmapsLoaded can
 * redraw existing markers once icons arrive. Marker taps on placemarks resolve the placemark's
 * MapLayer through a static cache that updatePlacemarks clears, pass the placemark to the
 * NearbyScreen when it is the current fragment, and record stats and analytics. Info-window taps
 * run the layer's action for placemarks or open a bottom-sheet menu for stops. The context is held
 * through contextRef, and the methods that need it return early once it is gone.
 */
package com.calvalio.droid.shared.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.NearbyScreen;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.model.cpp.AnalyticsSource;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.screen.BaseFragment;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.IconRepository;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyPlacemarkLayer extends ClusterMapLayer<MapLayerPlacemark> implements IconRepository.OnBatchLoadedListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {
    private boolean showAllLabels = false;
    /**
     * Static, so all instances share it; keyed by the Bitmap object, so a bitmap that is returned
     * again reuses one descriptor. Nothing in this class removes entries.
     */
    private static Map<Bitmap, BitmapDescriptor> descriptorCache = new HashMap<>();
    protected TransitLocationViewModel locationViewModel;
    /**
     * Static lookup of MapLayer by system id, shared by all instances. A null result from
     * MapBusinessService is stored too, so it is not fetched again until the next
     * updatePlacemarks.
     */
    private static SparseArray<MapLayer> layerCache = new SparseArray<>();

    public NearbyPlacemarkLayer(Context context, GoogleMap map, TransitLocationViewModel locationViewModel) {
        super(context, map, false);

        this.locationViewModel = locationViewModel;
    }

    private String subtitleWithUpdateTime(MapLayerPlacemark placemark, Context context, boolean showAllLabels) {
        String subtitle = placemark.getAnnotationInfo().getSubtitle();

        // The "updated at" suffix is added when the placemark is cached or when not all labels are
        // shown, and only if it has a positive update time. For example, a cached placemark gets
        // the suffix even while showAllLabels is true.
        if ((placemark.isCached() || !showAllLabels) && placemark.getLastUpdate() > 0) {
            subtitle += " (" + context.getString(R.string.updated_at_time, DateFormat.getTimeFormat(context).format(placemark.getLastUpdate()).toString()) + ")";
        }
        return subtitle;
    }

    private void onStopActionClicked(Marker actionContext, DialogInterface dialogInterface, int which) {
        // The destination is built from the tapped marker's title and position; which is the id of
        // the menu item chosen in the bottom sheet.
        Placemark toHere = new Placemark(actionContext.getTitle(), actionContext.getPosition().latitude, actionContext.getPosition().longitude);
        switch (which) {
            case R.id.connecting_lines:
                // The tag cast holds because this menu is opened only for markers tagged with a
                // Stop.
                TransitApp.getComponent().screenNavigator().showConnectingLinesForStop((Stop) actionContext.getTag());
                break;
            case R.id.directions_to_here:
                // The trip search starts from the current value of the location view model's
                // placemark flow and ends at the tapped stop.
                TransitApp.getComponent().screenNavigator().showSearchFromAnalytics(null, AnalyticsSource.Source.NEARBY_MAP, AnalyticsSource.TripPlanner.MAP_ACTION, locationViewModel.getCurrentPlacemarkFlow().getValue(), toHere, null);
                break;
        }
    }

    /**
     * Shows the layer_stop_actions menu titled with the stop name and forwards the chosen item id,
     * together with the marker, to onStopActionClicked.
     */
    private void showStopActionMenu(TransitActivity transitActivity, Marker actionContext) {
        BottomSheet.Builder builder = new BottomSheet.Builder(transitActivity);
        builder.sheet(R.menu.layer_stop_actions);
        builder.title(actionContext.getTitle());
        builder.listener((dialog, which) -> onStopActionClicked(actionContext, dialog, which));
        builder.show();
    }

    private void refreshBitmaps() {
        Context context = contextRef.get();
        if (context == null) return;

        // Only markers tagged with a MapLayerPlacemark are redrawn; stop markers keep their icons.
        for (int i = 0; i < markers.size(); i++) {
            Marker item = markers.valueAt(i);
            if (item.getTag() instanceof MapLayerPlacemark) {
                Bitmap icon = MapMarkerRenderer.getPlacemarkBitmap((MapLayerPlacemark) item.getTag(), context, false, null);
                if (!descriptorCache.containsKey(icon))
                    descriptorCache.put(icon, BitmapDescriptorFactory.fromBitmap(icon));
                item.setIcon(descriptorCache.get(icon));
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker item) {
        Context context = contextRef.get();
        if (context == null || item.getTag() == null) return;

        // A TransitActivity is needed both for the layer overlay lookup and for the stop menu, so
        // any other context ignores the tap.
        if (!(context instanceof TransitActivity))
            return;

        if (item.getTag() instanceof MapLayerPlacemark) {
            MapLayerPlacemark placemark = (MapLayerPlacemark) item.getTag();

            MapLayer mapLayer = getMapLayer(placemark);

            if (mapLayer != null) {
                MapLayerActionProvider layerOverlay = MapBusinessService.getLayerOverlay(mapLayer, (TransitActivity) context);

                // The action runs only when the overlay reports it as visible for this placemark,
                // and the overlay gets the current context before performing it.
                if (layerOverlay.isVisible(mapLayer, placemark)) {
                    layerOverlay.setContext(context);
                    layerOverlay.performAction((Activity) context, mapLayer, placemark, item, R.string.stats_nearby_map);
                }
            }
        } else if (item.getTag() instanceof Stop) {
            showStopActionMenu((TransitActivity) context, item);
        }
    }

    @Override
    public void onBitmapsLoaded(boolean success, List<Bitmap> bitmaps) {
        if (success) refreshBitmaps();
    }

    @Override
    public boolean onMarkerClick(Marker item) {
        Context context = contextRef.get();
        if (context == null) return false;

        if (item.isVisible() && item.getTag() != null) {
            if (item.getTag() instanceof MapLayerPlacemark) {
                MapLayerPlacemark placemark = (MapLayerPlacemark) item.getTag();

                MapLayer mapLayer = getMapLayer(placemark);

                if (mapLayer != null) {
                    if (context instanceof TransitActivity) {
                        // Marks the placemark as actionable only when the layer overlay would show
                        // an action for it, before it is handed to the screen.
                        placemark.setActionable(MapBusinessService.getLayerOverlay(mapLayer, (TransitActivity) context).isVisible(mapLayer, placemark));

                        BaseFragment baseFragment = ((TransitActivity) context).getCurrentFragment();
                        if (baseFragment instanceof NearbyScreen) {
                            NearbyScreen nearbyFragment = (NearbyScreen) baseFragment;
                            nearbyFragment.showPlacemarkOnMap(mapLayer, placemark, R.string.stats_nearby_map);

                            // If showing the placemark on the screen left the marker hidden, it is
                            // removed from the map and from markers, which are keyed by the
                            // placemark's hashCode.
                            if (!item.isVisible()) {
                                markers.remove(placemark.hashCode());
                                item.remove();
                            }
                        }
                    }

                    // Stats and analytics are recorded for every placemark tap that resolves to a
                    // layer, even when the context is not a TransitActivity.
                    StatsManager.obtain(context).recordSharingHit(placemark, mapLayer);

                    AnalyticUtility analyticUtility = AnalyticUtility.getInstance(context);
                    analyticUtility.setPreferenceFlag("tapped-nearby-pin");
                    analyticUtility.trackMapLayer(R.string.stats_nearby_map, R.string.stats_service_tap_nearby_service, mapLayer);
                }
                return true;
            } else if (item.getTag() instanceof Stop) {
                item.showInfoWindow();
                return true;
            }
        }
        return false;
    }

    /**
     * For example, the first tap on a placemark of system 7 calls
     * MapBusinessService.getMapLayer(7); later taps reuse the cached result until updatePlacemarks
     * clears the cache.
     */
    public MapLayer getMapLayer(MapLayerPlacemark placemark) {
        int systemId = placemark.getSystemIdentifier().getSystemId();
        if (layerCache.indexOfKey(systemId) < 0)
            layerCache.put(systemId, MapBusinessService.getMapLayer(systemId));
        return layerCache.get(systemId);
    }

    @Override
    public MarkerOptions createMarkerOptions(MapLayerPlacemark placemark) {
        Context context = contextRef.get();
        if (context == null) return null;

        // The flag passed to the renderer is true unless the placemark is fresh and all labels are
        // shown, and it is always false for system id 500. This layer is passed as the listener
        // for icons that load later.
        Bitmap icon = MapMarkerRenderer.getPlacemarkBitmap(placemark, context, !(!placemark.isCached() && showAllLabels) && placemark.getSystemIdentifier().getSystemId() != 500, this);

        if (icon == null) return null;
        if (!descriptorCache.containsKey(icon))
            descriptorCache.put(icon, BitmapDescriptorFactory.fromBitmap(icon));
        BitmapDescriptor markerIcon = descriptorCache.get(icon);

        MarkerOptions markerOptions = new MarkerOptions();
        float scale = placemark.getAnnotationInfo().getPinScale();
        // The anchor starts at the icon centre and shifts by the dp centre offsets; only the Y
        // offset is multiplied by the pin scale. For example, with a 40x60 px icon, X offset 0, Y
        // offset 10 dp at density 2 and scale 1.5, offsetY is 30 - 30 = 0, giving anchor (0.5, 0).
        float defaultOffsetX = icon.getWidth() / 2f;
        float defaultOffsetY = icon.getHeight() / 2f;
        float offsetX = defaultOffsetX - DimensionUtils.dpToPixels(placemark.getAnnotationInfo().getCenterOffsetX(), context);
        float offsetY = defaultOffsetY - DimensionUtils.dpToPixels(placemark.getAnnotationInfo().getCenterOffsetY(), context) * scale;

        markerOptions.title(placemark.getAnnotationInfo().getTitle());
        markerOptions.position(placemark.getPosition());
        markerOptions.snippet(subtitleWithUpdateTime(placemark, context, showAllLabels));
        markerOptions.icon(markerIcon);
        markerOptions.anchor(offsetX / icon.getWidth(), offsetY / icon.getHeight());
        // Markers of system id 500 get z-index 500 so they draw above the others at 0.
        markerOptions.zIndex(placemark.getSystemIdentifier().getSystemId() == 500 ? 500 : 0);

        return markerOptions;
    }

    /**
     * Read only in createMarkerOptions, so the change affects markers created afterwards.
     */
    public void setShowAllLabels(boolean showAllLabels) {
        this.showAllLabels = showAllLabels;
    }

    /**
     * Items are replaced first and then the layer cache is cleared, so the next taps fetch the
     * layers again; the cache is static, so the clear applies to every instance.
     */
    public synchronized void updatePlacemarks(MapLayerPlacemark[] placemarks) {
        super.setItems(placemarks);
        layerCache.clear();
    }
}
