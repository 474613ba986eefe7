/*
 * Picks one of four modes from a service's favorite flag and its current alert subscription, then
 * restyles the shared subscription layout for that mode, using a ConstraintSet and the service's
 * colors. Clicks map the button id and the mode to a subscribe call and an analytics string, and
 * every click closes the sheet. A counter in the transit preferences limits the first-time
 * subscribe prompt to five showings. service must be set before the view is created. Without it,
 * no mode is chosen and the layout keeps its defaults.
 */
package com.calvalio.droid.routedetails

import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.calvalio.CAL.R
import com.calvalio.droid.alert.service.ServiceAlertsBusinessService
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.DimensionUtils
import preferences.AppPreferences

open class TransitFavoriteBottomSheet : ServiceAlertsSubscriptionBottomSheet() {
    /**
     * Computed in onViewCreated from service and then read by onClick. It stays null when service
     * is null.
     */
    protected open var mode: FavoriteMode? = null
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Decision table: favorite route with NEVER gives ROUTE_SUBSCRIBE; any other favorite gives
     * GENERAL_FAVORITE; a non-favorite that is not a route, or a route with NEVER, gives DISMISS;
     * a non-favorite route with any other subscription gives ROUTE_UNSUBSCRIBE.
     */
    private fun favoriteModeFor(nearbyService: NearbyService): FavoriteMode {
        val alertSubscriptionType = ServiceAlertsBusinessService.getAlertSubscriptionType(nearbyService)
        return if (nearbyService.isFavorite) {
            if (nearbyService is NearbyRoute && alertSubscriptionType === NearbyRoute.AlertSubscriptionType.NEVER) {
                FavoriteMode.ROUTE_SUBSCRIBE
            } else {
                FavoriteMode.GENERAL_FAVORITE
            }
        } else if (nearbyService !is NearbyRoute || alertSubscriptionType === NearbyRoute.AlertSubscriptionType.NEVER) {
            FavoriteMode.DISMISS
        } else {
            FavoriteMode.ROUTE_UNSUBSCRIBE
        }
    }

    /**
     * Read-increment-write on "favorite_number_shown", starting from 0 when the key is absent. For
     * example, a stored 4 becomes 5.
     */
    private fun incrementFavoriteShownCount() {
        val i = sharedPreferences.getInt("favorite_number_shown", 0) + 1

        sharedPreferences.edit()
            .putInt("favorite_number_shown", i)
            ?.apply()
    }

    private fun shouldShowSubscribeButtons(): Boolean {
        // ROUTE_SUBSCRIBE shows the buttons only while the counter is 0 through 4, so on the first
        // five showings. GENERAL_FAVORITE always shows them.
        return (mode == FavoriteMode.ROUTE_SUBSCRIBE && sharedPreferences.getInt("favorite_number_shown", 0) < 5) || mode == FavoriteMode.GENERAL_FAVORITE
    }

    override fun onClick(v: View) {
        // i holds the analytics string resource to report, and -1 means no tracking. With a
        // service present it starts as the "never" string, so a dismiss click reports never.
        var i = -1

        if (service != null) {
            i = R.string.stats_alert_subscribe_never

            when (v.id) {
                R.id.allTimesButton -> {
                    // Outside ROUTE_SUBSCRIBE this button reads "got it" or "stay subscribed", so
                    // it changes nothing and is not tracked.
                    if (mode == FavoriteMode.ROUTE_SUBSCRIBE) {
                        i = R.string.stats_alert_subscribe_all_time
                        subscribe(NearbyRoute.AlertSubscriptionType.ALL_TIME, service!!, subscriptionListener)
                    } else {
                        i = -1
                    }
                }
                R.id.commuteOnlyButton -> {
                    // In ROUTE_UNSUBSCRIBE this button is labelled unsubscribe. It subscribes
                    // NEVER and keeps the "never" string for analytics.
                    if (mode == FavoriteMode.ROUTE_SUBSCRIBE) {
                        i = R.string.stats_alert_subscribe_commute_hours_only
                        subscribe(NearbyRoute.AlertSubscriptionType.COMMUTE_HOURS, service!!, subscriptionListener)
                    } else {
                        subscribe(NearbyRoute.AlertSubscriptionType.NEVER, service!!, subscriptionListener)
                    }
                }
                R.id.dismissButton -> {
                    // Dismissing is tracked as never subscribing
                }
                else -> i = -1
            }
        }

        // analyticsValue takes precedence over analyticsSource. When both are null, nothing is
        // tracked.
        if (i != -1) {
            val value = analyticsValue
            if (value != null) {
                AnalyticUtility.getInstance(v.context).trackAlertSubscribe(service, i, value)
            } else {
                val source = analyticsSource
                if (source != null) {
                    AnalyticUtility.getInstance(v.context).trackAlertSubscription(service, i, source)
                }
            }
        }
        // Runs for every click, even when service is null.
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before shouldShowSubscribeButtons and incrementFavoriteShownCount read
        // it below.
        sharedPreferences =
            AppPreferences.getTransitPreferences(context)

        // Starts from the layout's current constraints. The visibility changes below are collected
        // here and applied together at the end.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.root)

        if (service != null) {
            mode = favoriteModeFor(service!!)
            if (shouldShowSubscribeButtons()) {
                constraintSet.setVisibility(binding.bottomSheetInstructionFirstTime.id, View.VISIBLE)
                if (mode == FavoriteMode.ROUTE_SUBSCRIBE) {
                    constraintSet.setVisibility(binding.bottomSheetBackground.id, View.VISIBLE)
                    // Counted only when the route-subscribe prompt is actually shown. After five
                    // showings, shouldShowSubscribeButtons hides the first-time views for this
                    // mode.
                    incrementFavoriteShownCount()
                }
            } else {
                constraintSet.setVisibility(binding.bottomSheetInstructionFirstTime.id, View.GONE)
                constraintSet.setVisibility(binding.bottomSheetBackground.id, View.GONE)
            }
            // intValue is the service color used for tints; intValue1 is the service's text color.
            val colors = service!!.getColor()
            val intValue = colors.get(binding.bottomSheetImage.context)
            val intValue1 = service!!.getTextColor(binding.bottomSheetImage.context)

            if (mode == FavoriteMode.ROUTE_SUBSCRIBE || mode == FavoriteMode.GENERAL_FAVORITE) {
                binding.bottomSheetTitle.setText(R.string.add_favorite_line_title)
                binding.bottomSheetImage.setImageResource(R.drawable.star)

                if (mode == FavoriteMode.ROUTE_SUBSCRIBE) {
                    binding.commuteOnlyButton.setText(R.string.commute_hours_only)
                    binding.allTimesButton.setText(R.string.at_all_times)
                    binding.allTimesButton.setBackgroundResource(R.drawable.rounded_action_button)
                    constraintSet.setVisibility(binding.bottomSheetInstruction.id, View.VISIBLE)
                    constraintSet.setVisibility(binding.commuteOnlyButton.id, View.VISIBLE)
                    constraintSet.setVisibility(binding.dismissButton.id, View.VISIBLE)
                    // The subscribe layout uses no bottom padding. The single-button variants
                    // below add 24dp instead.
                    binding.root.setPadding(0, 0, 0, 0)
                } else {
                    binding.allTimesButton.setText(R.string.got_it)
                    constraintSet.setVisibility(binding.bottomSheetInstruction.id, View.GONE)
                    constraintSet.setVisibility(binding.commuteOnlyButton.id, View.GONE)
                    constraintSet.setVisibility(binding.dismissButton.id, View.GONE)
                    val dpToPixelsInt = DimensionUtils.dpToPixelsInt(24, context)
                    binding.root.setPadding(0, 0, 0, dpToPixelsInt)
                }

                binding.allTimesButton.setTextColor(intValue1)
            } else if (mode == FavoriteMode.ROUTE_UNSUBSCRIBE) {
                binding.bottomSheetTitle.setText(R.string.remove_favorite_line_big_title)
                binding.bottomSheetInstruction.setText(R.string.remove_favorite_line_explanation)
                binding.bottomSheetImage.setImageResource(R.drawable.star_empty)
                binding.commuteOnlyButton.setText(R.string.unsubscribe)
                binding.allTimesButton.setText(R.string.stay_subscribed)
                // Here the stay-subscribed button uses the service color as its text over an empty
                // outline background, instead of the text color on a filled background.
                binding.allTimesButton.setTextColor(service!!.getColor().get(binding.allTimesButton.context))
                binding.allTimesButton.setBackgroundResource(R.drawable.rounded_empty_button)
                constraintSet.setVisibility(binding.bottomSheetInstruction.id, View.VISIBLE)
                constraintSet.setVisibility(binding.commuteOnlyButton.id, View.VISIBLE)
                constraintSet.setVisibility(binding.allTimesButton.id, View.VISIBLE)
                constraintSet.setVisibility(binding.dismissButton.id, View.GONE)
                val dpToPixelsInt = DimensionUtils.dpToPixelsInt(24, context)
                binding.root.setPadding(0, 0, 0, dpToPixelsInt)
            } else {
                // In DISMISS the sheet closes, but the tinting and applyTo below still run on this
                // view.
                dismiss()
            }

            // These tints are applied in every mode, including DISMISS.
            binding.bottomSheetImage.setColorFilter(intValue, PorterDuff.Mode.SRC_ATOP)
            binding.commuteOnlyButton.background.setColorFilter(PorterDuffColorFilter(intValue, PorterDuff.Mode.SRC_ATOP))
            binding.commuteOnlyButton.setTextColor(intValue1)
            binding.allTimesButton.background.setColorFilter(PorterDuffColorFilter(intValue, PorterDuff.Mode.SRC_ATOP))
        }
        // Applied even when service is null, leaving the cloned constraints unchanged.
        constraintSet.applyTo(binding.root)
    }

    /**
     * The modes returned by favoriteModeFor. onViewCreated and onClick branch on them for layout
     * and subscribe behaviour.
     */
    enum class FavoriteMode {
        ROUTE_SUBSCRIBE,
        ROUTE_UNSUBSCRIBE,
        GENERAL_FAVORITE,
        DISMISS
    }

    companion object {
        /**
         * Returns a bare instance. The caller assigns service, the analytics fields and the
         * listener afterwards.
         */
        fun newInstance(): TransitFavoriteBottomSheet {
            return TransitFavoriteBottomSheet()
        }
    }
}
