/*
 * Binds five views of TransitActivity's layout to its fields, and clears them again. The
 * constructor looks each view up by id under the given root. Butter Knife's findRequired helpers
 * throw IllegalStateException when an id is absent, naming the field in the message, and the
 * AsType variants also throw when the view has another class. unbind nulls the stored target
 * before the fields, so a second call fails with IllegalStateException instead of running again.
 */
package com.calvalio.droid.shared.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RewardsBubbleLayout;
import com.calvalio.droid.ticketing.ui.TicketLayout;

public class TransitActivity_ViewBinding implements Unbinder {
    private TransitActivity target;

    public TransitActivity_ViewBinding(TransitActivity transitActivity, View view) {
        this.target = transitActivity;
        transitActivity.mapTouchHelper = Utils.findRequiredView(view, R.id.focus_helper, "field 'mapTouchHelper'");
        transitActivity.screen = Utils.findRequiredViewAsType(view, R.id.screen, "field 'screen'", FrameLayout.class);
        transitActivity.content = Utils.findRequiredViewAsType(view, R.id.content, "field 'content'", FrameLayout.class);
        transitActivity.ticketLayout = Utils.findRequiredViewAsType(view, R.id.ticket_status, "field 'ticketLayout'", TicketLayout.class);
        transitActivity.rewardsBubbleLayout = Utils.findRequiredViewAsType(view, R.id.main_screen_rewards_bubble, "field 'rewardsBubbleLayout'", RewardsBubbleLayout.class);
    }

    @Override
    public void unbind() {
        TransitActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mapTouchHelper = null;
        target.screen = null;
        target.content = null;
        target.ticketLayout = null;
        target.rewardsBubbleLayout = null;
    }
}
