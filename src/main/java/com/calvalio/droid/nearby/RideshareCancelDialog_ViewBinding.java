/*
 * Binds the cancel dialog's four views after BaseRideshareDialog_ViewBinding binds the shared
 * ones, and clears them in unbind before the parent clears its own. Each lookup is required and
 * typed, so a layout missing one of these ids, or using another view type, fails at bind time. A
 * second unbind throws.
 */
package com.calvalio.droid.nearby;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.ui.RidesharePriceView;

public class RideshareCancelDialog_ViewBinding extends BaseRideshareDialog_ViewBinding {
    private RideshareCancelDialog target;

    public RideshareCancelDialog_ViewBinding(RideshareCancelDialog target, View source) {
        // The parent binds the shared title and message views first.
        super(target, source);

        this.target = target;

        target.ridesharePriceView = Utils.findRequiredViewAsType(source, R.id.rideshare_price_view, "field 'ridesharePriceView'", RidesharePriceView.class);
        target.dismissDialog = Utils.findRequiredViewAsType(source, R.id.dismiss, "field 'dismissDialog'", TextView.class);
        target.cancelRide = Utils.findRequiredViewAsType(source, R.id.cancel_ride, "field 'cancelRide'", TextView.class);
        target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loadingImage, "field 'loadingImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        RideshareCancelDialog target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the reference first makes a repeated unbind reach the guard above.
        this.target = null;

        target.ridesharePriceView = null;
        target.dismissDialog = null;
        target.cancelRide = null;
        target.loadingImage = null;

        // The parent's fields are cleared last.
        super.unbind();
    }
}
