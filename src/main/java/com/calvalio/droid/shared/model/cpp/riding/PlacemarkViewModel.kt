/*
 * Holds one map placemark's display data together with native handles: _ref and the two tap-action
 * ids are released through FinalizeDispatcher when the object is finalized. The constructor turns
 * the raw type index into an enum, latitude and longitude into a LatLng, and tap-action ids of -1
 * into null. Equality and hashing use only identifier, so two placemarks with the same identifier
 * but different titles or positions count as equal.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.google.android.gms.maps.model.LatLng
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark
import com.calvalio.droid.shared.util.FinalizeDispatcher
import java.io.Serializable

open class PlacemarkViewModel(
        @field:Transient
        var _ref: Long,
        val identifier: String,
        type: Int,
        val title: String?,
        val subtitle: String?,
        val accessibilityLabel: String?,
        latitude: Double,
        longitude: Double,
        val bearing: Double,
        val icon: String?,
        val color: Colors?,
        val minZoom: Int,
        val maxZoom: Int,
        val mapLayerPlacemark: MapLayerPlacemark?,
        val stopId: Int,
        tapCalloutAction: Long,
        tapAction: Long,
        val useSmallPin: Boolean) : Serializable {

    enum class PlacemarkViewModelType {
        Bikeshare, RideshareVehicle, Simple, Stop, VehicleLocation, RoundedDot, Entrance
    }

    /**
     * Indexes the enum directly, so any type outside 0..6 throws; for example, 3 gives Stop.
     */
    val type: PlacemarkViewModelType = PlacemarkViewModelType.values()[type]

    val position: LatLng = LatLng(latitude, longitude)

    // -1 means no action is attached
    var tapCalloutAction: Long? = if (tapCalloutAction == -1L) null else tapCalloutAction

    /**
     * Follows the same -1 rule as tapCalloutAction.
     */
    var tapAction: Long? = if (tapAction == -1L) null else tapAction

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlacemarkViewModel) return false

        return identifier == other.identifier
    }

    // Releases the native handles held by this placemark
    protected fun finalize() {
        // Each handle is cleared right after it is dispatched, so a second finalize call releases
        // nothing twice.
        tapCalloutAction?.let { id ->
            FinalizeDispatcher.dispatchFinalize(id)
            tapCalloutAction = null
        }

        tapAction?.let { id ->
            FinalizeDispatcher.dispatchFinalize(id)
            tapAction = null
        }

        // Zero marks that no handle is held. Because _ref is transient, Java deserialization
        // leaves it at 0, so a deserialized copy never releases the original's handle.
        if (_ref != 0L) {
            FinalizeDispatcher.dispatchFinalize(_ref)
            _ref = 0L
        }
    }

    override fun hashCode(): Int {
        return identifier.hashCode()
    }

    /**
     * The lower bound is widened by 1.5 and is inclusive, while the upper bound is exclusive; with
     * minZoom 15 and maxZoom 18, zoom 13.5 is actionable, 13.4 is not, and 18 is not.
     */
    fun isActionable(zoom: Float): Boolean {
        return zoom >= minZoom - 1.5 && zoom < maxZoom
    }

    override fun toString(): String {
        return "PlacemarkViewModel(" +
                "_ref=$_ref" +
                ", identifier='$identifier'" +
                ", title=$title" +
                ", subtitle=$subtitle" +
                ", accessibilityLabel=$accessibilityLabel" +
                ", bearing=$bearing" +
                ", icon=$icon" +
                ", minZoom=$minZoom" +
                ", maxZoom=$maxZoom" +
                ", mapLayerPlacemark=$mapLayerPlacemark" +
                ", stopId=$stopId" +
                ", useSmallPin=$useSmallPin" +
                ", color=$color" +
                ", type=$type" +
                ", position=$position" +
                ", tapCalloutAction=$tapCalloutAction" +
                ", tapAction=$tapAction" +
                ")"
    }
}
