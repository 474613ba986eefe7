/*
 * Assigns and clears the eight view fields of GoStatsPage; GoStatsPage.initView reaches it through
 * ButterKnife.bind right after inflating route_go_stats.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class GoStatsPage_ViewBinding implements Unbinder {
    private GoStatsPage target;

    /**
     * Each id must exist in the inflated layout with the stated class, including the custom
     * GOScoreBubble, CrowdRanking, RewardIncrementView and AvatarView; a missing or mismatched
     * view throws at bind time and names the field.
     */
    public GoStatsPage_ViewBinding(GoStatsPage target, View source) {
        this.target = target;

        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'viewFlipper'", ViewFlipper.class);
        // statsContainer is taken as a plain View, so its type is not checked.
        target.statsContainer = Utils.findRequiredView(source, R.id.stats_container, "field 'statsContainer'");
        target.periodStatsTitle = Utils.findRequiredViewAsType(source, R.id.period_stats_title, "field 'periodStatsTitle'", TextView.class);
        target.GOScoreBubble = Utils.findRequiredViewAsType(source, R.id.crowdBubble, "field 'GOScoreBubble'", GOScoreBubble.class);
        target.crowdSourceError = Utils.findRequiredViewAsType(source, R.id.crowd_source_error, "field 'crowdSourceError'", TextView.class);
        target.crowdRanking = Utils.findRequiredViewAsType(source, R.id.crowd_ranking, "field 'crowdRanking'", CrowdRanking.class);
        target.rewardIncrementView = Utils.findRequiredViewAsType(source, R.id.rewardCountContainer, "field 'rewardIncrementView'", RewardIncrementView.class);
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarView.class);
    }

    @Override
    public void unbind() {
        GoStatsPage target = this.target;
        // Unbinding twice throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewFlipper = null;
        target.statsContainer = null;
        target.periodStatsTitle = null;
        target.GOScoreBubble = null;
        target.crowdSourceError = null;
        target.crowdRanking = null;
        target.rewardIncrementView = null;
        target.avatarView = null;
    }
}
