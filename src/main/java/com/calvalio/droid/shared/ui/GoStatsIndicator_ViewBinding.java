/*
 * Assigns and clears the container and serviceNameView fields of GoStatsIndicator;
 * ButterKnife.bind in initView runs it.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class GoStatsIndicator_ViewBinding implements Unbinder {
    private GoStatsIndicator target;

    public GoStatsIndicator_ViewBinding(GoStatsIndicator target, View source) {
        this.target = target;

        // container is looked up as a plain View, so unlike serviceNameView its type is not
        // checked.
        target.container = Utils.findRequiredView(source, R.id.route_name_container, "field 'container'");
        target.serviceNameView = Utils.findRequiredViewAsType(source, R.id.serviceNameView, "field 'serviceNameView'", ServiceNameView.class);
    }

    @Override
    public void unbind() {
        GoStatsIndicator target = this.target;
        // Unbinding twice throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.serviceNameView = null;
    }
}
