/*
 * COMPLETED, ABANDON and DELAYED each return their own string resource id from getValueId, which
 * every new constant must override.
 */
package com.calvalio.droid.shared.util

import com.calvalio.CAL.R

enum class ReviewState {
    COMPLETED {
        override fun getValueId(): Int = R.string.stats_property_state_completed
    },
    ABANDON{
        override fun getValueId(): Int = R.string.stats_property_state_abandon
    },
    DELAYED{
        override fun getValueId(): Int = R.string.stats_property_state_delayed
    };

    abstract fun getValueId(): Int
}
