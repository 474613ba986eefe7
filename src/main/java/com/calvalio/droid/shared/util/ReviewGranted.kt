/*
 * Each constant supplies its own string resource id through getValueId; because that method is
 * abstract, every new constant must override it.
 */
package com.calvalio.droid.shared.util

import com.calvalio.CAL.R

enum class ReviewGranted {
    NEGATIVE {
        override fun getValueId(): Int = R.string.stats_property_review_granted_negative
    },
    NEUTRAL {
        override fun getValueId(): Int = R.string.stats_property_review_granted_neutral
    },
    POSITIVE {
        override fun getValueId(): Int = R.string.stats_property_review_granted_positive
    };

    abstract fun getValueId(): Int
}
