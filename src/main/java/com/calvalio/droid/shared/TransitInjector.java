/*
 * Lists every type whose fields the object graph can fill, plus two accessors for objects that
 * callers fetch directly instead of receiving. Builder.build() returns this interface, so
 * application code calls these methods without touching the implementing class. Each inject
 * overload takes an already constructed object and sets its dependencies in place. Objects
 * injected from one component share its memoized services.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.banner.service.BannerBusinessService;
import com.calvalio.droid.go.RidingModeScreen;
import com.calvalio.droid.go.dialog.GoStatsBottomSheet;
import com.calvalio.droid.nearby.ConnectingLinesScreen;
import com.calvalio.droid.nearby.NearbyScreen;
import com.calvalio.droid.nearby.RideshareCancelDialog;
import com.calvalio.droid.nearby.adapter.RouteRecyclerAdapter;
import com.calvalio.droid.nearby.adapter.cell.DirectionRideshareHolder;
import com.calvalio.droid.nearby.adapter.cell.RoyalePaywallCellHolder;
import com.calvalio.droid.profile.ProfileRouteDetailFragment;
import com.calvalio.droid.profile.ProfileScreen;
import com.calvalio.droid.profile.viewmodel.ProfileViewModel;
import com.calvalio.droid.request_ride.RequestRideScreen;
import com.calvalio.droid.routedetails.RouteDetailsScreen;
import com.calvalio.droid.routedetails.VehicleBottomSheet;
import com.calvalio.droid.royale.UpsellScreen;
import com.calvalio.droid.search.SearchScreen;
import com.calvalio.droid.searchResults.SearchResultsFragment;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.core.viewmodel.MapLayerViewModel;
import com.calvalio.droid.shared.data.PlacemarkActionSheetViewModel;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.data.js_package.JsPackageService;
import com.calvalio.droid.shared.layer.MapLayerActionHandler;
import com.calvalio.droid.shared.screen.BaseFragment;
import com.calvalio.droid.shared.screen.BaseMapScreen;
import com.calvalio.droid.shared.service.GeocodeTask;
import com.calvalio.droid.shared.service.RidingModeService;
import com.calvalio.droid.shared.ui.FloatingSearchBar;
import com.calvalio.droid.shared.ui.TransitBanner;
import com.calvalio.droid.widget.eta_widget.view_model.EtaWidgetServiceViewModel;

import nearby.rideshare.NearbyRoutePresenter;
import nearby.rideshare.RideshareRepository;
import height.HeightListener;
import mapcontrol.MapControllerImpl;
import nearby.widget.viewmodel.NearbyWidgetViewModel;
import app.ride.RideViewModel;
import app.rideshare.RideshareAuth;
import app.route.RouteDetailsViewModel;
import app.settings.SettingsViewModel;
import tileoverlay.TileOverlayViewModel;

/**
 * Each overload returns nothing; the argument is changed in place, and it must exist before
 * injection.
 */
public interface TransitInjector {

    /**
     * The activity receives the navigator, the map controller, the rideshare source and the
     * connectivity manager.
     */
    void inject(TransitActivity instance);

    void inject(RouteRecyclerAdapter instance);


    /**
     * Not cached by the implementation, so each call returns a new listener.
     */
    BannerBusinessService.BannerListener bannerListener();
    void inject(RidingModeService instance);
    void inject(TransitLib instance);
    void inject(GeocodeTask instance);

    /**
     * View models and helpers in this group get service dependencies only; none receives the
     * navigator except RideViewModel.
     */
    void inject(NearbyRoutePresenter instance);
    void inject(EtaWidgetServiceViewModel instance);
    void inject(NearbyWidgetViewModel instance);
    void inject(TileOverlayViewModel instance);
    void inject(ProfileViewModel profile);
    void inject(RideViewModel instance);
    void inject(SettingsViewModel instance);
    void inject(MapLayerViewModel instance);
    void inject(RideshareAuth instance);
    void inject(RideshareRepository instance);
    void inject(PlacemarkActionSheetViewModel viewModel);
    void inject(RouteDetailsViewModel viewModel);

    /**
     * Overloads resolve by the compile-time type of the argument. An object passed through a
     * variable typed as one of these base types receives only that overload's fields, even when a
     * more specific overload exists.
     */
    void inject(BaseFragment instance);
    void inject(BaseMapScreen instance);
    void inject(SearchScreen instance);
    void inject(ConnectingLinesScreen instance);
    void inject(NearbyScreen instance);
    void inject(RouteDetailsScreen instance);
    void inject(ProfileScreen instance);
    void inject(ProfileRouteDetailFragment instance);

    /**
     * These two targets share the rideshare source and navigator respectively with the screens
     * above.
     */
    void inject(RequestRideScreen instance);
    void inject(RoyalePaywallCellHolder instance);
    void inject(DirectionRideshareHolder instance);

    void inject(MapControllerImpl instance);
    void inject(MapLayerActionHandler instance);

    void inject(HeightListener instance);
    void inject(VehicleBottomSheet instance);
    void inject(GoStatsBottomSheet sheet);
    void inject(UpsellScreen instance);
    void inject(RidingModeScreen instance);
    void inject(RideshareCancelDialog instance);
    void inject(SearchResultsFragment instance);
    void inject(FloatingSearchBar instance);
    void inject(TransitBanner instance);
    void inject(JsPackageService instance);
    
    /**
     * Returns the same navigator instance that injected fragments hold as their core.
     */
    ScreenNavigator screenNavigator();
}
