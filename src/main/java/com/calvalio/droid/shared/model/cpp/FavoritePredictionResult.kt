/*
 * Wraps one favorite prediction held by native code, with a placemark, a label, a score and the
 * engine outcome that produced it. The native handle is released through FinalizeDispatcher when
 * the object is finalized.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.CAL.R
import com.calvalio.droid.shared.util.FinalizeDispatcher

class FavoritePredictionResult(predictionId: Long, var placemark: Placemark?, createdAt: Long, label: String?, score: Float, outcomeIndex: Int) {
    var predictionId: Long = predictionId
        private set
    /**
     * outcomeIndex is an ordinal into FavoritePredictionResultOutcome, so it must match the enum's
     * declaration order; an out-of-range index throws.
     */
    val outcome = FavoritePredictionResultOutcome.values()[outcomeIndex]

    /**
     * Zero marks a handle that was absent or already released. Resetting it to 0 after dispatch
     * prevents a second release if finalize runs again.
     */
    protected fun finalize() {
        if (predictionId != 0L) {
            FinalizeDispatcher.dispatchFinalize(predictionId)
            predictionId = 0L
        }
    }

    /**
     * Each outcome carries a string resource id that names it for analytics. Reordering the
     * constants changes what every incoming index maps to.
     */
    enum class FavoritePredictionResultOutcome(val analyticsRes: Int) {
        Calendar(R.string.stats_property_prediction_engine_calendar),
        CalendarForcePlaceholder(R.string.stats_property_prediction_engine_calendar_placeholder),
        CalendarConfidentOverride(R.string.stats_property_prediction_engine_calendar_confident_override),
        DestinationPredictions(R.string.stats_property_prediction_engine_destination_prediction),
        SavedTrips(R.string.stats_property_prediction_engine_saved_trips),
        Guess(R.string.stats_property_prediction_engine_guess),
        Placeholder(R.string.stats_property_prediction_engine_placeholder)
    }
}
