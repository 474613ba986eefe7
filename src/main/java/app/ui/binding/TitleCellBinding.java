/*
 * Binds a title cell whose root is a FrameLayout holding one section title text. inflate builds
 * the layout detached, optionally adds it to parent, and calls bind. bind checks the single child
 * and then casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;

public final class TitleCellBinding {
    private final FrameLayout rootView;
    public final TextView sectionTitle;

    private TitleCellBinding(FrameLayout rootView, TextView sectionTitle) {
        this.rootView = rootView;
        this.sectionTitle = sectionTitle;
    }

    public static TitleCellBinding bind(View rootView) {
        TextView sectionTitle = ViewBindings.findChildViewById(rootView, R.id.sectionTitle);
        // With only one view there is no id variable, so the message names R.id.sectionTitle
        // directly.
        if (sectionTitle == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.sectionTitle)));
        }
        // The cast comes after the lookup, so a missing title is reported ahead of a wrong root
        // type.
        return new TitleCellBinding((FrameLayout) rootView, sectionTitle);
    }

    public static TitleCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the FrameLayout itself. parent may be null
        // only when attachToParent is false.
        View rootView = inflater.inflate(R.layout.title_cell, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
