/*
 * Decides when to ask the user for an app review, shows the review dialog and records what
 * happened. The object exposes one shared ReviewPromptHelper, and its static methods delegate to
 * it. canPromptForReview is true only while no prompt date is stored and the user has made at
 * least minTripsForReview Go trips in the last thirty days. recordReviewPrompt sends an analytics
 * event and stores the current time as the prompt date. After that, canPromptForReview returns
 * false for as long as that preference stays set.
 */
package com.calvalio.droid.shared.util

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calvalio.CAL.R
import com.calvalio.droid.go.dialog.ReviewDialog
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats
import org.json.JSONException
import org.json.JSONObject

object ReviewPrompt {
    /**
     * This is the minimum count from TransitLib.getNumberOfGoTripInLastThirtyDays that allows a
     * prompt.
     */
    @JvmStatic
    val minTripsForReview = 5
    @JvmField
    val helper = ReviewPromptHelper()

    @JvmStatic
    fun shouldPromptReview(context: Context?): Boolean {
        return helper.canPromptForReview(context)
    }

    @JvmStatic
    fun promptForReview(activity: FragmentActivity?, rideStats: CrowdsourceRouteStats?, rideCount: Int) {
        helper.showReviewDialog(activity, rideStats, rideCount)
    }

    class ReviewPromptHelper {
        /**
         * Builds the analytics payload for the review event; every key is read from a string
         * resource, so the property names depend on those resources.
         */
        private fun buildReviewStats(
            context: Context,
            rideStats: CrowdsourceRouteStats?,
            rideCount: Int,
            numberOfGoTripsLastMonth: Int,
            state: String,
            reviewOutcome: String,
            reviewGranted: String
        ): JSONObject {
            // If a put throws JSONException, the error is reported to Crashlytics and an empty
            // object is returned, so tracking still goes ahead without properties.
            return try {
                JSONObject().apply {
                    // The two rank properties are added only when rideStats is present; the other
                    // properties are always written.
                    if (rideStats != null) {
                        put(context.getString(R.string.stats_property_user_rank_monthly), rideStats.overallStats.rank)
                        put(context.getString(R.string.stats_property_user_rank_alltime), rideStats.periodStats.rank)
                    }
                    put(context.getString(R.string.stats_property_leechers_ride), rideCount)
                    put(context.getString(R.string.stats_property_leechers_ride), rideCount)
                    put(context.getString(R.string.stats_property_user_monthly_go_trips), numberOfGoTripsLastMonth)
                    put(context.getString(R.string.stats_property_state), state)
                    put(context.getString(R.string.stats_property_review_outcome), reviewOutcome)
                    put(context.getString(R.string.stats_property_review_granted), reviewGranted)
                }
            } catch (e: JSONException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                JSONObject()
            }
        }

        fun canPromptForReview(context: Context?): Boolean {
            // A null context means no prompt.
            if (context == null) {
                return false
            }
            // A stored value of 0, the default, means no prompt has been recorded yet in the
            // "Transit" preferences.
            val reviewPromptDate = context.getSharedPreferences("Transit", Context.MODE_PRIVATE)
                .getLong("REVIEW_PROMPT_DATE_KEY", 0)
            return reviewPromptDate == 0L &&
                    TransitLib.getNumberOfGoTripInLastThirtyDays() >= minTripsForReview
        }

        fun recordReviewPrompt(
            activity: Activity,
            rideStats: CrowdsourceRouteStats?,
            rideCount: Int,
            numberOfGoTripsLastMonth: Int,
            state: ReviewState?,
            outcome: ReviewOutcome?,
            granted: ReviewGranted?
        ) {
            // A null state, outcome or grant becomes an empty string, and that empty string is
            // both sent to analytics and saved.
            val stateStr = state?.let { activity.getString(it.getValueId()) } ?: ""
            val outcomeStr = outcome?.let { activity.getString(it.getValueId()) } ?: ""
            val grantedStr = granted?.let { activity.getString(it.getValueId()) } ?: ""

            AnalyticUtility.getInstance(activity).trackWithProperties(
                0,
                R.string.stats_prompt_for_review,
                buildReviewStats(
                    activity,
                    rideStats,
                    rideCount,
                    numberOfGoTripsLastMonth,
                    stateStr,
                    outcomeStr,
                    grantedStr
                )
            )
            // Saves the prompt time together with the three strings; apply writes them
            // asynchronously, and once the time is stored it blocks later prompts.
            activity.getSharedPreferences("Transit", Context.MODE_PRIVATE)?.edit()
                ?.putLong("REVIEW_PROMPT_DATE_KEY", System.currentTimeMillis())
                ?.putString("REVIEW_PROMPT_STATE_KEY", stateStr)
                ?.putString("REVIEW_PROMPT_OUTLINE_KEY", outcomeStr)
                ?.putString("REVIEW_PROMPT_REVIEW_KEY", grantedStr)
                ?.apply()
        }

        fun showReviewDialog(
            activity: FragmentActivity?,
            rideStats: CrowdsourceRouteStats?,
            rideCount: Int
        ) {
            // With no activity, nothing is shown and nothing is recorded.
            activity ?: return
            // The trip count is read when the dialog is shown and handed to ReviewDialog, which
            // can pass it back when the prompt is recorded.
            val numberOfGoTripsLastMonth = TransitLib.getNumberOfGoTripInLastThirtyDays()
            ReviewDialog.show(
                activity.supportFragmentManager,
                rideStats,
                rideCount,
                numberOfGoTripsLastMonth
            )
        }
    }
}
