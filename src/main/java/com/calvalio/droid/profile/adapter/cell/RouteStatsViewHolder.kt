/*
 * Route cell that shows crowdsourcing stats: a score bubble, a ranking view and, when Royale is
 * available, a leaderboard button. bind stores the route, stats and mode, colors the views from
 * the route, calls refreshStats and subscribes to toggleSubject. Taps on the container are logged
 * and pushed into toggleSubject; after throttling they reach onToggleEmitted on the main thread,
 * which flips mode and calls refreshStats again. The current subscription is held in subscription
 * and replaced on each bind.
 */
package com.calvalio.droid.profile.adapter.cell

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.RouteCrowdsourceCellBinding
import com.calvalio.CAL.R
import com.calvalio.droid.profile.viewmodel.SectionMode
import com.calvalio.droid.royale.LeaderboardScreen
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourcePeriodStats
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.TransitConnectivityManager
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import app.profile.list.RouteDetailAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import schedulers.SchedulerProvider
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class RouteStatsViewHolder(
    private val binding: RouteCrowdsourceCellBinding,
) : RouteDetailAdapter.RouteBackgroundViewHolder(binding.getRoot()) {
    private lateinit var route: NearbyRoute
    private var stats: CrowdsourceRouteStats? = null
    private lateinit var mode: SectionMode
    private var subscription: Disposable? = null
    /**
     * Lives as long as the holder and is shared across rebinds, so an old subscription left in
     * place would make each tap toggle once per earlier bind.
     */
    private val toggleSubject = PublishSubject.create<Boolean>()

    private fun applyColors(
        accent: Int,
        textColor: Int,
    ) {
        // Derives two tones from the route color by scaling saturation (hsv[1]) and value (hsv[2])
        // by factors chosen by the contrast index. Android pins out-of-range HSV values, so for
        // index 0 a value of 0.5 becomes 1.22 and 1.26, and both end as 1.0.
        val index = ColorUtils.pickContrastIndex(accent, textColor)
        val hsv = FloatArray(3)
        val hsv2 = FloatArray(3)
        Color.colorToHSV(accent, hsv)
        Color.colorToHSV(accent, hsv2)
        when (index) {
            0 -> {
                hsv[1] *= 0.81f
                hsv[2] *= 2.44f
                hsv2[1] *= 0.61f
                hsv2[2] *= 2.52f
            }

            1 -> {
                hsv[1] *= 1.22f
                hsv[2] *= 0.73f
                hsv2[1] *= 1.31f
                hsv2[2] *= 0.67f
            }

            // Index 2 and any other index use the same factors.
            2 -> {
                hsv[1] *= 0.65f
                hsv[2] *= 1.54f
                hsv2[1] *= 0.81f
                hsv2[2] *= 1.51f
            }

            else -> {
                hsv[1] *= 0.65f
                hsv[2] *= 1.54f
                hsv2[1] *= 0.81f
                hsv2[2] *= 1.51f
            }
        }
        // hsv2 is passed as the first gradient color and hsv as the second, with the text color
        // third.
        binding.crowdRanking.setGradientColors(Color.HSVToColor(hsv2), Color.HSVToColor(hsv), textColor)
    }

    fun bind(
        route: NearbyRoute,
        stats: CrowdsourceRouteStats?,
        mode: SectionMode,
    ) {
        this.route = route
        this.stats = stats
        this.mode = mode

        val context = binding.getRoot().getContext()

        val textColor = route.getTextColor(context)
        // Both stats texts use the text color run through withAlphaPercent(80).
        val subtitleTextColor = ColorUtils.withAlphaPercent(80, textColor)

        binding.periodStatsTitle.setTextColor(subtitleTextColor)
        binding.periodStatsSubtitle.setTextColor(subtitleTextColor)

        applyColors(route.getColor().get(context), textColor)
        if (TransitLib.isRoyaleAvailable()) {
            binding.leaderboardText.setTextColor(subtitleTextColor)
            binding.leaderboardArrow.setColorFilter(textColor)
            binding.leaderboardButton.setOnClickListener { v -> this@RouteStatsViewHolder.openLeaderboard(context, route, v) }
            binding.leaderboardButton.setVisibility(View.VISIBLE)
        } else {
            binding.leaderboardButton.setVisibility(View.GONE)
        }
        // Each bind sets a new listener that captures the newly bound route.
        binding.container.setOnClickListener { v -> this@RouteStatsViewHolder.onCrowdsourcingClicked(route, this, v) }

        this.refreshStats()

        // Disposes the subscription from an earlier bind before subscribing again. The new chain
        // keeps the first tap and drops others within 200 ms after it, delivers on the main thread
        // because toggleMode touches views, and turns an error into a single false, which toggles
        // nothing.
        if (this.subscription != null) {
            this.subscription!!.dispose()
        }

        // taps on the summary switch between the lifetime and monthly period
        this.subscription =
            this.toggleSubject
                .onErrorReturn { false }
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(SchedulerProvider.background())
                .subscribe { b -> this@RouteStatsViewHolder.onToggleEmitted(b) }
    }

    /**
     * LIFETIME mode shows stats.periodStats under the lifetime title, and every other mode shows
     * stats.overallStats under the month title; null stats give null here. Offline, the bubble
     * shows a placeholder and no score is animated, though the ranking still gets setStats.
     */
    private fun refreshStats() {
        val titleId: Int
        val statsToShow: CrowdsourcePeriodStats?

        if (SectionMode.LIFETIME == this.mode) {
            statsToShow = this.stats?.periodStats
            titleId = R.string.go_stats_lifetime
        } else {
            statsToShow = this.stats?.overallStats
            titleId = R.string.go_stats_month
        }

        binding.periodStatsTitle.setText(titleId)
        binding.crowdRanking.setStats(statsToShow, false)

        if (!TransitConnectivityManager.Companion.isConnected(itemView.getContext())) {
            binding.goScoreBubble.showPlaceholder()
            binding.periodStatsSubtitle.setText(R.string.helped_users_offline_subtitle)
        } else {
            binding.goScoreBubble.setColors(
                darkenBackground(this.route),
                this.route.getTextColor(itemView.getContext()),
            )
            binding.periodStatsSubtitle.setText(R.string.riders_thanking_you)

            if (statsToShow != null) {
                // With stats present, the bubble animates to their total, and the ranking
                // animation is posted to crowdRanking's queue so it runs after the current
                // main-thread work, after setStats above.
                binding.goScoreBubble.animateToScore(statsToShow.total)
                val finalStatsToShow: CrowdsourcePeriodStats? = statsToShow
                binding.crowdRanking.post(Runnable { this@RouteStatsViewHolder.bindStats(finalStatsToShow) })
            } else {
                // Online but without stats, the bubble animates to zero.
                binding.goScoreBubble.animateToScore(0)
            }
        }
    }

    private fun bindStats(period: CrowdsourcePeriodStats?) {
        binding.crowdRanking.animateStats(period)
    }

    private fun toggleMode() {
        // Any mode other than LIFETIME switches to LIFETIME.
        if (this.mode == SectionMode.LIFETIME) {
            this.mode = SectionMode.MONTHLY
        } else {
            this.mode = SectionMode.LIFETIME
        }

        this.refreshStats()
    }

    private fun openLeaderboard(
        context: Context,
        route: NearbyRoute,
        v: View,
    ) {
        context.startActivity(
            LeaderboardScreen.createIntent(
                context,
                route,
                LeaderboardScreen.AnalyticSource.PROFILE_ROUTE,
            ),
        )
    }

    private fun onCrowdsourcingClicked(
        route: NearbyRoute,
        holder: RouteStatsViewHolder,
        v: View,
    ) {
        val util = AnalyticUtility.getInstance(v.getContext())
        util.trackNearbyService(
            R.string.stats_profile,
            R.string.stats_go_tap_crowdsourcing_summary_period,
            route,
        )
        // When called from bind's listener, holder is this holder; the tap is logged first, then
        // fed into the throttled stream.
        holder.toggleSubject.onNext(true)
    }

    private fun onToggleEmitted(b: Boolean) {
        // Only true toggles; the false produced by onErrorReturn is ignored.
        if (b) toggleMode()
    }

    companion object Factory {
        fun create(parent: ViewGroup): RouteStatsViewHolder {
            val binding =
                RouteCrowdsourceCellBinding.inflate(
                    LayoutInflater.from(parent.getContext()),
                    parent,
                    false,
                )
            return RouteStatsViewHolder(binding)
        }
    }
}
