/*
 * Keeps two per-widget maps in a private SharedPreferences file as JSON strings. One holds
 * destination strings keyed by the widget id as text; the other holds preferred travel modes keyed
 * by widget id and stored as enum ordinals. Each getter parses the stored JSON into a new HashMap,
 * and removeWidget reads both maps, drops one id and writes them back through the save methods. A
 * read failure is printed, and the entries parsed before the error are still returned.
 */
package com.calvalio.droid.widget.eta_widget

import android.content.Context
import android.content.SharedPreferences
import com.calvalio.droid.shared.model.cpp.widget.TravelMode
import org.json.JSONObject

object EtaWidgetStorage {

    /**
     * The return type is nullable, so every caller skips its read or write when no preferences
     * object is returned.
     */
    private fun getPreferences(context: Context): SharedPreferences? =
        context.getSharedPreferences("transit_no_backup", Context.MODE_PRIVATE)


    fun getDestinations(context: Context): MutableMap<String, String> {
        val jsonMap = HashMap<String, String>()
        val preferences = getPreferences(context)
        if (preferences != null) {
            try {
                // A missing key falls back to an empty JSON object, which gives an empty map.
                val jsonString = preferences.getString("eta_widget_destination", JSONObject().toString())
                if (jsonString != null) {
                    val jsonObject = JSONObject(jsonString)
                    for (key in jsonObject.keys()) {
                        val value = jsonObject.get(key)
                        // A non-string value throws ClassCastException, which is caught below;
                        // entries copied before it stay in the result.
                        jsonMap.put(key, value as String)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return jsonMap
    }


    fun getPreferredModes(context: Context): MutableMap<Int, TravelMode.TravelModeType> {
        val travelModeMap = HashMap<Int, TravelMode.TravelModeType>()
        val preferences = getPreferences(context)
        if (preferences != null)
            try {
                val jsonString = preferences.getString("eta_widget_preferred_mode", JSONObject().toString())
                if (jsonString != null)
                    with(JSONObject(jsonString)) {
                        for (key in keys())
                            // Keys are widget ids as text and values are TravelModeType ordinals,
                            // e.g. {"12":1} maps 12 to values()[1]; a non-numeric key or an
                            // out-of-range ordinal throws and stops parsing.
                            travelModeMap.put(key.toInt(), TravelMode.TravelModeType.values()[getInt(key)])
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        return travelModeMap
    }

    /**
     * Destinations are keyed by the id's string form while modes use the Int itself, so only the
     * first removal converts the id.
     */
    fun removeWidget(context: Context, widgetId: Int) {
        val messages = getDestinations(context).toMutableMap()
        messages.remove(widgetId.toString())
        saveDestinations(context, messages)

        val preferredModes = getPreferredModes(context).toMutableMap()
        preferredModes.remove(widgetId)
        savePreferredModes(context, preferredModes)
    }


    fun saveDestinations(context: Context, inputMap: Map<String, String>) {
        val preferences = getPreferences(context) ?: return
        val string = JSONObject(inputMap).toString()
        preferences.edit().apply {
            remove("eta_widget_destination").apply()
            putString("eta_widget_destination", string)
        }.commit()
    }

    fun savePreferredModes(context: Context, inputMap: Map<Int, TravelMode.TravelModeType>) {
        val preferences = getPreferences(context) ?: return
        val json2 = JSONObject()
        for ((key, preferredMode) in inputMap)
            // Modes are stored as ordinals, so reordering TravelModeType constants changes what
            // stored values mean when getPreferredModes reads them back.
            json2.put(key.toString(), preferredMode.ordinal)
        val string = json2.toString()
        preferences.edit().apply {
            remove("eta_widget_preferred_mode").apply()
            putString("eta_widget_preferred_mode", string)
        }.commit()
    }
}
