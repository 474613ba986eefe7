/*
 * Binds and releases the three view fields of SimpleRouteCellHolder. The constructor looks each
 * one up by id and class and throws if any is missing or of the wrong type. unbind clears the
 * target and the fields, and a second call throws because the target is already null.
 */
package com.calvalio.droid.go.adapter.cells;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RoundedTextView;
import com.calvalio.droid.shared.ui.ServiceNameView;

public class SimpleRouteCellHolder_ViewBinding implements Unbinder {
    private SimpleRouteCellHolder target;

    public SimpleRouteCellHolder_ViewBinding(SimpleRouteCellHolder simpleRouteCellHolder, View view) {
        this.target = simpleRouteCellHolder;
        simpleRouteCellHolder.serviceNameView = Utils.findRequiredViewAsType(view, R.id.serviceNameView, "field 'serviceNameView'", ServiceNameView.class);
        simpleRouteCellHolder.branch = Utils.findRequiredViewAsType(view, R.id.branch, "field 'branch'", RoundedTextView.class);
        simpleRouteCellHolder.headsign = Utils.findRequiredViewAsType(view, R.id.headsign, "field 'headsign'", TextView.class);
    }

    @Override
    public void unbind() {
        SimpleRouteCellHolder simpleRouteCellHolder = this.target;
        if (simpleRouteCellHolder != null) {
            this.target = null;
            simpleRouteCellHolder.serviceNameView = null;
            simpleRouteCellHolder.branch = null;
            simpleRouteCellHolder.headsign = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
