/*
 * Carries an unlock code and its details, keeping the expiration in milliseconds.
 */
package com.calvalio.droid.shared.model.cpp

class UnlockCodeResponse constructor(
    val code: String,
    expirationSeconds: Long,
    val numberOfBikes: Int,
    val mapLayerAction: MapLayerAction,
    val helpUrl: String,
    val extraInfo: String?,
) {
    val expiration: Long

    init {
        // Converts seconds to milliseconds, so 90 becomes 90000.
        this.expiration = expirationSeconds * 1000
    }

    /**
     * mapLayerAction and extraInfo are left out of this text.
     */
    override fun toString(): String = "UnlockCodeResponse(code='$code', expiration=$expiration, numberOfBikes=$numberOfBikes" +
            ",helpUrl='$helpUrl')"
}
