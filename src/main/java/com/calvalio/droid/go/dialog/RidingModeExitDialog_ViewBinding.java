/*
 * Fills the mood, subtitle and redText fields from the source view, throwing if an id is missing
 * or has the wrong type, and sets them back to null in unbind. A second unbind throws because the
 * first clears target.
 */
package com.calvalio.droid.go.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class RidingModeExitDialog_ViewBinding implements Unbinder {
    private RidingModeExitDialog target;

    public RidingModeExitDialog_ViewBinding(RidingModeExitDialog target, View source) {
        this.target = target;

        target.mood = Utils.findRequiredViewAsType(source, R.id.mood, "field 'mood'", ImageView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        target.redText = Utils.findRequiredViewAsType(source, R.id.red_text, "field 'redText'", TextView.class);
    }

    @Override
    public void unbind() {
        RidingModeExitDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mood = null;
        target.subtitle = null;
        target.redText = null;
    }
}
