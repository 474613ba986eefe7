/*
 * Gives callers typed access to the subtitle and title TextViews of the cell_button_visual_item
 * layout. inflate builds the view tree and passes its root to bind, which finds each child by id
 * and either returns a binding or throws. getRoot returns the LinearLayout that the lookups
 * searched.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalio.CAL.R;

public final class CellButtonVisualItemBinding {
    private final LinearLayout rootView;

    public final TextView subtitle;

    public final TextView title;

    private CellButtonVisualItemBinding(LinearLayout rootView, TextView subtitle, TextView title) {
        this.rootView = rootView;
        this.subtitle = subtitle;
        this.title = title;
    }

    /**
     * Looks up subtitle first, then title. The first lookup that returns null breaks out of the
     * labeled block, so the exception names only that id even when both views are missing. The
     * root must itself be a LinearLayout, or the final cast throws ClassCastException.
     */
    public static CellButtonVisualItemBinding bind(View rootView) {
        // id holds the view being looked up, for the error message when it is missing.
        int id;
        missingId: {
            id = R.id.subtitle;
            TextView subtitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            // The title id is read from butterknife.runtime.R, not the app's R, so the layout must
            // tag this view with that same id.
            id = butterknife.runtime.R.id.title;
            TextView title = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new CellButtonVisualItemBinding((LinearLayout) rootView, subtitle, title);
        }
        // getResourceName turns the last id tried into its package:type/name text for the message.
        // The String can share the label's name because labels live in their own namespace.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static CellButtonVisualItemBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params for parent without
        // adding the view. The view is added below only on request, and parent must then be
        // non-null.
        View root = inflater.inflate(R.layout.cell_button_visual_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
