/*
 * Collects usage events into sessions, keeps finished sessions in a cache file, and posts them
 * encrypted to a stats server. A single instance from obtain holds a weak context, the
 * preferences, the current Session and a JSON array of finished sessions. Each record method
 * starts a session through ensureSession, which loads cached sessions from disk and starts the
 * native session, then passes the event to a native recorder or to the Session. endSession
 * detaches the session and, on an IO coroutine, appends its JSON built from native stats. It then
 * uploads all sessions, dropping the singleton, or writes them to disk when offline, and a failed
 * upload writes its sessions back to the file.
 */
package com.calvalio.droid.shared.model.stats

import android.content.Context
import android.location.Location
import android.text.TextUtils
import android.util.Base64
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calvalio.CAL.R
import com.calvalio.droid.shared.data.BaseOnlineSource
import com.calvalio.droid.shared.data.HttpException
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark
import com.calvalio.droid.shared.model.cpp.NearbyRideshare
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.NearbySimpleItems
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.model.cpp.riding.TripPlan
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.IoUtils
import com.calvalio.droid.shared.util.QueryStringBuilder
import com.calvalio.droid.shared.util.TransitConnectivityManager
import com.calvalio.droid.shared.util.UdidManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.ref.WeakReference
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The constructor is private, so instances come only from obtain, which keeps one in the
 * companion.
 */
class StatsManager private constructor(
    context: Context,
) {
    /**
     * The manager lives in a static field, so the context is held weakly; code that needs it
     * checks for null and skips its work when the context is gone.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    private val preferences = context.getSharedPreferences("Transit", Context.MODE_PRIVATE)
    /**
     * Written by saveSessionsToDisk, read then deleted by readSessionsFromDisk, and deleted by
     * clearSessions.
     */
    private val sessionsFilePath: String = context.cacheDir.absolutePath + "/Sessions_Stats.txt"
    // the setting stats.url, when set, names a stats server on this machine instead
    private val statUrl: String = System.getProperty("stats.url", context.getString(R.string.stat_url))
    /**
     * Read only by recordSharingEvent, while userPlacemark is read only by recordSharingPayload.
     */
    private var lastLocation: Location? = null
    private var userPlacemark: Placemark? = null
    /**
     * Stays null until the first ensureSession; it then holds the JSON of each finished session
     * plus entries loaded from the cache file.
     */
    private var sessions: JSONArray? = null
    /**
     * Null means no session is open; endSession sets it back to null so the next record call opens
     * a new one.
     */
    private var session: Session? = null

    private external fun getStatJSON(): String

    private external fun startSessionNative()

    /**
     * The native recorders take the item's native reference and a type code from serviceTypeOf.
     */
    private external fun recordServiceTap(
        ref: Long,
        type: Int,
    )

    private external fun recordServiceView(
        ref: Long,
        type: Int,
    )

    private external fun recordRideshareRequest(
        ref: Long,
        originLatitude: Double,
        originLongitude: Double,
        destinationLatitude: Double,
        destinationLongitude: Double,
        installed: Boolean,
    )

    /**
     * Does nothing unless there are sessions and the context is still alive.
     */
    private fun uploadSessions() {
        val context = contextRef.get()
        if (sessions != null && sessions!!.length() > 0 && context != null) {
            val fullPayload = JSONObject()
            fullPayload.put("sharing_systems_enabled", sharingSystemsEnabled)
            // This local shadows the field, so from here on sessions means the snapshot taken
            // before clearSessions swaps in an empty array and deletes the file; events recorded
            // during the post go to the new array.
            var sessions = this.sessions
            clearSessions()
            fullPayload.put("sessions", sessions)
            // Sessions are written back to disk unless the upload succeeded
            try {
                try {
                    val string =
                        encryptPayload(fullPayload)
                            ?: throw Exception("Encryption failed")
                    val params = HashMap<String, String>()
                    params["encrypted_string"] = string
                    val payload = QueryStringBuilder.build(params)
                    // On a successful post the method returns and the snapshot is dropped; any
                    // exception falls through to writing the snapshot back to disk.
                    BaseOnlineSource(true).post(statUrl, payload)
                    return
                } catch (e: Exception) {
                    // Network and I/O failures are expected when offline and are not reported;
                    // other exceptions go to Crashlytics.
                    if (e !is HttpException &&
                        e !is UnknownHostException &&
                        e !is IOException
                    ) {
                        val ignored = e.message
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                    if (e is OutOfMemoryError) {
                        sessions = null
                    }
                }
            } catch (e: Throwable) {
                if (sessions != null && sessions.length() > 0) {
                    saveSessionsToDisk(sessions)
                }
                throw e
            }
            if (sessions != null && sessions.length() > 0) {
                saveSessionsToDisk(sessions)
            }
        }
    }

    /**
     * Runs from IO coroutines and from the caller's thread, so it is synchronized to start at most
     * one session at a time.
     */
    @Synchronized
    private fun ensureSession() {
        if (session == null) {
            if (sessions == null) {
                sessions = JSONArray()
                // The read runs in a coroutine that locks this manager, so it cannot start until
                // ensureSession returns; cached entries are appended to the array after that.
                readSessionsFromDisk()
            }
            startSessionNative()
            session = Session()
        }
    }

    /**
     * Overwrites the file with the whole array; a null or empty array writes nothing and leaves
     * any existing file. Write errors are reported, not thrown.
     */
    @Synchronized
    private fun saveSessionsToDisk(sessions: JSONArray?) {
        if (sessions != null && sessions.length() > 0) {
            try {
                val fos = FileOutputStream(sessionsFilePath)
                fos.use {
                    val streamWriter = OutputStreamWriter(fos, "UTF-8")
                    streamWriter.write(sessions.toString())
                    streamWriter.flush()
                    streamWriter.close()
                    fos.close()
                }
            } catch (e: Exception) {
                val ignored = e.message
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Assigns a new array instead of emptying the old one, so a snapshot held by uploadSessions
     * keeps its contents.
     */
    @Synchronized
    private fun clearSessions() {
        sessions = JSONArray()
        File(sessionsFilePath).delete()
    }

    /**
     * Maps each sharing system's name to whether it is enabled; a later system with the same name
     * overwrites the earlier one, and a missing context gives an empty object.
     */
    private val sharingSystemsEnabled: JSONObject
        get() {
            val context = contextRef.get()
            val sharingSystemsEnabled = JSONObject()
            if (context != null) {
                val modes = TransitLib.getInstance(context).sharingSystems
                for (layer in modes) {
                    try {
                        sharingSystemsEnabled.putOpt(layer.name, layer.isEnabled)
                    } catch (ignored: JSONException) {
                    }
                }
            }
            return sharingSystemsEnabled
        }

    /**
     * CBC with PKCS5 padding rounds the output up to the next multiple of 16 bytes: 20 input bytes
     * give 32, and 32 give 48.
     */
    @Throws(Exception::class)
    private fun encryptAes(
        key: ByteArray,
        data: ByteArray,
    ): ByteArray {
        val keySpec = SecretKeySpec(key, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val iv = ByteArray(16)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvParameterSpec(iv))
        return cipher.doFinal(data)
    }

    /**
     * Adds a device object with the stored push token to obj itself before serializing it. The key
     * comes from the first ten characters of the UDID; a shorter UDID makes substring throw, which
     * uploadSessions catches and reports, and the sessions are saved to disk.
     */
    private fun encryptPayload(obj: JSONObject): String? {
        val udid = UdidManager.getOpenUdid()
        if (preferences.contains("push_token")) {
            val deviceObject = JSONObject()
            deviceObject.put("push_token", preferences.getString("push_token", null))
            obj.put("device", deviceObject)
        }
        val rawString = obj.toString()
        val sha1BytesKey = deriveKey(udid.substring(0, 10))
        val rawBytes = rawString.toByteArray(charset("UTF-8"))
        val encryptedBytes = encryptAes(sha1BytesKey, rawBytes)
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
    }

    /**
     * Derives the AES key from the given string using SHA-256.
     *
     * @param seed the string the key is derived from
     * @return the Key that should be used for decryption or encryption.
     */
    private fun deriveKey(seed: String): ByteArray {
        // SHA-256 always gives 32 bytes, so the key length is fixed whatever the seed's length.
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        val utf8bytes = seed.toByteArray(charset("UTF-8"))
        val intermediate = digest.digest(utf8bytes)
        return intermediate
    }

    /**
     * Type codes for the native recorders; any service that is not one of these three types gets
     * 0.
     */
    private fun serviceTypeOf(service: NearbyService): Int =
        when (service) {
            is NearbyRoute -> 1
            is NearbySimpleItems -> 4
            is NearbyRideshare -> 5
            else -> 0
        }

    /**
     * Returns null when the native string does not parse, and endSession then adds no entry for
     * that session.
     */
    private val statJson: JSONObject?
        get() {
            try {
                return JSONObject(getStatJSON())
            } catch (ignored: Exception) {
                return null
            }
        }

    /**
     * Files with 200 or more entries are dropped whole, though the file is still deleted, and null
     * entries are skipped. Deleting after reading keeps entries from loading twice. A
     * JSONException skips the delete, so a malformed file stays on disk and is not reported.
     */
    private fun readSessionsFromDisk() {
        GlobalScope.launch(Dispatchers.IO) {
            synchronized(this@StatsManager) {
                try {
                    val sessionFile = File(sessionsFilePath)
                    if (sessionFile.exists()) {
                        val fis = FileInputStream(sessionsFilePath)
                        fis.use {
                            val sessionsJson = IoUtils.readAll(fis)
                            if (!TextUtils.isEmpty(sessionsJson)) {
                                val cachedSessions = JSONArray(sessionsJson)
                                if (cachedSessions.length() < 200) {
                                    for (i in 0 until cachedSessions.length()) {
                                        val session = cachedSessions.get(i)
                                        if (session != null) {
                                            sessions?.put(session)
                                        }
                                    }
                                }
                            }
                            fis.close()
                        }
                        sessionFile.delete()
                    }
                } catch (e: JSONException) {
                } catch (e: Exception) {
                    val ignored = e.message
                    if (e !is FileNotFoundException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        }
    }

    /**
     * A session is started even when service is null; only routes also record an agency
     * interaction.
     */
    fun recordServiceHit(service: NearbyService?) {
        GlobalScope.launch(Dispatchers.IO) {
            ensureSession()
            if (service != null) {
                recordServiceTap(service._ref, serviceTypeOf(service))
                if (service is NearbyRoute) {
                    AnalyticUtility.recordAgencyInteraction(service.feedID)
                }
            }
        }
    }

    /**
     * The default extra is a new object per call, but a caller's object is modified in place. A
     * session is started only when placemark is present; otherwise the event is lost if no session
     * is open. The login flag is written even then.
     */
    fun recordSharingEvent(
        layer: MapLayer?,
        placemark: MapLayerPlacemark?,
        action: String,
        thirdPartyCustomerId: String?,
        extra: JSONObject = JSONObject(),
    ) {
        try {
            if (!TextUtils.isEmpty(thirdPartyCustomerId)) {
                extra.put("third_party_customer_id", thirdPartyCustomerId)
            }
            if (lastLocation != null) {
                extra.put("user_latitude", lastLocation?.latitude)
                extra.put("user_longitude", lastLocation?.longitude)
            }
        } catch (ignored: JSONException) {
        }
        if (placemark != null) {
            ensureSession()
        }
        session?.sharingReservation(layer, placemark, action, extra)
        if (action == "sign-in-successful" && layer != null) {
            val editor = preferences.edit()
            editor?.putBoolean("login_sent_" + layer.identifier.value, true)?.apply()
        }
    }

    /**
     * Never starts a session, so the payload is dropped when none is open; when a user placemark
     * is set, its coordinates are added to the payload's extra object, which is created if absent.
     */
    fun recordSharingPayload(payload: JSONObject) {
        if (session != null) {
            try {
                if (userPlacemark != null) {
                    var extra = payload.optJSONObject("extra")
                    if (extra == null) {
                        extra = JSONObject()
                        payload.put("extra", extra)
                    }
                    extra.put("user_latitude", userPlacemark?.latitude)
                    extra.put("user_longitude", userPlacemark?.longitude)
                }
            } catch (ignored: JSONException) {
            }
            session?.recordSharingAction(payload)
        }
    }

    /**
     * Runs on the caller's thread, unlike the view and tap recorders, which use an IO coroutine.
     */
    fun recordSharingHit(
        pin: MapLayerPlacemark,
        layer: MapLayer,
    ) {
        ensureSession()
        session?.hitSharing(pin, layer)
    }

    fun setUserPlacemark(placemark: Placemark?) {
        this.userPlacemark = placemark
    }

    fun setLocation(location: Location?) {
        lastLocation = location
    }

    /**
     * The field is cleared at once, so record calls made while this coroutine runs open a new
     * session.
     */
    fun endSession() {
        val currentSession = session
        if (currentSession != null) {
            session = null
            GlobalScope.launch(Dispatchers.IO) {
                val json = statJson
                if (json != null) {
                    synchronized(this@StatsManager) {
                        sessions?.put(currentSession.updateJSONRepresentation(json))
                    }
                }
                try {
                    if (TransitConnectivityManager.isConnected(contextRef.get())) {
                        // Clearing the singleton first makes the next obtain build a new manager
                        // with its own sessions, while this one finishes the upload; when offline
                        // the instance is kept and the sessions go to disk.
                        setInstance(null)
                        uploadSessions()
                    } else {
                        saveSessionsToDisk(sessions)
                    }
                } catch (e: JSONException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    fun recordNearbyView(service: NearbyService?) {
        GlobalScope.launch(Dispatchers.IO) {
            ensureSession()
            if (service != null) {
                recordServiceView(service._ref, serviceTypeOf(service))
                if (service is NearbyRoute) {
                    AnalyticUtility.recordAgencyInteraction(service.feedID)
                }
            }
        }
    }

    /**
     * Same as recordSharingEvent with a new empty extra object.
     */
    fun recordSharing(
        layer: MapLayer?,
        placemark: MapLayerPlacemark?,
        action: String,
        thirdPartyCustomerId: String?,
    ) {
        recordSharingEvent(layer, placemark, action, thirdPartyCustomerId)
    }

    /**
     * The context is read before the coroutine starts. The first leg with a rideshare product is
     * used, and nothing is recorded when no leg has one or the context is gone.
     */
    fun recordRequestRideshare(tripPlan: TripPlan) {
        val context = contextRef.get()
        GlobalScope.launch(Dispatchers.IO) {
            ensureSession()
            var rideshareProduct: RideshareProduct? = null
            for (leg in tripPlan.legs) {
                if (leg.rideshareProduct != null) {
                    rideshareProduct = leg.rideshareProduct
                    break
                }
            }
            if (rideshareProduct != null && context != null) {
                recordRideshareRequest(
                    tripPlan.start,
                    tripPlan.end,
                    rideshareProduct,
                    InstalledApp.isInstalled(context, rideshareProduct.getPackageName()),
                )
            }
        }
    }

    /**
     * Launches its own coroutine, so a call from recordRequestRideshare records on a second IO
     * coroutine.
     */
    fun recordRideshareRequest(
        origin: Placemark,
        destination: Placemark,
        rideshareProduct: RideshareProduct,
        appInstalled: Boolean,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            ensureSession()
            recordRideshareRequest(
                rideshareProduct._ref,
                origin.latitude,
                origin.longitude,
                destination.latitude,
                destination.longitude,
                appInstalled,
            )
        }
    }

    /**
     * obtain is synchronized on the companion, but getInstance and setInstance are not.
     */
    companion object {
        private var instance: StatsManager? = null

        @JvmStatic
        @Synchronized
        fun obtain(context: Context): StatsManager {
            // After endSession clears the instance, the next call here creates a new manager with
            // a new, unstarted session.
            if (getInstance() == null) {
                setInstance(StatsManager(context))
            }
            return getInstance()!!
        }

        fun getInstance(): StatsManager? = instance

        fun setInstance(`object`: StatsManager?) {
            instance = `object`
        }
    }
}
