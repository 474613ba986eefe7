/*
 * Acts as the system network callback for a ConnectivityLiveData it creates. It registers itself
 * through that live data on process ON_RESUME and unregisters on ON_PAUSE. Each available or lost
 * network makes the live data recompute its status, and the companion functions forward to
 * ConnectivityLiveData's static checks.
 */
package com.calvalio.droid.shared.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.touch.ProcessLifecycles

open class TransitConnectivityManager(context: Context, networkBuilder: NetworkRequest.Builder) : ConnectivityManager.NetworkCallback(), LifecycleObserver {
    override fun onAvailable(network: Network) {
        connectivityLiveData.onNetworkChanged()
    }

    /**
     * Passing the lost network keeps it out of the recount.
     */
    override fun onLost(lostNetwork: Network) {
        connectivityLiveData.onNetworkChanged(lostNetwork)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        connectivityLiveData.unregisterCallback(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        connectivityLiveData.registerCallback(this)
    }

    val connectivityLiveData: ConnectivityLiveData

    companion object {
        @JvmStatic
        fun getConnectionType(context: Context?): Int {
            return ConnectivityLiveData.getConnectionType(context)
        }

        @JvmStatic
        fun isConnected(context: Context?): Boolean {
            return ConnectivityLiveData.isConnected(context)
        }
    }

    /**
     * The live data must be assigned before addObserver, because adding an observer can replay
     * lifecycle events at once and reach resume, which uses it.
     */
    init {
        connectivityLiveData = ConnectivityLiveData(context, networkBuilder)
        ProcessLifecycles.getProcessLifecycle().addObserver(this)
    }
}
