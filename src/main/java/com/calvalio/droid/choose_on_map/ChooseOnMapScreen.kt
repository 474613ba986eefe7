/*
 * A map fragment where the user picks a location by panning the map under a fixed pin. create
 * stores a native context reference in the arguments, and setUpViews passes it to the view model.
 * The view model's model stream then sets the pin image, the floating bar and the camera, and its
 * navigation events either clear the screen or open the favorite editor. Each time the camera
 * settles, its target is reverse geocoded, stored as selectedPlacemark and shown in the bar.
 * Tapping the bar sends the stored placemark back to the view model.
 */
package com.calvalio.droid.choose_on_map

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.google.android.gms.maps.model.LatLng
import com.calvalio.CAL.R
import com.calvalio.droid.favorite.FavoriteEditorBottomSheet
import com.calvalio.droid.shared.core.viewmodel.MapLayerViewModel
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.choose_on_map.ChooseOnMapModel
import com.calvalio.droid.shared.model.cpp.choose_on_map.ChooseOnMapPin
import com.calvalio.droid.shared.screen.BasicViewModuleBaseMapScreen
import com.calvalio.droid.shared.service.GeocodeCallback
import com.calvalio.droid.shared.service.ReverseGeocodeTask
import com.calvalio.droid.shared.util.CameraUtils
import com.calvalio.droid.shared.util.MapMarkerRenderer
import app.ui.binding.ChooseOnMapBinding
import extensions.setOnSafeClickListener
import com.google.android.gms.maps.GoogleMap
import choosemap.ChooseOnMapViewModel

class ChooseOnMapScreen : BasicViewModuleBaseMapScreen<ChooseOnMapViewModel>(
    R.layout.choose_on_map_screen, 0, ChooseOnMapViewModel::class.java
) {
    companion object {
        private const val ARG_CONTEXT = "com.calvalio.droid.choose_on_map.context"

        @JvmStatic
        fun create(contextRef: Long): ChooseOnMapScreen {
            val bundle = Bundle().apply {
                putLong(ARG_CONTEXT, contextRef)
            }
            return ChooseOnMapScreen().apply {
                arguments = bundle
            }
        }
    }

    private lateinit var binding: ChooseOnMapBinding
    /**
     * Stays null until a model or a geocode result arrives, so taps on the bar before then do
     * nothing.
     */
    private var selectedPlacemark: Placemark? = null
    private var mapLayerViewModel: MapLayerViewModel? = null
    /**
     * Kept so that onMapReady can center the camera when the model arrives before the map.
     */
    private var model: ChooseOnMapModel? = null

    override fun setUpViews() {
        val args = arguments
        // Without this argument, no action is requested from the view model.
        if (args != null && args.containsKey(ARG_CONTEXT)) {
            viewModel.performActionAsync(args.getLong(ARG_CONTEXT))
        }
    }

    override fun onViewModelLoaded() {
        disposables.add(
            viewModel.observeChooseOnMapModel()
                .subscribe { model: ChooseOnMapModel ->
                    applyModel(model)
                })
        disposables.add(
            viewModel.observeNavigationEvents()
                .subscribe { event: NavigationEvent ->
                    handleNavigationEvent(
                        event
                    )
                })
    }

    private fun handleNavigationEvent(event: NavigationEvent) {
        // Any type other than these two throws, so a new native event type crashes the screen
        // until a branch is added for it.
        when (event.type) {
            "Dismiss" -> core.showEmptyScreen()
            "ShowAddToFavoriteDialog" -> {
                val dialog =
                    FavoriteEditorBottomSheet.createWithContext(event.timestamp)
                dialog.show(childFragmentManager, "editorBottomSheet")
            }

            else -> throw RuntimeException("Unknown navigation event " + event.type)
        }
    }

    override fun onStart() {
        super.onStart()
        initMapIfReady()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // binding is assigned before super.onViewCreated so that it is already set if the base
        // class calls back into this screen during that call.
        val b = ChooseOnMapBinding.bind(view)
        binding = b
        super.onViewCreated(view, savedInstanceState)
        binding.floatingBar.setOnSafeClickListener {
            val selected = selectedPlacemark
            if (selected != null) {
                viewModel.selectPlacemark(
                    selected
                )
            }
        }
        binding.currentLocationButton.scaleType = ImageView.ScaleType.CENTER
        setupLocationButton(binding.currentLocationButton)
    }

    override fun onMapReady(map: GoogleMap) {
        super.onMapReady(map)
        val m = model
        if (m != null) {
            // This covers the case where the model arrived first. If the model arrives later,
            // applyModel moves the camera instead.
            moveCamera(m.placemark.latitude, m.placemark.longitude, CameraUtils.defaultZoom, false)
        }
        val layers = mapLayerViewModel
        // The layer view model is created on the first map. On later map readiness the existing
        // one is registered with the lifecycle again.
        if (layers == null) {
            mapLayerViewModel = createMapLayerViewModel(
                map, MapLayerViewModel.PICKUP_CONFIRMATION_MASK, true
            )
        } else {
            lifecycle.addObserver(layers)
        }
    }

    override fun onCameraIdle() {
        super.onCameraIdle()
        val m = map
        if (m != null) {
            // The map can be null here, and in that case no geocode is started.
            reverseGeocode(m.cameraPosition.target)
        }
    }

    private fun reverseGeocode(lng: LatLng) {
        // The stored placemark keeps the camera target coordinates, and onSuccess copies only the
        // name into it, while the bar shows the geocoder's own result.
        val placemark = Placemark(lng.latitude, lng.longitude)
        val context = binding.root.context
        ReverseGeocodeTask(context, object : GeocodeCallback<Placemark> {
            override fun onError(message: String, exception: Exception) {
                // The geocode finishes asynchronously, so the fragment may no longer be attached.
                // Touching binding in that state is skipped.
                if (!isAdded) return
                // On failure, the name and address are filled locally, so the bar still gets a
                // label and the tap still has a placemark to send.
                fillMissingFields(placemark)
                storeSelectedPlacemark(placemark)
                binding.floatingBar.setAddress(placemark)
            }

            override fun onSuccess(result: Placemark) {
                if (!isAdded) return
                placemark.name = result.name
                storeSelectedPlacemark(placemark)
                binding.floatingBar.setAddress(result)
            }
        }).execute(placemark)
    }

    private fun storeSelectedPlacemark(placemark: Placemark?) {
        // A null placemark, or a fragment without a context, leaves the previous selection in
        // place.
        if (placemark != null && context != null) {
            selectedPlacemark = placemark
        }
    }

    private fun fillMissingFields(placemark: Placemark) {
        if (TextUtils.isEmpty(placemark.name) && !TextUtils.isEmpty(placemark.favoriteName)) {
            placemark.name = placemark.favoriteName
        }
        if (TextUtils.isEmpty(placemark.address)) {
            // For example, latitude 48.85661 and longitude 2.35222 become the address "48.8566
            // 2.3522".
            val lat = String.format("%.4f", placemark.latitude)
            val lng = String.format("%.4f", placemark.longitude)
            placemark.address = "$lat $lng"
        }
    }

    private fun applyModel(model: ChooseOnMapModel) {
        this.model = model
        val context = binding.root.context
        storeSelectedPlacemark(model.placemark)
        // The pin type only chooses between the large and normal marker size passed to the
        // renderer.
        val isBig = model.pin.pinType == ChooseOnMapPin.PinType.BIG
        val color = model.pin.color.get(context)
        binding.locationPin.setImageBitmap(
            MapMarkerRenderer.favoriteMarkerWithSize(
                getContext(), model.pin.imageName, color, isBig
            )
        )
        binding.floatingBar.bindModel(model.bar)
        val container = model.placemark
        moveCamera(container.latitude, container.longitude, CameraUtils.defaultZoom, false)
    }
}
