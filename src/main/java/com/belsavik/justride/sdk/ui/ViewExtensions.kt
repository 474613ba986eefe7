/*
 * Gives any View its display metrics from its resources, for use with the pixel conversion
 * extensions.
 */
package com.belsavik.justride.sdk.ui

import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View

val View.displayMetrics: DisplayMetrics
    get() {
        val resources: Resources = this.resources
        return resources.displayMetrics
    }
