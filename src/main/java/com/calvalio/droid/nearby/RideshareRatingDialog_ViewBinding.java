/*
 * Binds the rating dialog's rating bar on top of BaseRideshareDialog_ViewBinding and clears it on
 * unbind before the parent clears its own fields; unbinding twice throws.
 */
package com.calvalio.droid.nearby;

import android.view.View;
import android.widget.RatingBar;

import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class RideshareRatingDialog_ViewBinding extends BaseRideshareDialog_ViewBinding {
    private RideshareRatingDialog target;

    public RideshareRatingDialog_ViewBinding(RideshareRatingDialog target, View source) {
        super(target, source);

        this.target = target;

        // This is a required lookup, so the layout must contain a RatingBar at this id.
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    }

    @Override
    public void unbind() {
        RideshareRatingDialog target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.ratingBar = null;

        super.unbind();
    }
}
