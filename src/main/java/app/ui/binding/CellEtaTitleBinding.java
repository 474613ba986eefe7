/*
 * Binds the cell_eta_title layout, exposing its separator, a SkeletonAnimView and a title TextView
 * under a FrameLayout root. inflate creates the tree and optionally adds it to a parent, then
 * calls bind, which checks each view in a fixed order. A binding is only built once all three
 * views are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.SkeletonAnimView;

public final class CellEtaTitleBinding {
    private final FrameLayout rootView;

    public final View separator;

    public final SkeletonAnimView skeletonView;

    public final TextView title;

    private CellEtaTitleBinding(FrameLayout rootView, View separator, SkeletonAnimView skeletonView,
            TextView title) {
        this.rootView = rootView;
        this.separator = separator;
        this.skeletonView = skeletonView;
        this.title = title;
    }

    /**
     * Checks separator, then skeletonView, then title, and stops at the first one missing. For
     * example, a layout lacking both separator and title fails with a message naming separator
     * alone. The separator is typed as a plain View, so any view class satisfies it.
     */
    public static CellEtaTitleBinding bind(View rootView) {
        // id holds the view being looked up, for the error message when it is missing.
        int id;
        missingId: {
            id = R.id.separator;
            View separator = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.skeletonView;
            SkeletonAnimView skeletonView = (SkeletonAnimView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (skeletonView == null) {
                break missingId;
            }

            // The title id comes from butterknife.runtime.R, so the layout's title must carry that
            // library's id.
            id = butterknife.runtime.R.id.title;
            TextView title = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root cast runs only after every lookup succeeds, so a missing child is reported
            // before a wrong root type would be.
            return new CellEtaTitleBinding((FrameLayout) rootView, separator, skeletonView, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static CellEtaTitleBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The layout is inflated against parent without attaching, so its layout params match
        // parent. Attaching happens only when attachToParent is true, which then requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.cell_eta_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same FrameLayout that bind cast and searched.
     */
    public FrameLayout getRoot() {
        return rootView;
    }
}
