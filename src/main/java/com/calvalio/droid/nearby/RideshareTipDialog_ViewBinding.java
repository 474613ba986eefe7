/*
 * Binds the tip grid on top of BaseRideshareDialog_ViewBinding and clears it on unbind before the
 * parent clears its own fields. Calling unbind twice throws.
 */
package com.calvalio.droid.nearby;

import android.view.View;

import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.ui.RideshareGridButton;

public class RideshareTipDialog_ViewBinding extends BaseRideshareDialog_ViewBinding {
    private RideshareTipDialog target;

    public RideshareTipDialog_ViewBinding(RideshareTipDialog target, View source) {
        super(target, source);

        this.target = target;

        // This is a required, typed lookup, so the layout must contain a RideshareGridButton at
        // this id.
        target.rideshareGridButton = Utils.findRequiredViewAsType(source, R.id.tip_grid_button, "field 'rideshareGridButton'", RideshareGridButton.class);
    }

    @Override
    public void unbind() {
        RideshareTipDialog target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.rideshareGridButton = null;

        super.unbind();
    }
}
