/*
 * Drives an unlock-code screen. updateUnlockData stores the view data and its response, and
 * LiveData fields derive the code, expiration, bike count, dock id and color from them. A
 * coroutine on the main thread sets countdownFinished to true once the expiration time passes.
 * startUnlock asks the layer's map overlay to perform the action and gets the result through a
 * single-use Rx subscription; a success replaces the response and restarts the countdown. Each
 * outcome is reported to analytics with a running attempt count, which cancelUnlock resets.
 */
package com.calvalio.droid.shared.view_model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.calvalio.CAL.R
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.model.ResponseWrapper
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.UnlockCodeResponse
import com.calvalio.droid.shared.util.AnalyticUtility
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UnlockCodeViewModel {
    /**
     * This class only stores the mode inside the view data and never branches on it.
     */
    enum class UnlockMode {
        CODE, COUNTDOWN
    }

    /**
     * Set through updateUnlockData; while it is null, startUnlock, trackState and the tracking in
     * openServiceUrl skip their work.
     */
    val viewDatas: MutableLiveData<UnlockCodeViewDatas?> = MutableLiveData()
    private val response = MutableLiveData<UnlockCodeResponse?>()
    /**
     * Each mapper ignores its argument and rereads response, so it recomputes only while observed
     * and whenever response is set, falling back to null or 0 when there is no response.
     */
    val code = response.map { _: UnlockCodeResponse? -> this.extractCode() }
    val expiration = response.map { _: UnlockCodeResponse? -> this.extractExpiration() }
    val numberOfBikes = response.map { _: UnlockCodeResponse? -> this.extractNumberOfBikes() }
    val color = viewDatas.map { viewData: UnlockCodeViewDatas? -> this.extractColor(viewData) }

    /**
     * SupervisorJob keeps one failed countdown from cancelling the whole scope, so later
     * countdowns can still launch.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private var countdownJob: Job? = null
    /**
     * Empty string when there is no response or its extraInfo is null.
     */
    val dockId: LiveData<String> = response.map { _: UnlockCodeResponse? ->
        this.extractDockId()
    }
    val countdownFinished: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    private var subscription: Disposable? = null
    /**
     * Attempts since the last cancelUnlock; it is incremented before tracking, so the first result
     * is reported with count 1.
     */
    private var unlockCount = 0

    /**
     * Only a future expiration starts a countdown: it cancels any running one, sets
     * countdownFinished to false, and sets it to true after the wait. Example: an expiration 30000
     * ms ahead waits about 30 s; one already past leaves countdownFinished untouched.
     */
    private fun startCounterInternal(response: UnlockCodeResponse) {
        val expirationTime = response.expiration
        if (expirationTime > System.currentTimeMillis()) {
            countdownJob?.cancel()
            countdownFinished.setValue(false)
            countdownJob = scope.launch {
                waitForExpirationTime(expirationTime)
                countdownFinished.setValue(true)
            }
        }
    }

    private fun extractCode(): String? {
        return if (response.getValue() != null) response.getValue()!!.code else null
    }

    /**
     * The delay is recomputed when the coroutine runs; a value at or below zero makes delay return
     * at once.
     */
    private suspend fun waitForExpirationTime(expiration: Long) {
        withContext(Dispatchers.Main) {
            val delay = expiration - System.currentTimeMillis()
            kotlinx.coroutines.delay(delay)
        }
    }

    private fun extractExpiration(): Long {
        return if (response.getValue() != null) response.getValue()!!
            .expiration else 0
    }

    private fun extractDockId(): String {
        return response.getValue()?.extraInfo ?: ""
    }

    private fun extractColor(viewData: UnlockCodeViewDatas?): Colors? {
        return viewData!!.layer.color
    }

    private fun extractNumberOfBikes(): Int {
        return if (response.getValue() != null) response.getValue()!!
            .numberOfBikes else 0
    }

    /**
     * The cast throws if the wrapper's data is not an UnlockCodeResponse. Disposing afterwards
     * clears the pending state, so a later cancelUnlock does not report this request as abandoned.
     */
    private fun onUnlockSuccess(context: Context, data: ResponseWrapper<*, *>?) {
        response.setValue(data!!.getData() as UnlockCodeResponse)
        startCounterInternal(data.getData() as UnlockCodeResponse)
        unlockCount++
        trackState(context, R.string.stats_property_state_completed)
        subscription?.dispose()
        subscription = null
    }

    /**
     * The error itself is not used; only the attempt count and the analytics state change.
     */
    private fun onUnlockError(context: Context, e: Throwable?) {
        unlockCount++
        trackState(context, R.string.stats_property_state_error)
        subscription?.dispose()
        subscription = null
    }

    private fun launchResponseUrl(context: Context) {
        ScreenNavigator.openCustomTab(
            context,
            if (response.getValue() != null) response.getValue()!!.helpUrl else null
        )
    }

    private fun trackState(context: Context, stateProperty: Int) {
        if (viewDatas.value != null) {
            AnalyticUtility.getInstance(context)
                .trackUnlockCode(
                    viewDatas.value!!.layer, viewDatas.value!!.placemark,
                    viewDatas.value!!.analyticSource, context.getString(stateProperty), unlockCount
                )
        }
    }

    fun updateUnlockData(unlockCodeViewDatas: UnlockCodeViewDatas) {
        this.viewDatas.setValue(unlockCodeViewDatas)
        response.setValue(unlockCodeViewDatas.response)
        startCounterInternal(unlockCodeViewDatas.response)
    }

    fun startUnlock(context: Context) {
        if (viewDatas.value != null) {
            // Throws ClassCastException unless context is a TransitActivity.
            val layerOverlay = MapBusinessService.getLayerOverlay(
                viewDatas.value!!.layer,
                context as TransitActivity
            )
            val deferredResponse = PublishSubject.create<ResponseWrapper<*, *>?>()
            subscription?.dispose()
            // Subscribing before performAction matters, because a PublishSubject does not replay
            // items emitted before a subscriber attaches.
            subscription = deferredResponse.subscribe(
                { data: ResponseWrapper<*, *>? -> this.onUnlockSuccess(context, data) },
                { e: Throwable? ->
                    this.onUnlockError(
                        context, e
                    )
                })
            layerOverlay.performAction(
                viewDatas.value!!.action, viewDatas.value!!.layer, viewDatas.value!!.placemark,
                viewDatas.value!!.marker, viewDatas.value!!.analyticSource, deferredResponse
            )
        }
    }

    fun openServiceUrl(context: Context) {
        if (viewDatas.value != null) {
            val analyticsUtility = AnalyticUtility.getInstance(context)
            val statsProperties = analyticsUtility.buildSharingSystemProperties(
                viewDatas.value!!.layer.identifier
            )
            analyticsUtility.trackWithProperties(
                viewDatas.value!!.analyticSource,
                R.string.stats_service_action_open_service_url, statsProperties
            )
        }
        // Runs even without view data; with no response, the help URL passed is null.
        launchResponseUrl(context)
    }

    fun cancelUnlock(context: Context) {
        // An unlock request still in progress counts as abandoned
        if (subscription != null && !subscription!!.isDisposed) {
            trackState(context, R.string.stats_property_state_abandon)
        }
        if (subscription != null) {
            subscription!!.dispose()
            subscription = null
        }
        // A cancelled countdown never sets countdownFinished to true; it keeps its last value.
        if (countdownJob != null) {
            countdownJob!!.cancel()
        }
        // The next unlock attempt is reported with count 1 again.
        unlockCount = 0
    }
}
