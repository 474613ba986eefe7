/*
 * Maps true to View.VISIBLE and false to View.GONE, never INVISIBLE.
 */
package com.belsavik.justride.sdk.extensions

import android.view.View

internal fun Boolean.toViewVisibility(): Int = if (this) View.VISIBLE else View.GONE
