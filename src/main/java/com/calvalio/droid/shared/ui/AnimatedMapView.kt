/*
 * Shows map items as Android child views laid over a Google map, translating each view so its
 * pivot sits on the screen point projected from the item's coordinates. It works in two modes,
 * flagged by markersActive. While the flag is false, the child views are visible and animate on
 * their own. collapseMarkers draws each visible view into a bitmap and replaces it with a native
 * map marker, and resetMarkers removes those markers and brings the views back. markerViews and
 * googleMapMarkers share one key scheme, so each update, removal or click for an item reaches
 * both, while pauseMarkers and resumeMarkers gate the public refresh and collapse calls.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.location.Location
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.calvalio.droid.shared.layer.NearbyPlacemarkLayer
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.VehicleLocation
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel.PlacemarkViewModelType
import com.calvalio.droid.shared.model.cpp.royale.Avatar
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.MapMarkerRenderer
import com.calvalio.CAL.R
import views.setDebouncedClickListener
import ui.vehiclemarker.VehicleMarkerView
import animation.AnimationInterpolator
import java.lang.ref.WeakReference

/**
 * The JvmOverloads constructors let the view be inflated from XML layouts as well as created in
 * code.
 */
class AnimatedMapView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Child marker views keyed by placemark key, model identifier or USER_MARKER_KEY; each view
     * holds its item in the view tag, which the click, reset and rasterizing code reads back.
     */
    private val markerViews = HashMap<String, View>()
    /**
     * Native markers made by addMarkerToGoogleMap under the same keys as markerViews; each
     * marker's tag holds the same item as its view.
     */
    private val googleMapMarkers = HashMap<String, Marker>()
    /**
     * Inflated without attaching; the code checks its parent to tell whether an info window is
     * open, and its tag to tell which marker view it belongs to.
     */
    private val infoWindowView: View = LayoutInflater.from(context)
        .inflate(com.calvalio.CAL.R.layout.info_window, this, false)

    /**
     * A weak reference, so this view does not keep the map alive; the getter yields null once the
     * map is collected.
     */
    private var googleMapRef: WeakReference<GoogleMap?> = WeakReference<GoogleMap?>(null)

    /**
     * Assigning the same map again does nothing; any other assignment, null included, swaps the
     * reference and calls resetMarkers, so native markers are dropped and the child views return.
     */
    var googleMap: GoogleMap?
        get() = googleMapRef.get()
        set(googleMap) {
            if (googleMap != null) {
                if (googleMapRef.get() == googleMap) {
                    return
                }

                googleMapRef = WeakReference<GoogleMap?>(googleMap)
            } else {
                googleMapRef.clear()
            }

            resetMarkers()
        }

    /**
     * Must be assigned before a placemark tap is handled, because handleMarkerClick forwards to
     * it; reading it unassigned throws.
     */
    lateinit var markerUtility: NearbyPlacemarkLayer
    /**
     * Empty means no riding vehicle; onLocationChanged checks this to decide whether to redraw the
     * user marker.
     */
    private var ridingUserVehicle = ""
    private var ridingAvatar: Avatar? = null
    /**
     * True while items are shown as native map markers rather than as child views.
     */
    private var markersActive = false
    /**
     * While true, refreshMarkersIfActive and collapseMarkersIfActive do nothing.
     */
    private var markersPaused = false

    init {
        // Marker views are translated to their screen points and may reach past this layout's
        // bounds; turning clipping off keeps them drawn.
        clipChildren = false
    }

    /**
     * Builds a view only for VehicleLocation and MapLayerPlacemark items and returns null for any
     * other item, so callers skip it. The debounced listener routes taps to handleMarkerClick.
     */
    private fun createMarkerView(poi: Any?): View? {
        var markerView: View? = null
        if (poi is VehicleLocation) {
            markerView = VehicleMarkerView(getContext())
        } else if (poi is MapLayerPlacemark) {
            markerView = ImageView(getContext())
        }

        if (markerView != null) {
            markerView.setDebouncedClickListener { v: View ->
                handleMarkerClick(v)
            }
            bindMarkerData(markerView, poi)
        }
        return markerView
    }

    /**
     * Sets the view tag last; handleMarkerClick, addMarkerToGoogleMap and resetMarkers all read
     * the item from there. Calling it again on an existing view rebinds it to newer data.
     */
    private fun bindMarkerData(markerView: View, poi: Any?) {
        if (poi is VehicleLocation) {
            (markerView as VehicleMarkerView).bind(poi)
        } else if (poi is MapLayerPlacemark) {
            // Cached when the item says so or when offline, but never for the sharedSystemId
            // system. Example: offline, isCached false, another system gives true; the same inputs
            // with the sharedSystemId system give false.
            val isCached =
                (poi.isCached || !hasNetworkConnectivity) && poi.systemIdentifier.getValue() != sharedSystemId
            // The callback swaps in the icon once it has been loaded
            val indoorMap = MapMarkerRenderer.getPlacemarkBitmap(
                poi, getContext(), isCached
            ) { isSuccessful, bitmaps ->
                applyIconBitmap(
                    markerView,
                    this@AnimatedMapView,
                    isSuccessful,
                    bitmaps
                )
            }
            (markerView as ImageView).setImageBitmap(indoorMap)
            // The minimum size follows the placeholder bitmap, and updatePlacemarks derives the
            // pivot from it right after this call.
            markerView.setMinimumWidth(indoorMap.getWidth())
            markerView.setMinimumHeight(indoorMap.getHeight())
        }
        markerView.setTag(poi)
    }

    /**
     * Centers the info window's pivot horizontally on the marker's pivot and puts its vertical
     * pivot at the marker's top edge, shifted 16sp down and 2sp right for vehicle markers.
     * Example: marker translationX 100, pivotX 20, window pivotX 60, not a vehicle, gives window
     * translationX 60.
     */
    private fun positionInfoWindow(markerView: View) {
        val isVehicleMarker = markerView is VehicleMarkerView

        val topOffset = if (isVehicleMarker)
            DimensionUtils.spToPixelsInt(16, getContext())
        else
            0

        val leftOffset = if (isVehicleMarker)
            DimensionUtils.spToPixelsInt(2, getContext())
        else
            0

        infoWindowView.setTranslationX(
            markerView.getTranslationX() + markerView.getPivotX() - infoWindowView.getPivotX() + leftOffset
        )
        infoWindowView.setTranslationY(
            markerView.getTranslationY() - infoWindowView.getPivotY() + topOffset
        )
    }

    /**
     * Vehicle taps go to onVehicleClickListener if one is set. markerUtility.onMarkerClick takes a
     * map Marker, so for a placemark an existing native marker is reused with its tag refreshed.
     */
    private fun handleMarkerClick(markerView: View) {
        val poi = markerView.getTag()
        if (poi is VehicleLocation) {
            if (this.onVehicleClickListener != null) {
                this.onVehicleClickListener!!.onVehicleClick(poi)
            }
        } else if (poi is MapLayerPlacemark) {
            // Same key format as updatePlacemarks, so it finds the marker made for this placemark.
            val key = poi.systemIdentifier.getValue().toString() + "-" + poi.id

            if (googleMapMarkers.containsKey(key)) {
                val marker = googleMapMarkers[key]
                marker?.setTag(poi)
                markerUtility.onMarkerClick(marker)
            } else {
                // Add a temporary map marker for the callback, then remove it again
                this.addMarkerToGoogleMap(key, markerView)

                // With no map, no marker is made and onMarkerClick receives null.
                val newMarker = googleMapMarkers[key]
                markerUtility.onMarkerClick(newMarker)

                newMarker?.remove()
                googleMapMarkers.remove(key)
                // addMarkerToGoogleMap hid the view when it made the marker, so it is shown again.
                markerView.setVisibility(VISIBLE)
            }
        }
    }

    /**
     * Receives taps on VehicleLocation markers; when null, those taps are ignored.
     */
    var onVehicleClickListener: OnVehicleClickListener? = null

    /**
     * Zoom used for visibility checks when no map is attached.
     */
    private val defaultZoom = 16f

    /**
     * Replaces the user marker with a fresh one at the given coordinates; onLocationChanged calls
     * it again on each location update.
     */
    fun setRidingVehicle(
        lat: Double, lon: Double, ridingUserVehicle: String, avatar: Avatar?
    ) {
        removeRidingVehicle()

        val vehicleMarker = VehicleLocation.createMeMarkerVehicle(getContext(), lat, lon, ridingUserVehicle, avatar)

        // Without a projection this returns after the old marker is already removed and before
        // ridingUserVehicle is stored, so the stored vehicle stays at its earlier value.
        val point = this.projectToPoint(vehicleMarker, googleMap?.getProjection()) ?: return

        val meMarkerView = this.createMarkerView(vehicleMarker)
        if (meMarkerView != null) {
            meMarkerView.setTranslationX(point.x - meMarkerView.getPivotX())
            meMarkerView.setTranslationY(point.y - meMarkerView.getPivotY())
            // Using the screen y as elevation draws markers lower on screen above those higher up.
            meMarkerView.setTranslationZ(point.y.toFloat())
            // Replaces the debounced listener set in createMarkerView, so the user's own marker
            // ignores taps.
            meMarkerView.setOnClickListener(null)
            meMarkerView.setVisibility(VISIBLE)

            this.addView(meMarkerView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            this.markerViews.put(this.USER_MARKER_KEY, meMarkerView)

            // In marker mode the view is rasterized at once, matching how collapseMarkers treats
            // the other views.
            if (markersActive && meMarkerView.getVisibility() == VISIBLE) {
                this.addMarkerToGoogleMap(this.USER_MARKER_KEY, meMarkerView)
                meMarkerView.setVisibility(GONE)
            }
        }

        this.ridingUserVehicle = ridingUserVehicle
        this.ridingAvatar = avatar
    }

    /**
     * The view stays attached; clearing the tag makes the tag checks elsewhere treat no marker as
     * owning the info window.
     */
    fun hideInfoWindow() {
        infoWindowView.setVisibility(GONE)
        infoWindowView.setTag(null)
    }

    /**
     * Brings the child views back unless paused; resetMarkers itself returns early when not in
     * marker mode.
     */
    fun refreshMarkersIfActive() {
        if (markersPaused) return

        resetMarkers()
    }

    fun collapseMarkersIfActive() {
        if (markersPaused) return

        collapseMarkers()
    }

    /**
     * Clears the pause and brings the child views back at once.
     */
    fun resumeMarkers() {
        markersPaused = false
        refreshMarkersIfActive()
    }

    /**
     * Pausing switches to native markers if not done already, so items stay on the map while
     * refresh and collapse requests are ignored.
     */
    fun pauseMarkers() {
        markersPaused = true
        if (!markersActive) {
            collapseMarkers()
        }
    }

    /**
     * Removes both forms of the user marker; a form that is absent is skipped.
     */
    fun removeRidingVehicle() {
        if (markerViews.containsKey(USER_MARKER_KEY)) {
            removeView(markerViews[USER_MARKER_KEY])
            markerViews.remove(USER_MARKER_KEY)
        }

        if (googleMapMarkers.containsKey(USER_MARKER_KEY)) {
            googleMapMarkers[USER_MARKER_KEY]?.remove()
            googleMapMarkers.remove(USER_MARKER_KEY)
        }
    }

    /**
     * Views and markers whose keys are gone are removed first, then views are created only for new
     * keys; existing views are not moved or rebound.
     */
    fun updatePlacemarks(placemarks: List<MapLayerPlacemark>) {
        val identifiers = ArrayList<String>(placemarks.size)
        for (placemark in placemarks) {
            identifiers.add(placemark.systemIdentifier.getValue().toString() + "-" + placemark.id)
        }

        this.removeMissingMarkers(identifiers)

        val projection: Projection? = googleMap?.getProjection()
        val zoomLevel = googleMap?.getCameraPosition()?.zoom

        val currentZoom = zoomLevel ?: defaultZoom

        for (placemark in placemarks) {
            // If the map has no projection, this returns at the first placemark, so no new
            // placemark is added until a later call.
            val point = this.projectToPoint(placemark, projection) ?: return

            val placemarkKey = placemark.systemIdentifier.getValue().toString() + "-" + placemark.id

            if (!markerViews.containsKey(placemarkKey)) {
                val markerView = this.createMarkerView(placemark)
                if (markerView == null) continue

                // annotationInfo is required here; a placemark without it throws.
                val scale = placemark.annotationInfo!!.pinScale

                val xOffset = DimensionUtils.dpToPixels(
                    placemark.annotationInfo!!.centerOffsetX.toFloat(), getContext()
                )

                val yOffset =
                    DimensionUtils.dpToPixels(
                        placemark.annotationInfo!!.centerOffsetY.toFloat(), getContext()
                    ) * scale

                // The pivot is the icon center moved by the dp offsets, so translating by point
                // minus pivot puts that anchor on the projected point. Example: minimum width 48
                // and xOffset 4 give pivotX 20; a point at x 300 gives translationX 280.
                markerView.setPivotX(markerView.getMinimumWidth() / 2.0f - xOffset)
                markerView.setPivotY(markerView.getMinimumHeight() / 2.0f - yOffset)

                markerView.setTranslationX(point.x - markerView.getPivotX())
                markerView.setTranslationY(point.y - markerView.getPivotY())
                markerView.setTranslationZ(point.y.toFloat())
                // MapLayerPlacemark items always come out VISIBLE here.
                markerView.setVisibility(this.visibilityForZoom(placemark, currentZoom))
                this.addView(markerView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

                markerViews.put(placemarkKey, markerView)

                // New visible views either become native markers at once in marker mode or pop in
                // by scaling from 0 to 1 over 350 ms.
                if (markerView.getVisibility() == VISIBLE) {
                    if (markersActive) {
                        this.addMarkerToGoogleMap(placemarkKey, markerView)
                        markerView.setVisibility(GONE)
                    } else {
                        markerView.setScaleX(0f)
                        markerView.setScaleY(0f)
                        markerView.animate().scaleX(1f).scaleY(1f).setDuration(350)
                            .setInterpolator(AnimationInterpolator()).start()
                    }
                }
            }
        }
    }

    /**
     * Keyed by model.identifier, and unlike updatePlacemarks it also refreshes existing views:
     * their tag, data and position change, with a 1500 ms glide to the new spot while shown as
     * child views.
     */
    fun updatePlacemarkModels(allPlacemarks: MutableMap<PlacemarkViewModelType?, Array<PlacemarkViewModel>>) {
        val identifiers: MutableList<String> = ArrayList<String>()
        for (models in allPlacemarks.values) {
            val identifiersPerType = ArrayList<String>(models.size)
            for (model in models) {
                identifiersPerType.add(model.identifier)
            }
            identifiers.addAll(identifiersPerType)
        }

        this.removeMissingMarkers(identifiers)

        val projection: Projection? = googleMap?.getProjection()
        val zoomLevel = googleMap?.getCameraPosition()?.zoom

        val currentZoom = zoomLevel ?: defaultZoom

        for (modelsByType in allPlacemarks.values) {
            for (model in modelsByType) {
                val point = this.projectToPoint(model, projection)
                val modelIdentifier = model.identifier

                // Returns from the whole update, not just this item, when there is no projection,
                // before any view is touched.
                if (point == null) return

                if (!markerViews.containsKey(modelIdentifier)) {
                    val markerView = this.createMarkerView(model)
                    if (markerView == null) continue

                    // New views here keep their default pivot and get no elevation or pop-in
                    // animation.
                    markerView.setTranslationX(point.x - markerView.getPivotX())
                    markerView.setTranslationY(point.y - markerView.getPivotY())
                    markerView.setVisibility(this.visibilityForZoom(model, currentZoom))
                    this.addView(markerView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

                    markerViews.put(modelIdentifier, markerView)

                    if (markersActive && markerView.getVisibility() == VISIBLE) {
                        this.addMarkerToGoogleMap(modelIdentifier, markerView)
                        markerView.setVisibility(GONE)
                    }
                } else {
                    val existingMarker = markerViews[modelIdentifier] ?: continue
                    // The tag is updated even in marker mode, so a later resetMarkers or
                    // rasterizing uses the newest model.
                    existingMarker.setTag(model)

                    // In marker mode only the native marker moves; the hidden view keeps its old
                    // translation until resetMarkers snaps it.
                    if (markersActive) {
                        val googleMarker = googleMapMarkers[modelIdentifier]
                        googleMarker?.setPosition(model.position)
                        continue
                    }

                    this.bindMarkerData(existingMarker, model)

                    // If the open info window belongs to this marker, rerunning the tap handler
                    // passes the refreshed data to markerUtility.
                    if (infoWindowView.getParent() != null && infoWindowView.getTag() == existingMarker) {
                        this.handleMarkerClick(existingMarker)
                    }

                    val destinationX = point.x - existingMarker.getPivotX()
                    val destinationY = point.y - existingMarker.getPivotY()

                    // Exact float equality skips restarting an animation when the item has not
                    // moved.
                    if (existingMarker.getTranslationX() == destinationX && existingMarker.getTranslationY() == destinationY) {
                        continue
                    }

                    existingMarker.animate().translationX(destinationX)
                        .translationY(destinationY).setDuration(1500).start()

                    // The open info window glides with its marker, using the offsets of
                    // positionInfoWindow applied to the destination rather than the current
                    // translation.
                    if (infoWindowView.getParent() != null && infoWindowView.getTag() == existingMarker) {
                        val isVehicleMarker = existingMarker is VehicleMarkerView

                        val topOffset = if (isVehicleMarker)
                            DimensionUtils.spToPixelsInt(16, getContext())
                        else
                            0

                        val leftOffset = if (isVehicleMarker)
                            DimensionUtils.spToPixelsInt(2, getContext())
                        else
                            0

                        val windowDestinationX =
                            destinationX + existingMarker.getPivotX() - infoWindowView.getPivotX() + leftOffset
                        val windowDestinationY =
                            destinationY - infoWindowView.getPivotY() + topOffset

                        infoWindowView.animate().translationX(windowDestinationX)
                            .translationY(windowDestinationY).setDuration(1500).start()
                    }
                }
            }
        }
    }

    private var _hasNetworkConnectivity = true
    /**
     * A change drops every MapLayerPlacemark view and marker, so the next updatePlacemarks
     * rebuilds them with the new cached flag from bindMarkerData; setting the same value does
     * nothing.
     */
    var hasNetworkConnectivity: Boolean
        get() = _hasNetworkConnectivity
        set(hasNetworkConnectivity) {
            if (this._hasNetworkConnectivity != hasNetworkConnectivity) {
                _hasNetworkConnectivity = hasNetworkConnectivity
                this.removeStaleMarkers()
            }
        }


    /**
     * Leaves marker mode: removes every native marker, cancels running animations, recomputes
     * visibility for the current zoom and snaps each view to its projected point. Items that
     * cannot be projected keep their old translation.
     */
    private fun resetMarkers() {
        if (!markersActive) {
            return
        }

        markersActive = false

        for (cachedMarker in googleMapMarkers.values) {
            cachedMarker.remove()
        }
        googleMapMarkers.clear()

        val projection = googleMap?.getProjection()
        val currentZoom = googleMap?.getCameraPosition()?.zoom ?: defaultZoom

        for (entry in markerViews.entries) {
            val markerView = entry.value
            val poi = markerView.getTag()

            markerView.setVisibility(this.visibilityForZoom(poi, currentZoom))
            markerView.animate().cancel()
            infoWindowView.animate().cancel()

            val point = this.projectToPoint(markerView.getTag(), projection)
            if (point == null) {
                continue
            }

            markerView.setTranslationX(point.x - markerView.getPivotX())
            markerView.setTranslationY(point.y - markerView.getPivotY())
            markerView.setTranslationZ(point.y.toFloat())

            // An info window attached to this view is shown again and placed next to it.
            if (infoWindowView.getParent() != null && infoWindowView.getTag() == markerView) {
                infoWindowView.setVisibility(VISIBLE)
                this.positionInfoWindow(markerView)
            }
        }
    }

    /**
     * Enters marker mode by rasterizing each visible view into a native marker; hidden views get
     * no native marker.
     */
    private fun collapseMarkers() {
        if (markersActive) {
            return
        }

        markersActive = true

        for (mapEntry in markerViews.entries) {
            if (mapEntry.value.getVisibility() != VISIBLE) {
                continue
            }

            // Stops the 350 ms pop-in and forces full scale, so the bitmap is drawn at full size
            // rather than mid-animation.
            if (mapEntry.value.getTag() is MapLayerPlacemark) {
                mapEntry.value.animate().cancel()
                mapEntry.value.setScaleX(1f)
                mapEntry.value.setScaleY(1f)
            }

            this.addMarkerToGoogleMap(mapEntry.key, mapEntry.value)
        }
    }

    /**
     * Placemarks from this system identifier are never treated as cached in bindMarkerData.
     */
    private val sharedSystemId: Int = 500
    /**
     * Key of the user's riding marker; removeMissingMarkers keeps it.
     */
    private val USER_MARKER_KEY = "me"

    /**
     * Removes views and native markers holding a MapLayerPlacemark, keeping other items. Keys are
     * collected first and deleted afterward, since removing from a HashMap while iterating its key
     * set throws ConcurrentModificationException.
     */
    private fun removeStaleMarkers() {
        val keysToRemove = MutableList<String>(0) { "" }

        for (key in markerViews.keys) {
            val existingMarker = markerViews[key]
            val poi = existingMarker?.getTag()

            if (poi !is MapLayerPlacemark) {
                continue
            }

            this.removeView(markerViews[key])
            keysToRemove.add(key)
        }

        for (key in googleMapMarkers.keys) {
            val existingMarker = googleMapMarkers[key]?.getTag()

            if (existingMarker !is MapLayerPlacemark) {
                continue
            }

            googleMapMarkers[key]?.remove()
            keysToRemove.add(key)
        }

        for (key in keysToRemove) {
            markerViews.remove(key)
            googleMapMarkers.remove(key)
        }
    }

    /**
     * Removes views and markers whose key is absent from currentIdentifiers, keeping the user
     * marker, with the same collect-then-delete order as removeStaleMarkers.
     */
    private fun removeMissingMarkers(currentIdentifiers: List<String>) {
        val keysToRemove = ArrayList<String>()

        for (key in markerViews.keys) {
            if (currentIdentifiers.contains(key) || key == USER_MARKER_KEY) continue
            this.removeView(markerViews[key])
            keysToRemove.add(key)
        }

        for (key in googleMapMarkers.keys) {
            if (currentIdentifiers.contains(key) || key == USER_MARKER_KEY) continue
            googleMapMarkers[key]?.remove()
            keysToRemove.add(key)
        }

        for (key in keysToRemove) {
            markerViews.remove(key)
            googleMapMarkers.remove(key)
        }
    }

    // Rasterizes the marker view and replaces it with a native map marker
    private fun addMarkerToGoogleMap(markerKey: String, markerView: View) {
        // A view not yet laid out reports size 0, so it is measured, and an ImageView's drawable
        // gets matching bounds so draw paints it at that size; if the size is still 0 the view is
        // hidden and no marker is made.
        var width = markerView.getWidth()
        var height = markerView.getHeight()
        if (width == 0 || height == 0) {
            markerView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            width = markerView.getMeasuredWidth()
            height = markerView.getMeasuredHeight()

            if (markerView is ImageView) {
                markerView.getDrawable().setBounds(0, 0, width, height)
            }

            if (width == 0 || height == 0) {
                markerView.setVisibility(GONE)
                return
            }
        }

        val poi = markerView.getTag()
        var position: LatLng? = null
        if (poi is MapLayerPlacemark) {
            position = poi.position
        } else if (poi is PlacemarkViewModel) {
            position = poi.position
        }

        // Only placemarks and view models carry a position here; any other tag ends without a
        // marker and leaves the view visible.
        if (position == null) return

        val padding = DimensionUtils.dpToPixelsInt(10, getContext())
        // The bitmap is padding taller than the view, which is drawn at its top, and the anchor
        // divides the pivot by the bitmap size. Example: a 40×50 view, 30 px padding and pivot
        // (20, 25) give a 40×80 bitmap and anchor (0.5, 0.3125).
        val bitmap = Bitmap.createBitmap(width, height + padding, Bitmap.Config.ARGB_8888)

        markerView.draw(Canvas(bitmap))

        val markerOptions = MarkerOptions().position(position)
            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            .zIndex(999.0f)
            .anchor(markerView.getPivotX() / bitmap.width, markerView.getPivotY() / bitmap.height)

        if (markerView is VehicleMarkerView) {
            markerOptions.infoWindowAnchor(0.47f, 0.17f)
        }

        // Copies the open info window's texts into the marker so the map's own info window can
        // show them.
        if (infoWindowView.getParent() != null && infoWindowView.getTag() == markerView) {
            markerOptions.title(
                (infoWindowView.findViewById(R.id.infoWindowTitle) as TextView).getText().toString()
            )
            markerOptions.snippet(
                (infoWindowView.findViewById(R.id.infoWindowSnippet) as TextView).getText()
                    .toString()
            )
        }

        // Any older marker under this key is removed first, so a key never maps to two markers.
        val existingMarker = googleMapMarkers[markerKey]
        existingMarker?.remove()

        val googleMarker = googleMap?.addMarker(markerOptions)

        // With no map, addMarker is not called and the view stays visible.
        if (googleMarker != null) {
            markerView.setVisibility(GONE)

            if (infoWindowView.getParent() != null && infoWindowView.getTag() == markerView) {
                // The map's own info window takes over from the overlay one.
                googleMarker.showInfoWindow()
                infoWindowView.setVisibility(GONE)
            }

            val tag = markerView.getTag()
            googleMarker.setTag(tag)
            googleMapMarkers[markerKey] = googleMarker
        }
    }

    /**
     * Checks MapLayerPlacemark, then PlacemarkViewModel, then Placemark, using each type's
     * position property; any other item, or a null projection, gives null.
     */
    private fun projectToPoint(growingEntity: Any?, projection: Projection?): Point? {
        if (growingEntity is MapLayerPlacemark) {
            return projection?.toScreenLocation(growingEntity.getPosition())
        }
        if (growingEntity is PlacemarkViewModel) {
            return projection?.toScreenLocation(growingEntity.position)
        }
        if (growingEntity is Placemark) {
            return projection?.toScreenLocation(growingEntity.latLng)
        }
        return null
    }

    /**
     * Bounds are exclusive: with minZoom 12 and maxZoom 18, zoom 12 gives GONE and 12.5 gives
     * VISIBLE. Items other than view models are always VISIBLE.
     */
    private fun visibilityForZoom(poi: Any?, zoomLevel: Float): Int {
        if (poi is MapLayerPlacemark) {
            return VISIBLE
        }

        if (poi is PlacemarkViewModel) {
            return if (zoomLevel > poi.minZoom && zoomLevel < poi.maxZoom) VISIBLE else GONE
        }

        return VISIBLE
    }

    /**
     * Redraws the user marker at the new location only after setRidingVehicle has stored a
     * vehicle.
     */
    fun onLocationChanged(loc: Location) {
        if (this.ridingUserVehicle != "") {
            this.setRidingVehicle(
                loc.getLatitude(),
                loc.getLongitude(),
                this.ridingUserVehicle,
                this.ridingAvatar
            )
        }
    }

    /**
     * Callback for taps on vehicle markers, given the tapped item.
     */
    interface OnVehicleClickListener {
        fun onVehicleClick(poi: VehicleLocation)
    }

    companion object {
        /**
         * Callback for MapMarkerRenderer: on success with at least one bitmap it swaps in the
         * first one and resets the minimum size to match, and on failure the placeholder stays.
         * Living in the companion, it takes the map view as a parameter for invalidate.
         */
        private fun applyIconBitmap(
            markerView: View,
            mapView: AnimatedMapView,
            isSuccessful: Boolean,
            bitmaps: MutableList<Bitmap>?
        ) {
            if (isSuccessful && bitmaps != null && !bitmaps.isEmpty()) {
                (markerView as ImageView).setImageBitmap(bitmaps[0])
                markerView.setMinimumWidth(bitmaps[0].getWidth())
                markerView.setMinimumHeight(bitmaps[0].getHeight())
                mapView.invalidate()
            }
        }
    }
}
