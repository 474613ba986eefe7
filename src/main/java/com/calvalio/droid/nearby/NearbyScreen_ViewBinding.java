/*
 * Binds eight NearbyScreen view fields on top of those handled by BaseMapScreen_ViewBinding, and
 * clears them again on unbind. The constructor runs the parent first, so the base screen's views
 * are bound before these. Each view is then looked up by id as a required view of the given type.
 * unbind nulls this class's fields before the parent clears its own, and throws if called twice.
 */
package com.calvalio.droid.nearby;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.screen.BaseMapScreen_ViewBinding;
import com.calvalio.droid.shared.ui.FloatingSearchBar;
import com.calvalio.droid.shared.ui.SettingButton;
import com.calvalio.droid.shared.ui.TouchThroughRecyclerView;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;

public class NearbyScreen_ViewBinding extends BaseMapScreen_ViewBinding {
    private NearbyScreen target;

    public NearbyScreen_ViewBinding(NearbyScreen target, View source) {
        // The parent keeps its own reference to target, separate from the field set below.
        super(target, source);

        this.target = target;

        target.ivTransitLogo = Utils.findRequiredViewAsType(source, R.id.iv_transit_logo, "field 'ivTransitLogo'", ImageView.class);
        target.floatingSearchBar = Utils.findRequiredViewAsType(source, R.id.floating_search_bar, "field 'floatingSearchBar'", FloatingSearchBar.class);
        // This field is looked up as a plain View with no type check, unlike the other fields.
        target.loadingContainer = Utils.findRequiredView(source, R.id.nearby_loading_container, "field 'loadingContainer'");
        target.loading = Utils.findRequiredViewAsType(source, R.id.nearby_loading, "field 'loading'", ImageView.class);
        target.routesRecycleView = Utils.findRequiredViewAsType(source, R.id.routes_recycler, "field 'routesRecycleView'", TouchThroughRecyclerView.class);
        // The layout at this id must be a NearbyMapOverlay, or the lookup throws.
        target.draggingMapPurpleDot = Utils.findRequiredViewAsType(source, R.id.view_manual_map_pointer, "field 'draggingMapPurpleDot'", NearbyMapOverlay.class);
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'avatarView'", SettingButton.class);
        target.dragToDismissLayout = Utils.findRequiredViewAsType(source, R.id.dragToDismissLayout, "field 'dragToDismissLayout'", DragToDismissConstraintLayout.class);
    }

    @Override
    public void unbind() {
        NearbyScreen target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the reference first makes any repeat call hit the guard above.
        this.target = null;

        target.ivTransitLogo = null;
        target.floatingSearchBar = null;
        target.loadingContainer = null;
        target.loading = null;
        target.routesRecycleView = null;
        target.draggingMapPurpleDot = null;
        target.avatarView = null;
        target.dragToDismissLayout = null;

        // The parent clears its fields last, after this class's fields are nulled.
        super.unbind();
    }
}
