/*
 * Gathers candidate places for a location search from four sources: an asynchronous autocomplete
 * lookup, calendar events with a location in the next 24 hours, contact postal addresses, and
 * clipboard text that looks like a street address. The calendar and contact lookups run
 * synchronously through loadCursor and return plain lists. They return an empty list when the
 * permission is missing or, for contacts, when the query is too short. Each source turns its rows
 * into a Placemark tagged with its own LocationType, so callers can tell the results apart.
 */
package com.calvalio.droid.shared.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import android.provider.ContactsContract
import androidx.loader.content.CursorLoader
import com.google.android.gms.maps.model.LatLng
import com.calvalio.droid.shared.model.cpp.Placemark
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object PlacemarkSearch {
    private val contactProjection = arrayOf(
        ContactsContract.CommonDataKinds.StructuredPostal._ID,
        ContactsContract.CommonDataKinds.StructuredPostal.LOOKUP_KEY,
        ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS
    )
    /**
     * Index 2 is the display name and index 3 the formatted address in contactProjection, so a
     * contact matches by name and is kept only if it has a non-empty address.
     */
    private val contactSelectionQuery =
        contactProjection[2] + " LIKE ? AND " + contactProjection[3] + " != ''"

    private val eventsProjection = arrayOf(
        CalendarContract.Events._ID,
        CalendarContract.Events.TITLE,
        CalendarContract.Events.EVENT_LOCATION,
        CalendarContract.Events.DTSTART,
        CalendarContract.Events.DTEND
    )
    /**
     * An event is kept when it has a location, ends after the first argument and starts before the
     * second, so an event that overlaps the window only partly still matches; rows flagged deleted
     * are excluded.
     */
    private val eventsSelectionQuery =
        eventsProjection[2] + " != '' AND " + eventsProjection[4] + " > ? AND " + eventsProjection[3] + " < ? AND ( deleted !=1 )"

    @JvmStatic
    fun searchPlacemarks(context: Context, query: String, location: LatLng): io.reactivex.Single<List<Placemark>> {
        val q = query.trim()
        // No connectivity, or a trimmed query under two characters, gives an already-completed
        // empty result without starting any search.
        if (!TransitConnectivityManager.isConnected(context) || q.isEmpty() || q.length < 2) {
            return io.reactivex.Single.just(ArrayList())
        }
        // The delay holds back the emitted result by 150 ms, and subscribeOn runs the search on
        // the io scheduler.
        return PlaceAutocompleteSource().search(context, q, location)
            .delay(150, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    @JvmStatic
    fun getCalendarEvents(context: Context): ArrayList<Placemark> {
        // An empty query matches every address, since contains("") is true, so this returns every
        // located event in the 24-hour window.
        return searchCalendarEvents(context, "")
    }

    @JvmStatic
    fun searchCalendarEvents(context: Context, query: String): ArrayList<Placemark> {
        val placemarks: ArrayList<Placemark> = ArrayList()
        if (!PermissionUtility(context).isPermissionGranted(PermissionUtility.PermissionType.CALENDAR)) {
            return placemarks
        }
        val lowercaseQuery = query.lowercase(Locale.getDefault())
        val time = Date().time
        // The window runs from now to now plus 86,400,000 ms (24 hours); for example, an event
        // that has already ended falls outside it.
        val selectionArgs = arrayOf(time.toString(), (time + 86400000L).toString())
        val cursor = loadCursor(
            context,
            CalendarContract.Events.CONTENT_URI,
            eventsProjection,
            eventsSelectionQuery,
            selectionArgs
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val placemark = Placemark(Placemark.LocationType.CALENDAR, cursor.getString(1))
                // The event location is stored both as googleReference and as address, and the
                // event _ID goes into firestoreId.
                placemark.googleReference = cursor.getString(2)
                placemark.address = cursor.getString(2)
                placemark.eventStartTime = cursor.getLong(3)
                placemark.firestoreId = cursor.getString(0)

                // Rows whose location reads as null are skipped before the text filter.
                val address = placemark.address ?: continue
                // This is a case-insensitive substring match using the default locale, so "main"
                // matches "12 Main St".
                if (address.lowercase(Locale.getDefault()).contains(lowercaseQuery)) {
                    placemarks.add(placemark)
                }
            }
            cursor.close()
        }
        return placemarks
    }

    private fun clipToPlacemark(clipData: ClipData?): Placemark? {
        clipData ?: return null
        // Only the first clip item is read, and an item with no text gives null.
        val data = clipData.getItemAt(0).text ?: return null
        val dataStr = data.toString()
        // Text counts as an address only when it starts with digits followed by whitespace: "221
        // Main St" matches, "Main St 221" does not.
        if (Regex("^[0-9]+\\s.*").matches(dataStr)) {
            // The placemark is built with coordinates -1.0, -1.0 instead of resolved ones; the raw
            // clipboard text is used both as its name and as its address.
            val placemark = Placemark(dataStr, -1.0, -1.0)
            placemark.locationType = Placemark.LocationType.CLIPBOARD
            placemark.address = dataStr
            return placemark
        }
        return null
    }

    @JvmStatic
    fun getClipboardPlacemark(context: Context): Placemark? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
        // Reading the primary clip can throw, and any exception is turned into a null result.
        val primaryClip = try {
            clipboard.primaryClip
        } catch (ignored: Exception) {
            return null
        }
        return clipToPlacemark(primaryClip)
    }

    @JvmStatic
    fun searchContacts(context: Context, query: String): ArrayList<Placemark> {
        val placemarks: ArrayList<Placemark> = ArrayList()
        // The length is checked before trimming, so surrounding spaces count toward the
        // three-character minimum; trimming applies only to the LIKE pattern.
        if (query.isEmpty() || query.length < 3) {
            return placemarks
        }
        if (!PermissionUtility(context).isPermissionGranted(PermissionUtility.PermissionType.CONTACTS)) {
            return placemarks
        }
        val q = query.trim()
        // Wrapping the query in % makes LIKE do a substring match, so "ann" becomes "%ann%".
        val selectionArgs = arrayOf("%$q%")
        val cursor = loadCursor(
            context,
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
            contactProjection,
            contactSelectionQuery,
            selectionArgs
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val placemark = Placemark(Placemark.LocationType.CONTACT, cursor.getString(2))
                // googleReference holds the contact lookup key, and address holds the formatted
                // postal address.
                placemark.googleReference = cursor.getString(1)
                placemark.address = cursor.getString(3)
                placemarks.add(placemark)
            }
            cursor.close()
        }
        return placemarks
    }

    private fun loadCursor(
        context: Context,
        uri: Uri,
        projection: Array<String>,
        selection: String,
        selectionArgs: Array<String>
    ): Cursor? {
        // Calling loadInBackground directly runs the query at once on the calling thread; a null
        // cursor is treated by both callers as no results.
        return CursorLoader(context, uri, projection, selection, selectionArgs, null).loadInBackground()
    }
}
