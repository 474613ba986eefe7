/*
 * Binds one transit route cell whose root must be a FrameLayout and exposes thirteen of its views,
 * the root among them, as public final fields. inflate inflates the layout detached from parent,
 * adds it only when attachToParent is true, and passes the new view to bind. bind walks a nested
 * chain of lookups and returns a binding only when every view is present. The first null result
 * ends the chain, and a NullPointerException is thrown with that view's resource name. The barrier
 * is checked but not kept, and the root cast sits in the middle of the chain rather than first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.ServiceNameView;

public final class TransitRouteCellBinding {
    public final ImageView alarm;
    public final ImageView alerts;
    public final ConstraintLayout container;
    public final LinearLayout crowdSourcedStats;
    public final ImageView favStar;
    public final TextView rankText;
    /**
     * root is the view given to bind after a cast to FrameLayout. There is no getRoot method, so
     * callers read this field.
     */
    public final FrameLayout root;
    public final ServiceNameView serviceNameView;
    public final TextView signedOutHintText;
    public final TextView signedOutTitleView;
    public final LinearLayout signedOutTitleViewSection;
    public final TextView subscription;
    public final ImageView trophy;

    /**
     * rootView and root receive the same view. Only root is kept, and rootView and barrier are
     * dropped.
     */
    private TransitRouteCellBinding(FrameLayout rootView, ImageView alarm, ImageView alerts,
            Barrier barrier, ConstraintLayout container, LinearLayout crowdSourcedStats,
            ImageView favStar, TextView rankText, FrameLayout root,
            ServiceNameView serviceNameView, TextView signedOutHintText, TextView signedOutTitleView,
            LinearLayout signedOutTitleViewSection, TextView subscription, ImageView trophy) {
        this.alarm = alarm;
        this.alerts = alerts;
        this.container = container;
        this.crowdSourcedStats = crowdSourcedStats;
        this.favStar = favStar;
        this.rankText = rankText;
        this.root = root;
        this.serviceNameView = serviceNameView;
        this.signedOutHintText = signedOutHintText;
        this.signedOutTitleView = signedOutTitleView;
        this.signedOutTitleViewSection = signedOutTitleViewSection;
        this.subscription = subscription;
        this.trophy = trophy;
    }

    /**
     * Thirteen lookups and one cast run in this order. id is set before each lookup, so when
     * several views are missing the exception names only the earliest. Reordering the checks
     * changes which ID is reported.
     */
    public static TransitRouteCellBinding bind(View rootView) {
        int id = R.id.alarm;
        ImageView alarm = ViewBindings.findChildViewById(rootView, R.id.alarm);
        if (alarm != null) {
            id = R.id.alerts;
            ImageView alerts = ViewBindings.findChildViewById(rootView, R.id.alerts);
            if (alerts != null) {
                id = R.id.barrier;
                // The Barrier is a ConstraintLayout helper that positions other views. It only has
                // to exist here, since the constructor does not store it.
                Barrier barrier = ViewBindings.findChildViewById(rootView, R.id.barrier);
                if (barrier != null) {
                    id = R.id.container;
                    ConstraintLayout container = ViewBindings.findChildViewById(rootView, R.id.container);
                    if (container != null) {
                        id = R.id.crowdSourcedStats;
                        LinearLayout crowdSourcedStats = ViewBindings.findChildViewById(rootView, R.id.crowdSourcedStats);
                        if (crowdSourcedStats != null) {
                            id = R.id.favStar;
                            ImageView favStar = ViewBindings.findChildViewById(rootView, R.id.favStar);
                            if (favStar != null) {
                                id = R.id.rankText;
                                TextView rankText = ViewBindings.findChildViewById(rootView, R.id.rankText);
                                if (rankText != null) {
                                    // The cast is reached only after the first seven lookups
                                    // succeed. A root that is not a FrameLayout then throws
                                    // ClassCastException rather than the NullPointerException
                                    // below. If an earlier view is missing, a wrong root type is
                                    // never reported.
                                    FrameLayout root = (FrameLayout) rootView;
                                    id = R.id.serviceNameView;
                                    ServiceNameView serviceNameView = ViewBindings.findChildViewById(rootView, R.id.serviceNameView);
                                    if (serviceNameView != null) {
                                        id = R.id.signedOutHintText;
                                        TextView signedOutHintText = ViewBindings.findChildViewById(rootView, R.id.signedOutHintText);
                                        if (signedOutHintText != null) {
                                            id = R.id.signedOutTitleView;
                                            TextView signedOutTitleView = ViewBindings.findChildViewById(rootView, R.id.signedOutTitleView);
                                            if (signedOutTitleView != null) {
                                                id = R.id.signedOutTitleViewSection;
                                                LinearLayout signedOutTitleViewSection = ViewBindings.findChildViewById(rootView, R.id.signedOutTitleViewSection);
                                                if (signedOutTitleViewSection != null) {
                                                    id = R.id.subscription;
                                                    TextView subscription = ViewBindings.findChildViewById(rootView, R.id.subscription);
                                                    if (subscription != null) {
                                                        id = R.id.trophy;
                                                        ImageView trophy = ViewBindings.findChildViewById(rootView, R.id.trophy);
                                                        if (trophy != null) {
                                                            // The same FrameLayout is passed twice, filling both
                                                            // rootView and root.
                                                            return new TransitRouteCellBinding(root, alarm, alerts, barrier,
                                                                    container, crowdSourcedStats, favStar, rankText, root,
                                                                    serviceNameView, signedOutHintText, signedOutTitleView,
                                                                    signedOutTitleViewSection, subscription, trophy);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id was last set just before the lookup that failed. For example, a cell missing
        // subscription but having every earlier view reports R.id.subscription, and trophy is
        // never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static TransitRouteCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so inflate returns the cell's own FrameLayout rather than parent.
        // A non-null parent still supplies layout parameters for the new root.
        View rootView = inflater.inflate(R.layout.transit_route_cell, parent, false);
        if (attachToParent) {
            // addView runs only when asked, so parent may be null when attachToParent is false but
            // must be non-null otherwise.
            parent.addView(rootView);
        }
        return bind(rootView);
    }
}
