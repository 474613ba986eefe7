/*
 * Builds one object graph and fills the fields of screens, view models, sheets and helpers from
 * it. A caller gets a Builder from builder(), sets the TransitAppModule, and calls build(); the
 * constructor then wraps each shared service factory in a memoizing provider. Each public inject
 * overload forwards to a private method, which pushes values into the target through static setter
 * helpers. Objects injected from the same component share the memoized instances: the navigator,
 * map controller, connectivity manager, IntSubject, calendar manager, placemark live data,
 * account, profile, rideshare and ETA services. The prediction service, nearby route source, map
 * business service, nearby route business service and banner listener are fetched again on every
 * call.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.banner.service.BannerBusinessService;
import com.calvalio.droid.go.RidingModeScreen;
import com.calvalio.droid.go.RidingModeScreenMapHelper;
import com.calvalio.droid.go.dialog.GoStatsBottomSheet;
import com.calvalio.droid.go.dialog.GoStatsBottomSheetHelper;
import com.calvalio.droid.nearby.ConnectingLinesScreen;
import com.calvalio.droid.nearby.NearbyScreen;
import com.calvalio.droid.nearby.NearbyScreenInjector;
import com.calvalio.droid.nearby.RideshareCancelDialog;
import com.calvalio.droid.nearby.RideshareCancelDialogInjector;
import com.calvalio.droid.nearby.adapter.RouteRecyclerAdapter;
import com.calvalio.droid.nearby.adapter.cell.DirectionRideshareBinder;
import com.calvalio.droid.nearby.adapter.cell.DirectionRideshareHolder;
import com.calvalio.droid.nearby.adapter.cell.RoyalePaywallBinder;
import com.calvalio.droid.nearby.adapter.cell.RoyalePaywallCellHolder;
import com.calvalio.droid.nearby.service.InstantETABusinessService;
import com.calvalio.droid.nearby.service.PredictionBusinessService;
import com.calvalio.droid.nearby.service.RideshareBusinessService;
import com.calvalio.droid.profile.ProfileRouteDetailFragment;
import com.calvalio.droid.profile.ProfileScreen;
import com.calvalio.droid.profile.ProfileScreenConnectivityBinder;
import com.calvalio.droid.profile.ProfileScreenConnectivityInjector;
import com.calvalio.droid.profile.service.ProfileBusinessService;
import com.calvalio.droid.profile.viewmodel.ProfileViewModel;
import com.calvalio.droid.request_ride.RequestRideScreen;
import com.calvalio.droid.request_ride.RequestRideScreenFieldInjector;
import com.calvalio.droid.routedetails.RouteDetailsConnectivityInjector;
import com.calvalio.droid.routedetails.RouteDetailsScreen;
import com.calvalio.droid.routedetails.VehicleBottomSheet;
import com.calvalio.droid.routedetails.VehicleSheetListenerInjector;
import com.calvalio.droid.royale.UpsellScreen;
import com.calvalio.droid.search.SearchCalendarInjector;
import com.calvalio.droid.search.SearchScreen;
import com.calvalio.droid.searchResults.SearchResultsFragment;
import com.calvalio.droid.searchResults.SearchResultsServiceInjector;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.activity.TransitActivityFieldSetter;
import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.core.viewmodel.MapLayerViewModel;
import com.calvalio.droid.shared.core.viewmodel.MapLayerViewModelInjector;
import com.calvalio.droid.shared.data.PlacemarkActionSheetViewModel;
import com.calvalio.droid.shared.data.PlacemarkBinder;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.data.js_package.JsPackageService;
import com.calvalio.droid.shared.layer.MapLayerActionHandler;
import com.calvalio.droid.shared.layer.MapLayerActionHandlerBinder;
import com.calvalio.droid.shared.livedata.DestinationPlacemarkLiveData;
import com.calvalio.droid.shared.screen.BaseFragment;
import com.calvalio.droid.shared.screen.BaseMapScreen;
import com.calvalio.droid.shared.screen.FragmentCoreBinder;
import com.calvalio.droid.shared.screen.MapScreenBinder;
import com.calvalio.droid.shared.service.GeocodeTask;
import com.calvalio.droid.shared.service.RidingModeService;
import com.calvalio.droid.shared.service.RidingModeServiceInjector;
import com.calvalio.droid.shared.service.UserAccountBusinessService;
import com.calvalio.droid.shared.ui.FloatingSearchBar;
import com.calvalio.droid.shared.ui.FloatingSearchBarBinder;
import com.calvalio.droid.shared.ui.TransitBanner;
import com.calvalio.droid.shared.ui.TransitBannerBinder;
import com.calvalio.droid.shared.util.CalendarEventsManager;
import com.calvalio.droid.shared.util.TransitConnectivityManager;
import com.calvalio.droid.widget.eta_widget.view_model.EtaWidgetServiceViewModel;
import com.calvalio.droid.widget.eta_widget.view_model.EtaWidgetViewModelBinder;

import nearby.rideshare.IntSubject;
import nearby.rideshare.NearbyRouteInjector;
import nearby.rideshare.NearbyRoutePresenter;
import nearby.rideshare.RideshareInjector;
import nearby.rideshare.RideshareRepository;
import nearby.rideshare.RideshareSource;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import height.HeightListener;
import height.HeightListenerInjector;
import javax.inject.Provider;
import mapcontrol.MapControllerImpl;
import mapcontrol.MapControllerImplInjector;
import nearby.widget.viewmodel.NearbyWidgetViewModel;
import nearbywidget.NearbyWidgetViewModelInjector;
import app.profile.ProfileModelSetters;
import app.ride.RideViewModel;
import app.ride.RideViewModelWiring;
import app.rideshare.RideshareAuth;
import app.rideshare.RideshareAuthAccessor;
import app.route.MapControllerBinder;
import app.route.RouteDetailsViewModel;
import app.settings.SettingsViewModel;
import settings.SettingsViewModelInjector;
import tileoverlay.TileOverlayViewModel;
import tileoverlay.TileOverlayViewModelInjector;

/**
 * Callers reach this class only through the TransitInjector interface, because build() returns
 * that type and the constructor is private.
 */
public final class TransitComponentImpl implements TransitInjector {
    /**
     * Read only by bannerListener() and initializeProviders(); no provider kept in a field depends
     * on it.
     */
    private final AppModule appModule;

    /**
     * Passed straight to the unscoped factory calls each time an object is injected, in addition
     * to feeding the memoized providers at construction.
     */
    private final TransitAppModule component;

    /**
     * One ScreenNavigator that is handed out under several roles: fragment core, banner model,
     * sheet listener, stats listener, paywall binder, rideshare tracker and layer navigator.
     */
    private Provider<ScreenNavigator> coreProvider;

    private Provider<MapController> mapControllerProvider;

    private Provider<TransitConnectivityManager> connectivityProvider;

    /**
     * The same IntSubject instance goes to HeightListener as its subject and to both nearby
     * screens as their data repository, so changes seen by one are seen by the others.
     */
    private Provider<IntSubject> settingsProvider;

    private Provider<CalendarEventsManager> calendarEventsProvider;

    /**
     * Holds the modules until build(); only the TransitAppModule has a setter.
     */
    public static final class Builder {
        private TransitAppModule module;

        private AppModule appModule;

        private Builder() {
        }

        /**
         * checkBuilderRequirement throws IllegalStateException when module() was never called. A
         * missing AppModule is not an error, because a default one is created.
         */
        public TransitInjector build(){
            Preconditions.checkBuilderRequirement(module, TransitAppModule.class);
            if(appModule == null){
                appModule = new AppModule();
            }
            return new TransitComponentImpl(module, appModule);
        }

        /**
         * A null argument throws NullPointerException here, at the caller's line, rather than
         * later inside build().
         */
        public Builder module(TransitAppModule module){
            this.module=Preconditions.checkNotNull(module);
            return this;
        }

    }

    /**
     * The rideshare service set here is the memoized RideshareSource, the same object that
     * request-ride screens, cancel dialogs, auth and ride view models receive.
     */
    private TransitActivity injectTransitActivity(TransitActivity instance) {
        TransitActivityFieldSetter.setScreenController(instance, coreProvider.get());
        TransitActivityFieldSetter.setMapController(instance, mapControllerProvider.get());
        TransitActivityFieldSetter.setRideshareService(instance, profileDataProvider.get());
        TransitActivityFieldSetter.setConnectivityManager(instance, connectivityProvider.get());
        return instance;
    }

    private TransitBanner injectTransitBanner(TransitBanner instance) {
        TransitBannerBinder.bindBannerModel(instance, coreProvider.get());
        return instance;
    }

    private UpsellScreen injectUpsellScreen(UpsellScreen instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        return instance;
    }

    private VehicleBottomSheet injectVehicleBottomSheet(VehicleBottomSheet instance) {
        VehicleSheetListenerInjector.injectSheetListener(instance, coreProvider.get());
        return instance;
    }

    @Override
    public void inject(TransitLib instance) {
    }

    /**
     * Typical use is builder().module(appModuleInstance).build(), then inject(...) on each object
     * that needs fields.
     */
    public static TransitComponentImpl.Builder builder(){
        return new TransitComponentImpl.Builder();
    }

    private Provider<UserAccountBusinessService> userAccountProvider;

    @Override
    public ScreenNavigator screenNavigator() {
        // This returns the same instance that every injected fragment received as its core,
        // because the provider memoizes after the first get().
        return coreProvider.get();
    }

    @Override
    public void inject(BaseMapScreen instance) {
        injectBaseMapScreen(instance);
    }

    private Provider<DestinationPlacemarkLiveData> destinationPlacemarkProvider;

    /**
     * Not cached: each caller (ETA widget, floating search bar, search results) gets whatever the
     * factory returns. Only the CalendarEventsManager argument is shared.
     */
    private PredictionBusinessService predictionService() {
        return PredictionBusinessServiceFactory.proxyProvidePredictionBusinessService(component, calendarEventsProvider.get());
    }

    /**
     * Nothing is built here. DoubleCheck defers each factory until the first get() and then
     * returns the cached object, with double-checked locking so concurrent first calls still
     * produce one instance. For example, the first inject(NearbyScreen) creates the navigator, and
     * a later inject(SearchScreen) reuses it. Each factory receives only the module, so the order
     * of these lines carries no dependency between providers.
     */
    private void initializeProviders(final TransitAppModule module, AppModule appModule) {
        this.coreProvider = DoubleCheck.provider(SharedCoreHelperFactory.create(module));
        this.mapControllerProvider = DoubleCheck.provider(MapControllerFactory.create(module));
        this.connectivityProvider = DoubleCheck.provider(TransitConnectivityManagerFactory.create(module));
        this.settingsProvider = DoubleCheck.provider(IntSubjectFactory.create(module));
        this.calendarEventsProvider = DoubleCheck.provider(CalendarEventsManagerFactory.create(module));
        this.destinationPlacemarkProvider = DoubleCheck.provider(DestinationPlacemarkLiveDataFactory.create(module));
        this.userAccountProvider = DoubleCheck.provider(UserAccountBusinessServiceFactory.create(module));
        this.profileBusinessProvider = DoubleCheck.provider(ProfileBusinessServiceFactory.create(module));
        // Typed as RideshareSource but created by RideshareSourceFactory. This one instance serves as
        // rideshare source, payment method loader, presenter, service and rideshare repository
        // across the injected types.
        this.profileDataProvider = DoubleCheck.provider(RideshareSourceFactory.create(module));
        this.rideshareBusinessProvider = DoubleCheck.provider(RideshareBusinessServiceFactory.create(module));
        this.instantEtaProvider = DoubleCheck.provider(InstantETABusinessServiceFactory.create(module));
        // The util provider is created but not stored
        DoubleCheck.provider(UtilFactory.create(appModule));
    }

    private Provider<ProfileBusinessService> profileBusinessProvider;

    private Provider<RideshareSource> profileDataProvider;

    private Provider<RideshareBusinessService> rideshareBusinessProvider;

    /**
     * BaseFragment gets only the navigator. Subclass overloads repeat this call and add their own
     * fields.
     */
    private BaseFragment injectBaseFragment(BaseFragment instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        return instance;
    }

    @Override
    public void inject(BaseFragment instance) {
        injectBaseFragment(instance);
    }

    @Override
    public BannerBusinessService.BannerListener bannerListener() {
        // Not memoized, so each call yields a new DefaultBannerListener built by AppModule.
        return BannerServiceFactory.provideBannerService(appModule);
    }

    /**
     * injectNearbyScreen, injectConnectingLinesScreen, injectRequestRideScreen,
     * injectRidingModeScreen and injectRouteDetailsScreen repeat these same two steps before their
     * own fields.
     */
    private BaseMapScreen injectBaseMapScreen(BaseMapScreen instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        MapScreenBinder.setController(instance, mapControllerProvider.get());
        return instance;
    }

    private Provider<InstantETABusinessService> instantEtaProvider;

    /**
     * Receives the memoized IntSubject shared with the nearby screens.
     */
    private HeightListener injectMapOverlay(HeightListener instance) {
        HeightListenerInjector.setSubject(instance, settingsProvider.get());
        return instance;
    }

    @Override
    public void inject(HeightListener instance) {
        injectMapOverlay(instance);
    }

    /**
     * Sets the same eight fields as injectNearbyScreen. The nearby route source is requested from
     * the factory anew for this instance, while the other seven values are shared.
     */
    private ConnectingLinesScreen injectConnectingLinesScreen(ConnectingLinesScreen instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        MapScreenBinder.setController(instance, mapControllerProvider.get());
        NearbyScreenInjector.setNearbyProvider(instance, NearbyRouteSourceFactory.proxyProvideNearbyRouteSource(component));
        NearbyScreenInjector.setConnectivityManager(instance, connectivityProvider.get());
        NearbyScreenInjector.setDataRepository(instance, settingsProvider.get());
        NearbyScreenInjector.setCalendarEventsManager(instance, calendarEventsProvider.get());
        NearbyScreenInjector.setDestinationPlacemarkLiveData(instance, destinationPlacemarkProvider.get());
        NearbyScreenInjector.setUserAccountService(instance, userAccountProvider.get());
        return instance;
    }

    @Override
    public void inject(ConnectingLinesScreen instance) {
        injectConnectingLinesScreen(instance);
    }

    /**
     * Gets the shared MapController, the same one that base map screens and route details view
     * models hold.
     */
    private TileOverlayViewModel injectDataHolder(TileOverlayViewModel instance) {
        TileOverlayViewModelInjector.injectMapController(instance, mapControllerProvider.get());
        return instance;
    }

    /**
     * The map business service is not memoized; each handler gets the factory's result for the
     * component.
     */
    private MapLayerActionHandler injectLayerItem(MapLayerActionHandler instance) {
        MapLayerActionHandlerBinder.setNavigator(instance, coreProvider.get());
        MapLayerActionHandlerBinder.setMapService(instance, MapBusinessServiceFactory.proxyProvideMapBusinessService(component));
        return instance;
    }

    @Override
    public void inject(DirectionRideshareHolder instance) {
        injectDirectionRideshareHolder(instance);
    }

    /**
     * The holder is bound to the shared RideshareSource, not to the separately memoized
     * RideshareBusinessService.
     */
    private DirectionRideshareHolder injectDirectionRideshareHolder(DirectionRideshareHolder instance) {
        DirectionRideshareBinder.bind(instance, profileDataProvider.get());
        return instance;
    }

    @Override
    public void inject(RouteRecyclerAdapter instance) {

    }

    @Override
    public void inject(GeocodeTask instance) {

    }

    /**
     * The prediction service comes from predictionService(), so each widget view model gets its
     * own factory call, while the account service is shared.
     */
    private EtaWidgetServiceViewModel injectEtaWidgetViewModel(EtaWidgetServiceViewModel instance) {
        EtaWidgetViewModelBinder.setPredictionService(instance, predictionService());
        EtaWidgetViewModelBinder.setUserAccountService(instance, userAccountProvider.get());
        return instance;
    }

    /**
     * Combines an unshared prediction service with the shared instant ETA service and navigator.
     */
    private FloatingSearchBar injectFloatingSearchBar(FloatingSearchBar instance) {
        FloatingSearchBarBinder.setPredictionService(instance, predictionService());
        FloatingSearchBarBinder.setInstantEtaService(instance, instantEtaProvider.get());
        FloatingSearchBarBinder.setNavigator(instance, coreProvider.get());
        return instance;
    }

    /**
     * The shared navigator is set as the sheet's stats listener.
     */
    private GoStatsBottomSheet injectGoStatsBottomSheet(GoStatsBottomSheet instance) {
        GoStatsBottomSheetHelper.setStatsListener(instance, coreProvider.get());
        return instance;
    }

    /**
     * Uses the same binder and the same two values as injectLayerItem.
     */
    private JsPackageService injectJsPackageService(JsPackageService instance) {
        MapLayerActionHandlerBinder.setNavigator(instance, coreProvider.get());
        MapLayerActionHandlerBinder.setMapService(instance, MapBusinessServiceFactory.proxyProvideMapBusinessService(component));
        return instance;
    }

    /**
     * Only the map business service is set here; the memoized MapController that other objects
     * receive is a separate provider.
     */
    private MapControllerImpl injectPackageHolder(MapControllerImpl instance) {
        MapControllerImplInjector.setMapService(instance, MapBusinessServiceFactory.proxyProvideMapBusinessService(component));
        return instance;
    }

    /**
     * Both values are shared with the map screens.
     */
    private MapLayerViewModel injectMapLayerViewModel(MapLayerViewModel instance) {
        MapLayerViewModelInjector.injectMapController(instance, mapControllerProvider.get());
        MapLayerViewModelInjector.injectConnectivityManager(instance, connectivityProvider.get());
        return instance;
    }

    /**
     * The nearby route business service is fetched from the factory on every call.
     */
    private NearbyRoutePresenter injectSettingsHolder(NearbyRoutePresenter instance) {
        NearbyRouteInjector.injectService(instance, NearbyRouteBusinessServiceFactory.proxyProvideNearbyRouteBusinessService(component));
        return instance;
    }

    /**
     * The core and map controller steps match injectBaseMapScreen. Six nearby fields follow; only
     * the route source is requested anew.
     */
    private NearbyScreen injectNearbyScreen(NearbyScreen instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        MapScreenBinder.setController(instance, mapControllerProvider.get());
        NearbyScreenInjector.setNearbyProvider(instance, NearbyRouteSourceFactory.proxyProvideNearbyRouteSource(component));
        NearbyScreenInjector.setConnectivityManager(instance, connectivityProvider.get());
        NearbyScreenInjector.setDataRepository(instance, settingsProvider.get());
        NearbyScreenInjector.setCalendarEventsManager(instance, calendarEventsProvider.get());
        NearbyScreenInjector.setDestinationPlacemarkLiveData(instance, destinationPlacemarkProvider.get());
        NearbyScreenInjector.setUserAccountService(instance, userAccountProvider.get());
        return instance;
    }

    @Override
    public void inject(FloatingSearchBar instance) {
        injectFloatingSearchBar(instance);
    }

    @Override
    public void inject(ProfileScreen instance) {
        injectProfileScreen(instance);
    }

    /**
     * The service comes from the same unscoped NearbyRouteSourceFactory call that the nearby screens use,
     * requested again per view model.
     */
    private NearbyWidgetViewModel injectHolder(NearbyWidgetViewModel instance) {
        NearbyWidgetViewModelInjector.injectService(instance, NearbyRouteSourceFactory.proxyProvideNearbyRouteSource(component));
        return instance;
    }

    /**
     * The action sheet view model receives the shared MapController.
     */
    private PlacemarkActionSheetViewModel injectPlacemarkActionSheetViewModel(PlacemarkActionSheetViewModel instance) {
        PlacemarkBinder.attachController(instance, mapControllerProvider.get());
        return instance;
    }

    /**
     * Uses ProfileScreenConnectivityBinder, whereas injectProfileScreen uses
     * ProfileScreenConnectivityInjector; both pass the same memoized connectivity manager.
     */
    private ProfileRouteDetailFragment injectProfileHolder(ProfileRouteDetailFragment instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        ProfileScreenConnectivityBinder.setConnectivityManager(instance, connectivityProvider.get());
        return instance;
    }

    private ProfileScreen injectProfileScreen(ProfileScreen instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        ProfileScreenConnectivityInjector.setConnectivityManager(instance, connectivityProvider.get());
        return instance;
    }

    @Override
    public void inject(GoStatsBottomSheet instance) {
        injectGoStatsBottomSheet(instance);
    }

    @Override
    public void inject(RouteDetailsScreen instance) {
        injectRouteDetailsScreen(instance);
    }

    /**
     * Both services are memoized, so every profile view model shares them with other injected
     * objects.
     */
    private ProfileViewModel injectProfileViewModel(ProfileViewModel instance) {
        ProfileModelSetters.setProfileService(instance, profileBusinessProvider.get());
        ProfileModelSetters.setUserAccountService(instance, userAccountProvider.get());
        return instance;
    }

    @Override
    public void inject(EtaWidgetServiceViewModel instance) {
        injectEtaWidgetViewModel(instance);
    }

    @Override
    public void inject(UpsellScreen instance) {
        injectUpsellScreen(instance);
    }

    /**
     * The map controller is set twice, through MapScreenBinder and through
     * RequestRideScreenFieldInjector, and both receive the same instance. The payment method
     * loader is the shared RideshareSource.
     */
    private RequestRideScreen injectRequestRideScreen(RequestRideScreen instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        MapScreenBinder.setController(instance, mapControllerProvider.get());
        RequestRideScreenFieldInjector.setMapController(instance, mapControllerProvider.get());
        RequestRideScreenFieldInjector.setPaymentMethodLoader(instance, profileDataProvider.get());
        return instance;
    }

    @Override
    public void inject(RequestRideScreen instance) {
        injectRequestRideScreen(instance);
    }

    /**
     * The presenter is the shared RideshareSource.
     */
    private RideshareCancelDialog injectRideshareCancelDialog(RideshareCancelDialog instance) {
        RideshareCancelDialogInjector.setPresenter(instance, profileDataProvider.get());
        return instance;
    }

    @Override
    public void inject(RideshareCancelDialog instance) {
        injectRideshareCancelDialog(instance);
    }

    /**
     * Receives RideshareBusinessService, which is a different memoized object from the
     * RideshareSource that RideViewModel uses as its rideshare repository.
     */
    private RideshareRepository injectRideshareRepository(RideshareRepository instance) {
        RideshareInjector.injectService(instance, rideshareBusinessProvider.get());
        return instance;
    }

    /**
     * The auth object's service is the shared RideshareSource.
     */
    private RideshareAuth injectRideshareAuth(RideshareAuth instance) {
        RideshareAuthAccessor.setService(instance, profileDataProvider.get());
        return instance;
    }

    /**
     * As with request-ride screens, the map controller is set through two helpers and both get one
     * instance.
     */
    private RidingModeScreen injectRidingModeScreen(RidingModeScreen instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        MapScreenBinder.setController(instance, mapControllerProvider.get());
        RidingModeScreenMapHelper.setMapController(instance, mapControllerProvider.get());
        return instance;
    }

    @Override
    public void inject(RidingModeScreen instance) {
        injectRidingModeScreen(instance);
    }

    /**
     * Only the connectivity manager is set, shared with the screens.
     */
    private RidingModeService injectRidingModeService(RidingModeService instance) {
        RidingModeServiceInjector.setConnectivityManager(instance, connectivityProvider.get());
        return instance;
    }

    /**
     * The navigator doubles as the rideshare tracker, and the RideshareSource is set as the
     * repository.
     */
    private RideViewModel injectRouteHolder(RideViewModel instance) {
        RideViewModelWiring.setRideshareTracker(instance, coreProvider.get());
        RideViewModelWiring.setRideshareRepository(instance, profileDataProvider.get());
        RideViewModelWiring.setCalendarEventsManager(instance, calendarEventsProvider.get());
        return instance;
    }

    /**
     * Base map fields plus the shared connectivity manager.
     */
    private RouteDetailsScreen injectRouteDetailsScreen(RouteDetailsScreen instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        MapScreenBinder.setController(instance, mapControllerProvider.get());
        RouteDetailsConnectivityInjector.injectConnectivityManager(instance, connectivityProvider.get());
        return instance;
    }

    @Override
    public void inject(RouteDetailsViewModel instance) {
        injectCardHolder(instance);
    }

    /**
     * Only the map controller is set.
     */
    private RouteDetailsViewModel injectCardHolder(RouteDetailsViewModel instance) {
        MapControllerBinder.setMapController(instance, mapControllerProvider.get());
        return instance;
    }

    /**
     * The paywall cell is bound to the shared navigator.
     */
    private RoyalePaywallCellHolder injectRoyalePaywallHolder(RoyalePaywallCellHolder instance) {
        RoyalePaywallBinder.bind(instance, coreProvider.get());
        return instance;
    }

    @Override
    public void inject(ProfileViewModel instance) {
        injectProfileViewModel(instance);
    }

    /**
     * The navigator is shared, but the prediction service comes from a fresh predictionService()
     * call.
     */
    private SearchResultsFragment injectSearchResultsFragment(SearchResultsFragment instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        SearchResultsServiceInjector.injectPredictionService(instance, predictionService());
        return instance;
    }

    @Override
    public void inject(SearchResultsFragment instance) {
        injectSearchResultsFragment(instance);
    }

    /**
     * The calendar manager is the same instance that the nearby screens and ride view models
     * receive.
     */
    private SearchScreen injectSearchScreen(SearchScreen instance) {
        FragmentCoreBinder.setCore(instance, coreProvider.get());
        SearchCalendarInjector.injectCalendarEventsManager(instance, calendarEventsProvider.get());
        return instance;
    }

    @Override
    public void inject(TransitActivity instance) {
        injectTransitActivity(instance);
    }

    /**
     * Receives only the shared account service.
     */
    private SettingsViewModel injectTimerHolder(SettingsViewModel instance) {
        SettingsViewModelInjector.setUserAccountService(instance, userAccountProvider.get());
        return instance;
    }

    @Override
    public void inject(PlacemarkActionSheetViewModel instance) {
        injectPlacemarkActionSheetViewModel(instance);
    }

    @Override
    public void inject(RoyalePaywallCellHolder instance) {
        injectRoyalePaywallHolder(instance);
    }

    @Override
    public void inject(NearbyWidgetViewModel instance) {
        injectHolder(instance);
    }

    @Override
    public void inject(TileOverlayViewModel instance) {
        injectDataHolder(instance);
    }

    @Override
    public void inject(ProfileRouteDetailFragment instance) {
        injectProfileHolder(instance);
    }

    @Override
    public void inject(SettingsViewModel instance) {
        injectTimerHolder(instance);
    }

    @Override
    public void inject(JsPackageService instance) {
        injectJsPackageService(instance);
    }

    @Override
    public void inject(RideshareAuth instance) {
        injectRideshareAuth(instance);
    }

    @Override
    public void inject(RidingModeService instance) {
        injectRidingModeService(instance);
    }

    @Override
    public void inject(RideViewModel instance) {
        injectRouteHolder(instance);
    }

    @Override
    public void inject(NearbyRoutePresenter instance) {
        injectSettingsHolder(instance);
    }

    @Override
    public void inject(NearbyScreen instance) {
        injectNearbyScreen(instance);
    }

    @Override
    public void inject(MapLayerViewModel instance) {
        injectMapLayerViewModel(instance);
    }

    @Override
    public void inject(MapControllerImpl packageHolder) {
        injectPackageHolder(packageHolder);
    }

    @Override
    public void inject(MapLayerActionHandler mapLayerItem) {
        injectLayerItem(mapLayerItem);
    }

    @Override
    public void inject(SearchScreen instance) {
        injectSearchScreen(instance);
    }

    @Override
    public void inject(VehicleBottomSheet vehicleBottomSheet) {
        injectVehicleBottomSheet(vehicleBottomSheet);
    }

    @Override
    public void inject(TransitBanner transitBanner) {
        injectTransitBanner(transitBanner);
    }

    @Override
    public void inject(RideshareRepository instance) {
        injectRideshareRepository(instance);
    }

    /**
     * Fields are assigned before initializeProviders runs, and the only caller is Builder.build(),
     * so every provider exists before any inject method can be called.
     */
    private TransitComponentImpl(TransitAppModule component, AppModule appModule) {
        this.appModule = appModule;
        this.component=component;
        initializeProviders(component, appModule);
    }
}
