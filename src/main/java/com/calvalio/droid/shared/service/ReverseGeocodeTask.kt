/*
 * Reverse-geocodes the first given Placemark on an AsyncTask background thread with the Android
 * Geocoder, using languageTag as the locale or the default one. If the single returned address
 * lies within 1000 of the point, its fields are copied into that same Placemark. The exception
 * field is written in the background and read in onPostExecute on the main thread, which picks
 * between the error and success callbacks.
 */
package com.calvalio.droid.shared.service

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.AsyncTask
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calvalio.droid.shared.model.cpp.Placemark
import java.io.IOException
import java.text.NumberFormat
import java.util.Locale

class ReverseGeocodeTask(
    context: Context,
    private val languageTag: String?,
    callback: GeocodeCallback<Placemark>?
) : AsyncTask<Placemark, Void?, Placemark>() {
    private var exception: Exception? = null
    private val applicationContext = context.applicationContext

    private val errorMessage = "Geocoding Error"

    var callback: GeocodeCallback<Placemark>? = callback
        private set

    /**
     * Without a language tag, geocoding uses Locale.getDefault().
     */
    constructor(context: Context, callback: GeocodeCallback<Placemark>?) : this(context, null, callback)

    private fun formatName(placemark: Placemark, address: Address?): String {
        return if (address == null) {
            placemark.address
        } else {
            // maxAddressLineIndex is -1 when the address has no lines, which skips formatAddress.
            // An empty result falls back to coordinates with at most 4 fraction digits, e.g.
            // 48.858370, 2.294481 gives "48.8584, 2.2945" in an English locale.
            var name =
                if (address.maxAddressLineIndex >= 0) formatAddress(address) else ""
            if (name.isEmpty()) {
                val format = NumberFormat.getInstance()
                format.maximumFractionDigits = 4
                name = format.format(placemark.latitude) + ", " + format.format(placemark.longitude)
            }
            name
        }
    }

    private fun formatAddress(address: Address): String {
        val line = StringBuilder()
        if (!TextUtils.isEmpty(address.subThoroughfare)) {
            line.append(address.subThoroughfare)
        }
        if (!TextUtils.isEmpty(address.thoroughfare)) {
            if (!(line.isEmpty())) {
                line.append(" ")
            }
            line.append(address.thoroughfare)
        }
        if (line.isEmpty()) {
            line.append(address.getAddressLine(0) ?: "")
        }
        return line.toString()
    }

    private fun geocode(placemarks: Array<out Placemark>, context: Context): Placemark {
        if (placemarks.isEmpty()) {
            // With no input, a blank Placemark is returned and no lookup is made.
            return Placemark()
        }
        exception = null
        val placemark = placemarks[0]
        var addresses = mutableListOf<Address>()
        if (!Geocoder.isPresent()) {
            // A missing geocoder service is reported as a plain Exception, and the placemark is
            // returned unchanged.
            exception = Exception()
        } else {
            try {
                addresses = Geocoder(
                    context,
                    if (languageTag.isNullOrEmpty()) {
                        Locale.getDefault()
                    } else {
                        // forLanguageTag expects hyphens, so "en_US" becomes "en-US".
                        Locale.forLanguageTag(languageTag.replace("_", "-"))
                    }
                ).getFromLocation(placemark.latitude, placemark.longitude, 1)
            } catch (e: IOException) {
                // IOExceptions are not sent to Crashlytics; other failures are. On either path,
                // addresses stays the initial empty list.
                exception = e
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                exception = e
            }
            if (addresses.isNotEmpty()) {
                val address = addresses[0]
                val theSp = context.getSharedPreferences("Transit", Context.MODE_PRIVATE)
                // The imperial flag is written only when absent, so later lookups never overwrite
                // it. It is true for country code "us" in any case.
                if (!theSp.contains("useImperialSystem")) {
                    theSp.edit()
                        .putBoolean("useImperialSystem", "us".equals(address.countryCode, true))
                        .apply()
                }
                applyAddress(placemark, address)
            }
        }
        return placemark
    }

    private fun notifyError(reason: Exception) {
        callback?.onError(errorMessage, reason)
    }

    private fun applyAddress(placemark: Placemark, address: Address?): Placemark {
        if (address != null) {
            val t = placemark.distanceTo(Placemark(address.latitude, address.longitude))
            // A farther address leaves the placemark untouched but still counts as success in
            // onPostExecute.
            if (t < 1000) {
                // The address is set before formatName, which receives a non-null address, so it
                // never falls back to placemark.address here.
                placemark.address = formatAddress(address)
                placemark.name = formatName(placemark, address)
                placemark.locality = address.locality
                placemark.subLocality = address.subLocality
                placemark.region = address.adminArea
                placemark.country = address.countryName
                placemark.countryCode = address.countryCode
            }
        }
        return placemark
    }

    override fun doInBackground(vararg params: Placemark): Placemark {
        return geocode(params, applicationContext)
    }

    override fun onPostExecute(result: Placemark) {
        super.onPostExecute(result)
        val ex = exception
        // An error takes priority, and the placemark result is then not delivered.
        if (ex != null) {
            notifyError(ex)
        } else {
            callback?.onSuccess(result)
        }
    }
}
