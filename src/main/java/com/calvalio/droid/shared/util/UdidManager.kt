/*
 * Keeps two device identifiers, an open one and a static one, cached in memory and persisted in
 * the "openudid_prefs" preferences. loadUdids must run first: until it does, both getters return
 * empty strings. Each missing identifier is taken from ANDROID_ID or, when that value is unusable,
 * from a random hex value.
 */
package com.calvalio.droid.shared.util

import android.content.Context
import android.provider.Settings
import java.math.BigInteger
import java.security.SecureRandom

object UdidManager {
    private var staticUdid = ""
    private var openUdid = ""

    @JvmStatic
    fun saveOpenUdid(udid: String, context: Context) {
        openUdid = udid
        val preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE)
        preferences.edit().putString("openudid", openUdid).apply()
    }

    @JvmStatic
    fun generateUdid(context: Context): String {
        val random = SecureRandom()
        // The value comes from 64 random bits written in hex, so it has at most 16 characters;
        // leading zeros are dropped.
        val newUDid = BigInteger(64, random).toString(16)
        saveOpenUdid(newUDid, context)
        return newUDid
    }

    private fun getDeviceId(context: Context): String {
        val deviceId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null ANDROID_ID, or one shorter than 15 characters, falls back to a generated id;
        // generateUdid also overwrites the stored "openudid" value and the in-memory openUdid.
        return if (deviceId != null && deviceId.length >= 15) {
            deviceId
        } else {
            generateUdid(context)
        }
    }
    @JvmStatic
    fun getStaticUdid(): String {
        return staticUdid
    }


    @JvmStatic
    fun getOpenUdid(): String {
        return openUdid
    }

    @JvmStatic
    fun loadUdids(context: Context) {
        val preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE)
        var openUdid = preferences.getString("openudid", null)
        var staticUdid = preferences.getString("staticudid", null)

        if (openUdid.isNullOrEmpty()) {
            // When both ids are missing and ANDROID_ID is unusable, each getDeviceId call
            // generates a separate random value, so the two ids can differ.
            openUdid =
                getDeviceId(
                    context
                )
            preferences.edit().putString("openudid", openUdid).apply()
        }

        if (staticUdid.isNullOrEmpty()) {
            staticUdid =
                getDeviceId(
                    context
                )
            preferences.edit().putString("staticudid", staticUdid).apply()
        }

        // The fields are set only after both ids are resolved, which replaces any value
        // generateUdid stored in openUdid during this call.
        this.openUdid = openUdid
        this.staticUdid = staticUdid
    }
}
