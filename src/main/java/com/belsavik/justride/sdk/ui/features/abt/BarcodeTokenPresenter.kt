package com.belsavik.justride.sdk.ui.features.abt

import com.belsavik.justride.sdk.generators.abt.AccountBarcodeGenerator

/**
 * The account barcode's current payload and the seconds until it changes, from the account's
 * barcode generator; null when the payload can't be made.
 */
internal class BarcodeTokenPresenter(private val generator: AccountBarcodeGenerator) {

    val payload: Pair<String, Int>?
        get() {
            val result = generator.generatePayload()
            if (result.hasFailed() || result.payload == null) return null
            val secondsLeft = (REFRESH_SECONDS - (System.currentTimeMillis() / 1000) % REFRESH_SECONDS).toInt()
            return Pair(result.payload, secondsLeft)
        }

    private companion object {
        const val REFRESH_SECONDS = 10L
    }
}
