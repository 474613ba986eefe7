/*
 * Fills and clears NearbyMapOverlay's two view fields. The constructor looks up each required
 * child in the source view by id and type, and unbind nulls those fields and drops the target.
 */
package com.calvalio.droid.nearby;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class NearbyMapOverlay_ViewBinding implements Unbinder {
    private NearbyMapOverlay target;

    public NearbyMapOverlay_ViewBinding(NearbyMapOverlay target, View source) {
        this.target = target;
        // A missing id or a view of another type makes the lookup throw; the string names the
        // field in that error.
        target.centerPinLinear = Utils.findRequiredViewAsType(source, R.id.center_pin_linear, "field 'centerPinLinear'", LinearLayout.class);
        target.centerPin = Utils.findRequiredViewAsType(source, R.id.center_pin, "field 'centerPin'", ImageView.class);
    }

    @Override
    public void unbind() {
        NearbyMapOverlay target = this.target;
        // target is nulled by the first unbind, so a second call ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.centerPinLinear = null;
        target.centerPin = null;
    }
}
