/*
 * Exposes a native alerts protocol, identified by a Long handle, as RxJava streams. Each observe
 * method builds a callback that forwards native responses and errors to an emitter or subject,
 * then registers it through addObserverToValidProtocol. The handle comes either from a context
 * through createProtocolWithContext or from a nearby route through updateAlertsProtocol. The
 * companion object reads and changes alert subscriptions, choosing native string keys by the kind
 * of service.
 */
package com.calvalio.droid.alert.service

import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.NearbySimpleItems
import com.calvalio.droid.shared.model.cpp.ServiceAlerts
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.Pair

class ServiceAlertsBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BasicViewModuleProtocolService(scope, dispatcher) {

    /**
     * Shared by every observeServiceAlerts call. As a BehaviorSubject it replays the latest
     * ServiceAlerts to each new subscriber.
     */
    private val alertsSubject: BehaviorSubject<ServiceAlerts> = BehaviorSubject.create()

    fun observePresentActionSheet(): Observable<Long> {
        // Observable.create runs this block once per subscription, so each subscriber registers
        // its own native callback.
        return Observable.create { emitter ->
            val childAlertHandler = object : CppValueCallback<Long?> {
                override fun onResponse(response: Long?) {
                    // A null id is dropped, so subscribers never see null.
                    if (!emitter.isDisposed) { response?.let { emitter.onNext(it) } }
                }
                override fun onError(error: Throwable) {
                    if (!emitter.isDisposed) { emitter.onError(error) }
                }
            }
            // The lambda reads protocolHandle when it runs, not when observePresentActionSheet is
            // called.
            addObserverToValidProtocol { createPresentActionSheetObservable(protocolHandle, childAlertHandler) }
        }
    }

    fun updateAlertsProtocol(nearbyRoute: NearbyRoute, routeIds: IntArray?) {
        // Only build the protocol from the route when none exists yet
        if (this.protocolHandle == 0L) {
            // The route's _ref is passed as its native handle, and routeIds fills the native
            // blocklistedRouteIds parameter.
            this.protocolHandle = this.createAlertsProtocolFromNearbyRoute(nearbyRoute._ref, routeIds)
        }
    }

    fun observePushNotificationOption(): Observable<Pair<NearbyRoute, String>> {
        return Observable.create { emitter ->
            val notifyOptionHandler = object : CppTwoValueCallback<NearbyRoute, String> {
                override fun onResponse(nearbyRoute: NearbyRoute, analytics: String) {
                    if (!emitter.isDisposed) { emitter.onNext(Pair(nearbyRoute, analytics)) }
                }
                override fun onError(error: Throwable) {
                    if (!emitter.isDisposed) { emitter.onError(error) }
                }
            }
            addObserverToValidProtocol { createPushNotificationOptionObservable(protocolHandle, notifyOptionHandler) }
        }
    }

    fun observeServiceAlerts(): Observable<ServiceAlerts> {
        // A fresh subject for each call that never receives values, only this handler's error.
        val errorSubject: BehaviorSubject<ServiceAlerts> = BehaviorSubject.create()
        val alertsHandler = object : CppValueCallback<ServiceAlerts> {
            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }
            override fun onResponse(response: ServiceAlerts) {
                alertsSubject.onNext(response)
            }
        }
        // Each call registers another handler, and every handler feeds its results to the same
        // alertsSubject. An error ends only the stream returned by its own call.
        this.addObserverToValidProtocol { createServiceAlertsObservable(protocolHandle, alertsHandler) }
        // Values come from the shared subject and errors from this call's subject, so one call's
        // failure leaves the other returned streams open.
        return alertsSubject.mergeWith(errorSubject)
    }

    /**
     * The base class receives the new protocol handle built from the given context handle.
     */
    override fun createProtocolWithContext(contextHandle: Long): Long {
        return this.createAlertsProtocolFromContext(contextHandle)
    }

    override external fun cleanUp(handle: Long)

    private external fun createAlertsProtocolFromContext(contextHandle: Long): Long
    private external fun createAlertsProtocolFromNearbyRoute(nearbyRouteHandle: Long, blocklistedRouteIds: IntArray?): Long
    private external fun createServiceAlertsObservable(protocolHandle: Long, responseCallback: CppValueCallback<ServiceAlerts>)
    private external fun createPushNotificationOptionObservable(protocolHandle: Long, responseCallback: CppTwoValueCallback<NearbyRoute, String>)
    private external fun createPresentActionSheetObservable(protocolHandle: Long, responseCallback: CppValueCallback<Long?>)

    companion object {
        // The type strings passed to native code. "transit" is used for NearbyRoute, and "sharing"
        // is used for NearbySimpleItems, with "global" standing in as the route ID.
        private val transitType = "transit"
        private val sharingType = "sharing"
        private val globalType = "global"

        @JvmStatic
        private external fun getCurrentSelectedHours(): String

        @JvmStatic
        private external fun subscriptionTypeForSubscription(transitType: String, nodeID: String, routeID: String): Int

        @JvmStatic
        private external fun updateSubscription(
            packageName: String,
            token: String,
            transitType: String,
            nodeID: String,
            routeID: String,
            granularity: Int,
            listener: TransitLib.SubscriptionChangeListener?
        )

        fun getSelectedHours(): String {
            return getCurrentSelectedHours()
        }

        fun getAlertSubscriptionType(service: NearbyService): NearbyRoute.AlertSubscriptionType {
            // The native result is used as an index into AlertSubscriptionType. For example, a
            // NearbySimpleItems with sharingSystemId 7 queries ("sharing", "7", "global"), and any
            // other service kind falls back to index 2.
            val granularity = when (service) {
                is NearbyRoute -> subscriptionTypeForSubscription(transitType, service.feedID.toString(), service.globalRouteID.toString())
                is NearbySimpleItems -> subscriptionTypeForSubscription(sharingType, service.sharingSystemId.toString(), globalType)
                else -> 2
            }
            // An index outside the enum's range throws ArrayIndexOutOfBoundsException.
            return NearbyRoute.AlertSubscriptionType.values()[granularity]
        }

        fun subscribeAlerts(
            packageName: String,
            token: String,
            service: NearbyService,
            type: NearbyRoute.AlertSubscriptionType,
            listener: TransitLib.SubscriptionChangeListener?
        ) {
            // type.ordinal is sent as the granularity, matching the index read back in
            // getAlertSubscriptionType. A service that is neither NearbyRoute nor
            // NearbySimpleItems makes no call.
            when (service) {
                is NearbyRoute -> updateSubscription(packageName, token, transitType, service.feedID.toString(), service.globalRouteID.toString(), type.ordinal, listener)
                is NearbySimpleItems -> updateSubscription(packageName, token, sharingType, service.sharingSystemId.toString(), globalType, type.ordinal, listener)
            }
        }
    }
}
