/*
 * MAIL and PLAY_STORE each return their own string resource id from the abstract getValueId.
 */
package com.calvalio.droid.shared.util

import com.calvalio.CAL.R

enum class ReviewOutcome {
    MAIL {
        override fun getValueId(): Int = R.string.stats_property_review_outcome_mail
    },
    PLAY_STORE {
        override fun getValueId(): Int = R.string.stats_property_review_outcome_store
    };

    abstract fun getValueId(): Int
}
