/*
 * Binds the views of a rideshare cell whose root must be a LinearLayout and exposes the root, a
 * loading image and a pager. inflate creates the layout detached, optionally adds it to the
 * parent, then hands it to bind. bind casts the root first, so a wrong root type throws
 * ClassCastException before any lookup. It then checks five child IDs in order and throws a
 * NullPointerException naming the first missing one. pagination, the favorite image and the item
 * content frame are checked but not kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.PagerImageView;

public final class RideshareCellBinding {
    private final LinearLayout rootView;
    public final ImageView dataLoading;
    public final RecyclerViewPager pager;

    private RideshareCellBinding(LinearLayout rootView, LinearLayout root, ImageView dataLoading,
            RecyclerViewPager pager, PagerImageView pagination, ImageView favStar,
            FrameLayout itemContent) {
        this.rootView = rootView;
        this.dataLoading = dataLoading;
        this.pager = pager;
    }

    public static RideshareCellBinding bind(View rootView) {
        LinearLayout root = (LinearLayout) rootView;
        int id = R.id.dataLoading;
        ImageView dataLoading = ViewBindings.findChildViewById(rootView, R.id.dataLoading);
        if (dataLoading != null) {
            id = R.id.pager;
            RecyclerViewPager pager = ViewBindings.findChildViewById(rootView, R.id.pager);
            if (pager != null) {
                id = R.id.pagination;
                PagerImageView pagination = ViewBindings.findChildViewById(rootView, R.id.pagination);
                if (pagination != null) {
                    // The favorite image is looked up under R.id.route_favorite, so that is the
                    // name the error shows if it is absent.
                    id = R.id.route_favorite;
                    ImageView favStar = ViewBindings.findChildViewById(rootView, R.id.route_favorite);
                    if (favStar != null) {
                        id = R.id.routeItemContent;
                        FrameLayout itemContent = ViewBindings.findChildViewById(rootView, R.id.routeItemContent);
                        if (itemContent != null) {
                            return new RideshareCellBinding(root, root, dataLoading, pager, pagination, favStar, itemContent);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static RideshareCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so inflate returns the cell's own LinearLayout rather than
        // parent, and that view is what bind casts. parent may be null only when attachToParent is
        // false, since addView is skipped then.
        View rootView = inflater.inflate(R.layout.cell_rideshare, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
