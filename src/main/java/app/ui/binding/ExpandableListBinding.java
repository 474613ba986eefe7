/*
 * Binds a LinearLayout-rooted layout whose one required child is a TransitExpandableListView with
 * id listView. Callers must supply a view that already exists. bind either returns the binding or
 * throws a NullPointerException naming listView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.TransitExpandableListView;

import androidx.viewbinding.ViewBindings;

public final class ExpandableListBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TransitExpandableListView listView;

    private ExpandableListBinding(@NonNull LinearLayout rootView,
            @NonNull TransitExpandableListView listView) {
        this.rootView = rootView;
        this.listView = listView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExpandableListBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // With a single lookup, the only id that can reach the error path is listView.
        missingId: {
            id = R.id.listView;
            TransitExpandableListView listView = (TransitExpandableListView) ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            // A root that is not a LinearLayout fails with ClassCastException here, after the list
            // lookup succeeded.
            return new ExpandableListBinding((LinearLayout) rootView, listView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
