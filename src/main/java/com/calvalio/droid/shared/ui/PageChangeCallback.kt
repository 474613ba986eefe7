package com.calvalio.droid.shared.ui

import com.calvalio.droid.shared.util.ScrollPagingDirection

/**
 * Only onPendingPageChanged and onPageOffset must be implemented. The others default to no-ops.
 */
interface PageChangeCallback {
    fun onSelectedPageChanged(
        page: Int,
        previousPage: Int,
    ) {}

    fun onScrollStateChanged(state: Int) {}

    fun onPendingPageChanged(settledPage: Int, pendingPage: Int)

    fun onPageOffset(
        settledPage: Int,
        offset: Float,
        offsetPixels: Int,
        pendingPage: Int?,
        direction: ScrollPagingDirection,
    )
}
