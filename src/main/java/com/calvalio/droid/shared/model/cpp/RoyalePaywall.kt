package com.calvalio.droid.shared.model.cpp

import java.io.Serializable

/**
 * The Royale upsell row the native core puts in a schedule section, built like the nearby
 * paywall: a slogan, a button title and its colours. It travels inside the Serializable section.
 */
class RoyalePaywall(
    val slogan: String,
    val buttonTitle: String,
    val backgroundColor: Colors,
    val foregroundColor: Colors,
    val buttonBackgroundColor: Colors,
    val buttonTextColor: Colors
) : Serializable
