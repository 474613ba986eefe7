/*
 * Exposes a fragment's display metrics from its resources, which requires the fragment to be
 * attached.
 */
package com.belsavik.justride.sdk.ui

import android.content.res.Resources
import android.util.DisplayMetrics

import androidx.fragment.app.Fragment

val Fragment.displayMetrics: DisplayMetrics
    get() {
        val resources: Resources = this.resources
        return resources.displayMetrics
    }
