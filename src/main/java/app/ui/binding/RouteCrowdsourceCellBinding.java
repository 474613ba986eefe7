/*
 * Binds the route_crowdsource_cell layout, exposing a GOScoreBubble, a CrowdRanking, a leaderboard
 * button with its arrow and text, and a pair of period-stats TextViews. inflate creates the tree
 * and calls bind. bind looks up six children by id and takes the root itself as container, so
 * container and getRoot refer to the same LinearLayout. Any missing child makes bind throw.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.CrowdRanking;
import com.calvalio.droid.shared.ui.GOScoreBubble;

public final class RouteCrowdsourceCellBinding {
    private final LinearLayout rootView;

    public final GOScoreBubble goScoreBubble;

    public final LinearLayout container;

    public final CrowdRanking crowdRanking;

    public final ImageView leaderboardArrow;

    public final LinearLayout leaderboardButton;

    public final TextView leaderboardText;

    public final TextView periodStatsSubtitle;

    public final TextView periodStatsTitle;

    /**
     * container is passed in separately from rootView, but bind passes the same object for both.
     */
    private RouteCrowdsourceCellBinding(LinearLayout rootView, GOScoreBubble goScoreBubble,
            LinearLayout container, CrowdRanking crowdRanking, ImageView leaderboardArrow,
            LinearLayout leaderboardButton, TextView leaderboardText, TextView periodStatsSubtitle,
            TextView periodStatsTitle) {
        this.rootView = rootView;
        this.goScoreBubble = goScoreBubble;
        this.container = container;
        this.crowdRanking = crowdRanking;
        this.leaderboardArrow = leaderboardArrow;
        this.leaderboardButton = leaderboardButton;
        this.leaderboardText = leaderboardText;
        this.periodStatsSubtitle = periodStatsSubtitle;
        this.periodStatsTitle = periodStatsTitle;
    }

    /**
     * Checks GOScoreBubble, crowdRanking, leaderboardArrow, leaderboardButton, leaderboardText,
     * periodStatsSubtitle and periodStatsTitle in that order. The first null ends the block and
     * names that id.
     */
    public static RouteCrowdsourceCellBinding bind(View rootView) {
        // id holds the view being looked up, for the error message when it is missing.
        int id;
        missingId: {
            // The id constant is GOScoreBubble in upper case, while the field is goScoreBubble.
            // Renaming either one in the layout breaks this reference.
            id = R.id.GOScoreBubble;
            GOScoreBubble goScoreBubble = (GOScoreBubble) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (goScoreBubble == null) {
                break missingId;
            }

            // container is not looked up but taken as the root cast to LinearLayout. A root of
            // another type throws ClassCastException here, before crowdRanking or any later view
            // is checked. id is not updated for this step, so it never shows up in the
            // missing-view message.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.crowdRanking;
            CrowdRanking crowdRanking = (CrowdRanking) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (crowdRanking == null) {
                break missingId;
            }

            id = R.id.leaderboardArrow;
            ImageView leaderboardArrow = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (leaderboardArrow == null) {
                break missingId;
            }

            id = R.id.leaderboardButton;
            // leaderboardButton is cast to LinearLayout, so the view with this id must be a
            // LinearLayout or a subclass.
            LinearLayout leaderboardButton = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (leaderboardButton == null) {
                break missingId;
            }

            id = R.id.leaderboardText;
            TextView leaderboardText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (leaderboardText == null) {
                break missingId;
            }

            id = R.id.periodStatsSubtitle;
            TextView periodStatsSubtitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (periodStatsSubtitle == null) {
                break missingId;
            }

            id = R.id.periodStatsTitle;
            TextView periodStatsTitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (periodStatsTitle == null) {
                break missingId;
            }

            // The second cast of rootView repeats the one made for container. That earlier cast
            // already ensured the root's type.
            return new RouteCrowdsourceCellBinding((LinearLayout) rootView, goScoreBubble, container,
                    crowdRanking, leaderboardArrow, leaderboardButton, leaderboardText,
                    periodStatsSubtitle, periodStatsTitle);
        }
        // Reports the id of the first child that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static RouteCrowdsourceCellBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with parent only for its layout params. It is added to parent
        // below when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.route_crowdsource_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root LinearLayout, the same object held in container.
     */
    public LinearLayout getRoot() {
        return rootView;
    }
}
