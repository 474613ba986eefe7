/*
 * Gives a TextView one of three ticket text styles: each applies a style resource, then sets
 * gravity, then a 1.4 line-spacing multiplier.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.components

import android.view.Gravity
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.belsavik.justride.sdk.R

fun TextView.setUniversalTicketTitleTextAppearance() {
    TextViewCompat.setTextAppearance(this, R.style.JustRideSDKUniversalTitleTextAppearance)
    gravity = Gravity.START
    setLineSpacing(0f, TEXT_LINE_HEIGHT_MULTIPLIER)
}

fun TextView.setUniversalTicketBodyTextAppearance() {
    TextViewCompat.setTextAppearance(this, R.style.JustRideSDKUniversalTicketBodyTextAppearance)
    gravity = Gravity.START
    setLineSpacing(0f, TEXT_LINE_HEIGHT_MULTIPLIER)
}

fun TextView.setUniversalTicketMainTextAppearance() {
    TextViewCompat.setTextAppearance(this, R.style.JustRideSDKUniversalMainTextAppearance)
    // The main style centres its text, while the title and body styles align to the start.
    gravity = Gravity.CENTER
    setLineSpacing(0f, TEXT_LINE_HEIGHT_MULTIPLIER)
}

/**
 * With zero extra spacing, a line whose font height is 10px takes up 14px.
 */
private const val TEXT_LINE_HEIGHT_MULTIPLIER = 1.4f
