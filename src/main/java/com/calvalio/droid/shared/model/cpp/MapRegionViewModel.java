/*
 * Describes a map region as a center point plus latitude and longitude spans, and turns it into a
 * LatLngBounds.
 */
package com.calvalio.droid.shared.model.cpp;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapRegionViewModel {
   private LatLng center;
   private double latSpan;
   private double lngSpan;

   public MapRegionViewModel(double lat, double lng, double latSpan, double lngSpan) {
      this.center = new LatLng(lat, lng);
      this.latSpan = latSpan;
      this.lngSpan = lngSpan;
   }

   /**
    * Each corner lies half a span from the center: center (10, 20) with spans 2 and 4 gives
    * southwest (9, 18) and northeast (11, 22).
    */
   public LatLngBounds getBounds() {
      LatLng swCorner = new LatLng(this.center.latitude - this.latSpan / 2.0D, this.center.longitude - this.lngSpan / 2.0D);
      LatLng neCorner = new LatLng(this.center.latitude + this.latSpan / 2.0D, this.center.longitude + this.lngSpan / 2.0D);
      LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
      latLngBoundsBuilder.include(swCorner);
      latLngBoundsBuilder.include(neCorner);
      return latLngBoundsBuilder.build();
   }
}
