/*
 * Fills the dialog's image, subtitle and recycler view fields from the source view and wires the
 * not_sure view to onNotSureClicked; unbind clears those fields and the click listener again. The
 * required lookups throw if an id is missing or has the wrong type. unbind throws on a second call
 * because the first sets target to null.
 */
package com.calvalio.droid.go.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class OverlappingLinesDialog_ViewBinding implements Unbinder {
    private OverlappingLinesDialog target;

    /**
     * Kept so that unbind can remove the click listener it set.
     */
    private View notSureView;

    public OverlappingLinesDialog_ViewBinding(final OverlappingLinesDialog target, View source) {
        this.target = target;

        target.image = Utils.findRequiredView(source, R.id.image, "field 'image'");
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        notSureView = Utils.findRequiredView(source, R.id.not_sure, "method 'onNotSureClicked'");
        notSureView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNotSureClicked();
            }
        });
    }

    @Override
    public void unbind() {
        OverlappingLinesDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.subtitle = null;
        target.recyclerView = null;

        notSureView.setOnClickListener(null);
        notSureView = null;
    }
}
