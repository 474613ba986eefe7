/*
 * Resolves a host name for OkHttp and reorders the result so that every IPv4 address comes before
 * any other address.
 */
package com.calvalio.droid.shared.data

import okhttp3.Dns
import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException

class Ipv4FirstDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = InetAddress.getAllByName(hostname)
        if (addresses == null || addresses.isEmpty()) {
            throw UnknownHostException("Bad host: $hostname")
        }

        // Two passes over the same array keep the resolver's order within each group, so [v6a,
        // v4b, v6c] becomes [v4b, v6a, v6c].
        val orderedAddresses = ArrayList<InetAddress>()
        for (address in addresses) {
            if (address is Inet4Address) {
                orderedAddresses.add(address)
            }
        }
        for (address in addresses) {
            if (address !is Inet4Address) {
                orderedAddresses.add(address)
            }
        }
        return orderedAddresses
    }
}
