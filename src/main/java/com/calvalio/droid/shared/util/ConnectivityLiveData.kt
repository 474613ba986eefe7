/*
 * Publishes a ConnectivityStatus, which pairs a connected flag with a ConnectionType ordinal
 * computed from the device's networks. registerCallback registers the given callback with the
 * network request built here and computes the status at once. In TransitConnectivityManager that
 * callback then calls onNetworkChanged on each change, and a new value is set only when it differs
 * from the current one. From API 23 (M) the status comes from the capabilities of every network
 * that has internet access and is not a VPN; on earlier levels it comes from the active network's
 * info. The companion functions hold no state and are also called through
 * TransitConnectivityManager.
 */
package com.calvalio.droid.shared.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import com.calvalio.droid.shared.service.RidingModeService
import location.StickyLiveData

class ConnectivityLiveData(context: Context, networkBuilder: NetworkRequest.Builder) : StickyLiveData<ConnectivityLiveData.ConnectivityStatus?>() {
    private val appContext: Context = context
    /**
     * Callbacks fire for networks of any of these five transports; which of them count toward the
     * status is decided later by getAllNetworkCapabilities.
     */
    private val networkRequest: NetworkRequest = networkBuilder
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .build()

    /**
     * Relies on ConnectivityStatus.equals, so a status with equal fields counts as unchanged; a
     * null current value differs from any status.
     */
    private fun isStateChanged(status: ConnectivityStatus?): Boolean {
        return value != status
    }

    fun unregisterCallback(networkCallback: ConnectivityManager.NetworkCallback) {

        // while riding, the network callback stays registered
        if (!RidingModeService.isRiding()) {
            val manager: ConnectivityManager? = getConnectivityManager(appContext)
            manager?.unregisterNetworkCallback(networkCallback)
        }
    }

    /**
     * Computing the status right after registering publishes a value even before the system
     * delivers any callback.
     */
    fun registerCallback(networkCallback: ConnectivityManager.NetworkCallback) {
        val manager: ConnectivityManager? = getConnectivityManager(appContext)
        if (manager != null) {
            manager.registerNetworkCallback(networkRequest, networkCallback)
        }
        onNetworkChanged()
    }

    /**
     * A non-null network is left out of the count; onLost passes the network just lost, so it
     * stops counting even if it is still listed. Example: Wi-Fi is lost while cellular remains, so
     * the status becomes connected with WWANConnected.
     */
    fun onNetworkChanged(network: Network? = null) {
        val status = ConnectivityStatus(
                isConnected(appContext, network),
                getConnectionType(appContext, network))
        if (isStateChanged(status)) {
            setValue(status)
        }
    }

    /**
     * Equality over both fields is what suppresses repeated values in onNetworkChanged; hashCode
     * combines the same two fields, so it stays consistent with equals.
     */
    class ConnectivityStatus(val isConnected: Boolean, val connectionType: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val that = other as ConnectivityStatus
            return if (isConnected != that.isConnected) false else connectionType == that.connectionType
        }

        override fun hashCode(): Int {
            var result = if (isConnected) 1 else 0
            result = 31 * result + connectionType
            return result
        }

        override fun toString(): String {
            return "Connectivity(isConnected=$isConnected, connectionType=$connectionType)"
        }
    }

    /**
     * Only the ordinals leave this class (NotConnected 0, WifiConnected 1, WWANConnected 2), so
     * reordering the constants changes the integers callers receive.
     */
    enum class ConnectionType {
        NotConnected, WifiConnected, WWANConnected
    }

    companion object {
        private fun getConnectivityManager(context: Context): ConnectivityManager? {
            return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        }

        /**
         * Keeps the capabilities of networks that have internet capability and are not VPNs,
         * skipping the given network as well as null networks or capabilities. Without a
         * ConnectivityManager the list is empty.
         */
        private fun getAllNetworkCapabilities(context: Context, network: Network?): List<NetworkCapabilities> {
            val capabilities: MutableList<NetworkCapabilities> = ArrayList()
            val connectivityManager = getConnectivityManager(context)
            if (connectivityManager != null) {
                for (currentNetwork in connectivityManager.allNetworks) {
                    if (currentNetwork != null) {
                        var currentCapabilities = connectivityManager.getNetworkCapabilities(currentNetwork)
                        if (currentCapabilities != null) {
                            if (!(currentCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                            currentCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) ||
                                    network == currentNetwork) {    // the given network is left out
                                currentCapabilities = null
                            }
                            if (currentCapabilities != null) {
                                capabilities.add(currentCapabilities)
                            }
                        }
                    }
                }
            }
            return capabilities
        }

        private fun getActiveNetworkInfo(context: Context): NetworkInfo? {
            val connectivityManager = getConnectivityManager(context)
                    ?: return null
            return connectivityManager.activeNetworkInfo
        }

        /**
         * Any of Wi-Fi, Ethernet, Bluetooth or cellular counts as a connected transport.
         */
        private fun hasConnectedTransport(capabilities: NetworkCapabilities): Boolean {
            return hasWifiEthernetOrBluetooth(capabilities) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        }

        /**
         * Ethernet and Bluetooth are grouped with Wi-Fi, so getConnectionType reports them as
         * WifiConnected.
         */
        private fun hasWifiEthernetOrBluetooth(capabilities: NetworkCapabilities): Boolean {
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        }

        /**
         * check state of the available networks
         *
         * @return true if at least one network other than [network] is connected
         */
        private fun hasConnectedNetwork(context: Context, network: Network?): Boolean {
            // An empty capability list gives false, for example when the only networks are VPNs or
            // when the one remaining network is the excluded one.
            var connected = false
            for (capabilities in getAllNetworkCapabilities(context, network)) {
                if (hasConnectedTransport(capabilities)) {
                    // If the network has at least one valid connected interface, then
                    // the device has at least one connected network.
                    connected = true
                }
            }
            return connected
        }

        /**
         * get the current connection type
         */
        fun getConnectionType(context: Context?, network: Network? = null): Int {
            if (context == null) {
                // without a context, assume Wi-Fi
                return ConnectionType.WifiConnected.ordinal
            }
            var type = ConnectionType.NotConnected.ordinal
            // The last network in allNetworks order decides the type. Wi-Fi then cellular gives
            // WWANConnected, and cellular then Wi-Fi gives WifiConnected. A network with neither
            // kind of transport leaves the earlier value, and no networks at all gives
            // NotConnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (capabilities in getAllNetworkCapabilities(context, network)) {
                    if (hasWifiEthernetOrBluetooth(capabilities)) {
                        type = ConnectionType.WifiConnected.ordinal
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        type = ConnectionType.WWANConnected.ordinal
                    }
                }
            } else {
                // Before M only the active network is consulted and the network argument is not
                // used. Only mobile and Wi-Fi types are mapped; any other type, such as Ethernet,
                // gives NotConnected.
                val networkInfo = getActiveNetworkInfo(context)
                if (networkInfo == null) {  //safety measure
                    return ConnectionType.NotConnected.ordinal
                }
                type = if (!networkInfo.isConnected) {
                    ConnectionType.NotConnected.ordinal
                } else {
                    when (networkInfo.type) {
                        ConnectivityManager.TYPE_MOBILE -> ConnectionType.WWANConnected.ordinal
                        ConnectivityManager.TYPE_WIFI -> ConnectionType.WifiConnected.ordinal
                        else -> ConnectionType.NotConnected.ordinal
                    }
                }
            }
            return type
        }

        /**
         * @return true if a connected network is available
         */
        fun isConnected(context: Context?, network: Network? = null): Boolean {
            // A null context gives false on every API level; before M the network argument is not
            // used.
            var result = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context != null) {
                    result = hasConnectedNetwork(context, network)
                }
            } else {
                if (context != null) {
                    val networkInfo = getActiveNetworkInfo(context)
                    result = networkInfo?.isConnected ?: false
                }
            }
            return result
        }
    }
}
