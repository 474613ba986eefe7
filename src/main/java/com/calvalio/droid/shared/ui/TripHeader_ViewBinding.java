/*
 * Looks up TripHeader's minibar and action container by id with typed required lookups, which fail
 * through ButterKnife's checks if a view is missing or of the wrong class, and nulls both on
 * unbind.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class TripHeader_ViewBinding implements Unbinder {
    private TripHeader target;

    public TripHeader_ViewBinding(TripHeader target, View source) {
        this.target = target;

        target.minibarView = Utils.findRequiredViewAsType(source, R.id.minibar, "field 'minibarView'", MinibarView.class);
        target.actionContainer = Utils.findRequiredViewAsType(source, R.id.actions, "field 'actionContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        TripHeader target = this.target;
        // The target is cleared first, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.minibarView = null;
        target.actionContainer = null;
    }
}
