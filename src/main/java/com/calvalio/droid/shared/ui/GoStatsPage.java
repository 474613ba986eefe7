/*
 * A card page showing crowdsourced statistics for a route: a score bubble, a ranking view, a
 * period title and the user's avatar. When stats are unavailable or invalid, the view flipper
 * shows an error message instead. setRouteStats, or updateStats later, stores two period stats,
 * the rider count and the avatar; applyRouteColors then tints the views and calls
 * updatePeriodStats, which fills everything in for the current period. Tapping the stats container
 * toggles period between 0 and 1 and refills the page. Stats must be stored before
 * updatePeriodStats reads them.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourcePeriodStats;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats;
import com.calvalio.droid.shared.model.cpp.royale.Avatar;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.ViewAnimations;
import com.calvalio.droid.shared.util.DimensionUtils;

import app.touch.ViewUtils;

public class GoStatsPage extends FrameLayout {
    @BindView(R.id.view_flipper)
    protected ViewFlipper viewFlipper;
    @BindView(R.id.stats_container)
    protected View statsContainer;
    @BindView(R.id.period_stats_title)
    protected TextView periodStatsTitle;
    @BindView(R.id.crowdBubble)
    protected GOScoreBubble GOScoreBubble;
    @BindView(R.id.crowd_source_error)
    protected TextView crowdSourceError;
    @BindView(R.id.crowd_ranking)
    protected CrowdRanking crowdRanking;
    @BindView(R.id.rewardCountContainer)
    protected RewardIncrementView rewardIncrementView;
    @BindView(R.id.avatar)
    protected AvatarView avatarView;
    /**
     * period 0 reads lifetimeStats and any other value reads monthStats; both are filled together
     * by setRouteStats or updateStats.
     */
    private CrowdsourcePeriodStats monthStats, lifetimeStats;
    private boolean animateScore;
    /**
     * The rider count from the latest stats; when animateScore is set, it is animated into the
     * bubble as an increment.
     */
    private int pendingScore;
    private NearbyRoute route;
    private AvatarClickListener listener;
    protected int period = 0;
    private Avatar userAvatar;

    /**
     * Used as the touch listener of statsContainer: it returns true, consuming the touch, only
     * when the touch falls inside avatarView, so other touches reach the container's click
     * handling.
     */
    private boolean isTouchOnAvatar(final View v, final MotionEvent event) {
        return ViewUtils.INSTANCE.isTouchInside(avatarView, event, 0, 0);
    }

    /**
     * listener is set by setRouteStats before the avatar click is wired.
     */
    private void handleAvatarClick(final View v) {
        listener.onAvatarClick();
    }

    public interface AvatarClickListener {
        void onAvatarClick();
    }

    public GoStatsPage(final Context context) {
        super(context);
        initView(context);
    }

    private void showCrowdError(boolean hasError) {
        // true shows the loading-error text and false the not-crowdsourced text; the flipper then
        // advances one child.
        crowdSourceError.setText(hasError ? R.string.error_loading_stats : R.string.non_crowdsourced_stats);
        viewFlipper.showNext();
    }

    private void applyRouteColors() {
        // Without a route nothing is colored or filled in; route is stored only by setRouteStats
        // when the stats are valid.
        if (route == null) return;
        int color = route.getColor().get(crowdRanking.getContext());
        int textColor = route.getTextColor(crowdRanking.getContext());
        crowdRanking.setColor(color);
        GOScoreBubble.setColors(color, textColor);
        periodStatsTitle.setTextColor(color);
        // Setting the click listener on every refresh replaces the earlier one.
        statsContainer.setOnClickListener(this::onStatsClick);
        updatePeriodStats();
    }

    private void onStatsClick(View view) {
        AnalyticUtility.getInstance(view.getContext()).trackNearbyService(R.string.stats_trip_plan_details,
                R.string.stats_go_tap_crowdsourcing_summary_period, route);
        // The fade-out starts, and updatePeriodStats then starts a 400 ms fade-in on the same
        // view.
        ViewAnimations.fadeOut(statsContainer, 800);
        // Toggles 0 to 1 and 1 to 0, switching between lifetime and month.
        period = period == 0 ? 1 : 0;
        updatePeriodStats();
    }

    private void updatePeriodStats() {
        CrowdsourcePeriodStats stats;
        String description;
        if (period == 0) {
            periodStatsTitle.setText(R.string.go_stats_lifetime);
            description = " " + getContext().getString(R.string.go_stats_lifetime);
            stats = lifetimeStats;
        } else {
            periodStatsTitle.setText(R.string.go_stats_month);
            description = " " + getContext().getString(R.string.go_stats_month);
            stats = monthStats;
        }
        // The bubble shows the total right away; the animate branch below overwrites it.
        GOScoreBubble.setScore(stats.total);
        // For a total of 250 the description becomes a space, the period label, ",250" and then
        // the riders text.
        description += "," + stats.total;
        description += getContext().getString(R.string.riders_thanking_you);
        crowdRanking.setStats(stats, true);
        // With a total of 250 and pendingScore 5, the bubble shows 245 and then counts up to 250
        // with a "+5" label; this repeats on each refresh, including period toggles, while
        // animateScore stays true.
        if (animateScore) {
            GOScoreBubble.setScore(stats.total - pendingScore);
            GOScoreBubble.addScore(pendingScore);
        }
        ViewAnimations.fadeIn(statsContainer, 400);
        // The ranking animation waits for the next layout pass so it uses measured sizes; the
        // listener removes itself so it fires once, and requestLayout below triggers that pass.
        crowdRanking.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                crowdRanking.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Invalid stats skip only the animation; setStats above was still applied.
                if (stats.isResponseValid()) {
                    crowdRanking.animateStats(stats);
                }
            }
        });
        setContentDescription(description);

        crowdRanking.requestLayout();
        statsContainer.setOnTouchListener(this::isTouchOnAvatar);
        // The avatar is bound and wired only when one was supplied, and it is visible only when
        // TransitLib reports Royale as available.
        if (userAvatar != null) {
            userAvatar.setEditable(true);
            avatarView.bind(userAvatar);
            avatarView.setOnClickListener(this::handleAvatarClick);
            avatarView.setVisibility(TransitLib.isRoyaleAvailable() ? View.VISIBLE : View.GONE);
        }
    }

    public void showReward(int incrementBy) {
        rewardIncrementView.showIncrement(incrementBy);
    }

    protected void initView(Context context) {
        ViewCompat.setElevation(this, DimensionUtils.dpToPixelsInt(4, context));
        LayoutInflater.from(context).inflate(R.layout.route_go_stats, this);
        ButterKnife.bind(this);
    }

    public NearbyRoute getRoute() {
        return route;
    }

    /**
     * If liveEnabled is false or the stats are invalid, only the error is shown and nothing but
     * the listener is stored. Returns this for chaining.
     */
    public GoStatsPage setRouteStats(NearbyRoute route, CrowdsourceRouteStats routeStats, Avatar avatar, boolean animate, AvatarClickListener listener) {
        this.listener = listener;
        if (routeStats.liveEnabled) {
            if (routeStats.hasInvalidStats()) {
                showCrowdError(true);
            } else {
                lifetimeStats = routeStats.periodStats;
                monthStats = routeStats.overallStats;
                pendingScore = routeStats.ridersCount;
                animateScore = animate;
                this.route = route;
                userAvatar = avatar;
                applyRouteColors();
            }
        } else {
            showCrowdError(false);
        }
        return this;
    }

    /**
     * Refreshes the page without changing the route or the animate flag, and is ignored unless
     * liveEnabled. Unlike setRouteStats, it skips the hasInvalidStats check. Because animateScore
     * keeps its earlier value, the new ridersCount may be animated again.
     */
    public void updateStats(CrowdsourceRouteStats routeStats, Avatar avatar) {
        if (routeStats.liveEnabled) {
            lifetimeStats = routeStats.periodStats;
            monthStats = routeStats.overallStats;
            pendingScore = routeStats.ridersCount;
            userAvatar = avatar;
            if (avatar != null) avatarView.bind(avatar);
            applyRouteColors();
        }
    }
}
