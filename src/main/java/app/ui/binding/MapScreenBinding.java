/*
 * Looks up the views of a map screen layout by resource ID under a given root view and holds the
 * ones callers use as public final fields. The static bind method is the only way to build an
 * instance. It searches for each required child in a fixed order and stops at the first lookup
 * that returns null. It then throws a NullPointerException naming that ID through the root's
 * resources. The root itself is cast to DragToDismissConstraintLayout, so a root of another type
 * fails with ClassCastException instead. The animated map, banner and map container must exist but
 * are not kept.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvalio.CAL.R;
import com.calvalio.droid.go.CrowdIndicatorView;
import com.calvalio.droid.shared.ui.AnimatedMapView;
import com.calvalio.droid.shared.ui.AvatarView;
import com.calvalio.droid.shared.ui.TouchThroughConstraintLayout;
import com.calvalio.droid.shared.ui.TouchThroughRecyclerView;
import com.calvalio.droid.shared.ui.TransitBanner;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;

public final class MapScreenBinding {
    public final AvatarView avatarButton;
    public final FloatingActionButton compassButton;
    public final CrowdIndicatorView crowdsourceIndicatorView;
    public final FloatingActionButton currentLocationButton;
    /**
     * Same view that was passed to bind. The constructor receives it twice, as rootView and as
     * root, and stores only the second.
     */
    public final DragToDismissConstraintLayout root;
    public final TouchThroughRecyclerView stopList;
    public final TouchThroughConstraintLayout topContent;

    /**
     * Takes every looked-up view but stores only seven of them. animatedMap, banner, mapView and
     * rootView are accepted and then dropped, so they matter only as presence checks in bind.
     */
    private MapScreenBinding(DragToDismissConstraintLayout rootView, AnimatedMapView animatedMap,
            AvatarView avatarButton, TransitBanner banner, FloatingActionButton compassButton,
            CrowdIndicatorView crowdsourceIndicatorView, FloatingActionButton currentLocationButton,
            DragToDismissConstraintLayout root, FrameLayout mapView, TouchThroughRecyclerView stopList,
            TouchThroughConstraintLayout topContent) {
        this.avatarButton = avatarButton;
        this.compassButton = compassButton;
        this.crowdsourceIndicatorView = crowdsourceIndicatorView;
        this.currentLocationButton = currentLocationButton;
        this.root = root;
        this.stopList = stopList;
        this.topContent = topContent;
    }

    /**
     * Checks run in the order shown. id is updated before each lookup, so the message names the
     * first missing ID.
     */
    public static MapScreenBinding bind(View rootView) {
        int id = R.id.animatedMap;
        AnimatedMapView animatedMap = ViewBindings.findChildViewById(rootView, R.id.animatedMap);
        if (animatedMap != null) {
            id = R.id.avatarButton;
            AvatarView avatarButton = ViewBindings.findChildViewById(rootView, R.id.avatarButton);
            if (avatarButton != null) {
                id = R.id.banner;
                TransitBanner banner = ViewBindings.findChildViewById(rootView, R.id.banner);
                if (banner != null) {
                    id = R.id.compass;
                    FloatingActionButton compassButton = ViewBindings.findChildViewById(rootView, R.id.compass);
                    if (compassButton != null) {
                        id = R.id.crowdsourceIndicatorView;
                        CrowdIndicatorView crowdsourceIndicatorView = ViewBindings.findChildViewById(rootView, R.id.crowdsourceIndicatorView);
                        if (crowdsourceIndicatorView != null) {
                            id = R.id.currentLocationButton;
                            FloatingActionButton currentLocationButton = ViewBindings.findChildViewById(rootView, R.id.currentLocationButton);
                            if (currentLocationButton != null) {
                                // The cast runs only after the first six lookups succeed. If an
                                // earlier view is missing, the NullPointerException below is
                                // thrown and a wrong root type goes unnoticed.
                                DragToDismissConstraintLayout root = (DragToDismissConstraintLayout) rootView;
                                id = R.id.mapView;
                                FrameLayout mapView = ViewBindings.findChildViewById(rootView, R.id.mapView);
                                if (mapView != null) {
                                    id = R.id.stopList;
                                    TouchThroughRecyclerView stopList = ViewBindings.findChildViewById(rootView, R.id.stopList);
                                    if (stopList != null) {
                                        id = R.id.topContent;
                                        TouchThroughConstraintLayout topContent = ViewBindings.findChildViewById(rootView, R.id.topContent);
                                        if (topContent != null) {
                                            return new MapScreenBinding(root, animatedMap, avatarButton, banner, compassButton,
                                                    crowdsourceIndicatorView, currentLocationButton, root, mapView, stopList, topContent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null, and id still holds that lookup's ID. For
        // example, if banner is missing, id is R.id.banner and getResourceName gives its full
        // package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
