/*
 * A nearby service entry that shows a paywall, with a slogan, a button and its own colors.
 */
package com.calvalio.droid.shared.model.cpp

open class NearbyRoyalePaywall(
    open val slogan: String,
    open val buttonTitle: String,
    open val paywallBackgroundColor: Colors,
    open val paywallForegroundColor: Colors,
    open val spinningRaysColor: Colors,
    open val buttonBackgroundColor: Colors,
    open val buttonTextColor: Colors,
    open val paywallAction: Long,
    bottomGlossColor: Colors
): NearbyService() {
    /**
     * Copies the paywall colors into the base class's background, foreground and gloss fields so
     * they are read the same way as for other services.
     */
    init {
        this.backgroundColor = this.paywallBackgroundColor
        this.foregroundColor = this.paywallForegroundColor
        this.bottomGlossColor = bottomGlossColor
    }
}
