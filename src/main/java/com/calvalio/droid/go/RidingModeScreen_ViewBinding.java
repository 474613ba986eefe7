/*
 * Binds the views of a riding mode screen from its layout into the screen's fields, and clears
 * them again. The constructor first lets the base map screen binding do its part, then looks up
 * each view by id. A missing view, or one of the wrong type, makes Utils throw with the field name
 * in the message. unbind may run only once per binding: it nulls every field it set, then calls
 * the base unbind.
 */
package com.calvalio.droid.go;

import android.view.View;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.screen.BaseMapScreen_ViewBinding;
import com.calvalio.droid.shared.ui.RewardIncrementView;
import com.calvalio.droid.shared.ui.TouchThroughRecyclerView;
import com.calvalio.droid.shared.ui.TripHeader;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;

public class RidingModeScreen_ViewBinding extends BaseMapScreen_ViewBinding {
    private RidingModeScreen screen;

    public RidingModeScreen_ViewBinding(RidingModeScreen screen, View source) {
        // The base binding runs first, so the base map screen fields are set before the riding
        // mode ones.
        super(screen, source);
        this.screen = screen;
        screen.cancelRide = Utils.findRequiredViewAsType(source, R.id.cancel_go, "field 'cancelRide'", FloatingActionButton.class);
        screen.currentLocationButton = Utils.findRequiredViewAsType(source, R.id.current_location_button, "field 'currentLocationButton'", FloatingActionButton.class);
        screen.recyclerView = Utils.findRequiredViewAsType(source, R.id.riding_recycler, "field 'recyclerView'", TouchThroughRecyclerView.class);
        screen.tripHeader = Utils.findRequiredViewAsType(source, R.id.static_summary, "field 'tripHeader'", TripHeader.class);
        screen.muteButton = Utils.findRequiredViewAsType(source, R.id.mute_button, "field 'muteButton'", FloatingActionButton.class);
        screen.crowdIndicatorView = Utils.findRequiredViewAsType(source, R.id.crowd_indicator, "field 'crowdIndicatorView'", CrowdIndicatorView.class);
        // banner, compass, topContent, recyclerOverlay and mapBackground are bound as plain Views,
        // with no type check.
        screen.banner = Utils.findRequiredView(source, R.id.banner, "field 'banner'");
        screen.rewardCountContainer = Utils.findRequiredViewAsType(source, R.id.reward_count_container, "field 'rewardCountContainer'", RewardIncrementView.class);
        screen.compass = Utils.findRequiredView(source, R.id.compass, "field 'compass'");
        screen.topContent = Utils.findRequiredView(source, R.id.top_content, "field 'topContent'");
        screen.dragToDismissLayout = Utils.findRequiredViewAsType(source, R.id.dragToDismissLayout, "field 'dragToDismissLayout'", DragToDismissConstraintLayout.class);
        screen.recyclerOverlay = Utils.findRequiredView(source, R.id.recyclerOverlay, "field 'recyclerOverlay'");
        screen.mapBackground = Utils.findRequiredView(source, R.id.mapBackground, "field 'mapBackground'");
    }

    @Override
    public void unbind() {
        RidingModeScreen boundScreen = this.screen;
        if (boundScreen == null) {
            // A second unbind ends here, because the first one set screen to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before the fields, so any later unbind fails at the check above
        // instead of touching a released screen.
        this.screen = null;
        boundScreen.cancelRide = null;
        boundScreen.currentLocationButton = null;
        boundScreen.recyclerView = null;
        boundScreen.tripHeader = null;
        boundScreen.muteButton = null;
        boundScreen.crowdIndicatorView = null;
        boundScreen.banner = null;
        boundScreen.rewardCountContainer = null;
        boundScreen.compass = null;
        boundScreen.topContent = null;
        boundScreen.dragToDismissLayout = null;
        boundScreen.recyclerOverlay = null;
        boundScreen.mapBackground = null;
        // The base fields are cleared last, the reverse of the constructor's order.
        super.unbind();
    }
}
