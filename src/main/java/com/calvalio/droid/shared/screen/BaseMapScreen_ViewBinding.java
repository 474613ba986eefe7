/*
 * Extends BaseFragment's binding with BaseMapScreen's map views. mapView is required, so binding
 * fails without it; banner, royaleBanner and animatedMapView are optional with a type check, and
 * the compass is a plain lookup. unbind clears these fields and then lets the parent clear
 * topContent.
 */
package com.calvalio.droid.shared.screen;

import android.view.View;

import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.AnimatedMapView;
import com.calvalio.droid.shared.ui.RoyaleNearbyBanner;
import com.calvalio.droid.shared.ui.TransitBanner;

public class BaseMapScreen_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Kept apart from the parent's target, so each level checks on its own for a second unbind.
     */
    private BaseMapScreen target2;

    public BaseMapScreen_ViewBinding(BaseMapScreen target2, View source) {
        super(target2, source);

        this.target2 = target2;

        target2.banner = Utils.findOptionalViewAsType(source, R.id.banner, "field 'banner'", TransitBanner.class);
        target2.royaleBanner = Utils.findOptionalViewAsType(source, R.id.royaleBanner, "field 'royaleBanner'", RoyaleNearbyBanner.class);
        target2.mapView = Utils.findRequiredView(source, R.id.mapView, "field 'mapView'");
        target2.animatedMapView = Utils.findOptionalViewAsType(source, R.id.animatedMap, "field 'animatedMapView'", AnimatedMapView.class);
        target2.compass = source.findViewById(R.id.compass);
    }

    @Override
    public void unbind() {
        BaseMapScreen target2 = this.target2;
        if (target2 == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target2 = null;

        target2.banner = null;
        target2.royaleBanner = null;
        target2.mapView = null;
        target2.animatedMapView = null;
        target2.compass = null;

        // Called last, after this level has cleared its own fields.
        super.unbind();
    }
}
