package com.calvalio.droid.shared.ui

import com.calvalio.droid.shared.util.ScrollPagingDirection

/**
 * Every callback defaults to a no-op, so implementers override only the ones they need.
 */
interface PageChangeCallback {
    fun onSelectedPageChanged(
        page: Int,
        previousPage: Int,
    ) {}

    fun onScrollStateChanged(state: Int) {}

    fun onPendingPageChanged(settledPage: Int, pendingPage: Int) {}

    fun onPageOffset(
        settledPage: Int,
        offset: Float,
        offsetPixels: Int,
        pendingPage: Int?,
        direction: ScrollPagingDirection,
    ) {}
}
