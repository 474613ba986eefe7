package com.calvalio.droid.shared.model.cpp

/**
 * The Royale upsell row the native core puts in a schedule section: the nearby paywall's slogan,
 * button title, colours and action, shown by the same cell (RoyalePaywallCellHolder, as a schedule
 * cell). It travels inside the Serializable section.
 */
class RoyalePaywall(
    slogan: String,
    buttonTitle: String,
    paywallBackgroundColor: Colors,
    paywallForegroundColor: Colors,
    spinningRaysColor: Colors,
    buttonBackgroundColor: Colors,
    buttonTextColor: Colors,
    paywallAction: Long,
    bottomGlossColor: Colors
) : NearbyRoyalePaywall(slogan, buttonTitle, paywallBackgroundColor, paywallForegroundColor, spinningRaysColor,
    buttonBackgroundColor, buttonTextColor, paywallAction, bottomGlossColor)
