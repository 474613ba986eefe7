/*
 * Extension functions that give View several names for one action: each click helper passes the
 * view and lambda to ViewClickUtils.setThrottledClickListener, so all behave alike.
 * getOrDefaultValue also returns the default when the key maps to null.
 */
package extensions

import android.view.View
import views.ViewClickUtils

fun View.setOnSafeClickListener(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)

fun View.setClickListener(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)

fun View.setOnDebouncedClickListener(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)

fun View.setDebouncedOnClickListener(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)

fun View.onClick(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)

fun View.setOnClick(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)

fun View.clicks(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)

/** The value stored for [key], or [defaultValue] when there is none. */
fun <K, V> Map<K, V>.getOrDefaultValue(key: K, defaultValue: V): V = this[key] ?: defaultValue
