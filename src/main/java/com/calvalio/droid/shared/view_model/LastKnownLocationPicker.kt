/*
 * Returns the network location when it is non-null, otherwise the GPS location, which may itself
 * be null.
 */
package com.calvalio.droid.shared.view_model

import android.location.Location

suspend fun pickLastKnownLocation(gpsLocation: Location?, networkLocation: Location?): Location? =
    if (networkLocation != null) networkLocation else gpsLocation
