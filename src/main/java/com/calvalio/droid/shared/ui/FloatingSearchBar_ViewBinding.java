/*
 * Connects each view field of FloatingSearchBar to the child view with the matching id in source,
 * and later clears those fields again. The string given with each lookup names the field for the
 * error raised when that view is missing or has the wrong type.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FloatingSearchBar_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind, where null marks the bindings as cleared.
     */
    private FloatingSearchBar target;

    public FloatingSearchBar_ViewBinding(FloatingSearchBar target, View source) {
        this.target = target;
        // The title id comes from the imported butterknife.R, while every other field uses
        // com.calvalio.CAL.R.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.searchIcon = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.leftImage, "field 'searchIcon'", ImageView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.subtitle, "field 'subtitle'", TextView.class);
        target.etaContainer = Utils.findRequiredView(source, com.calvalio.CAL.R.id.eta_container, "field 'etaContainer'");
        target.searchContainerLayout = Utils.findRequiredView(source, com.calvalio.CAL.R.id.search_container_layout, "field 'searchContainerLayout'");
        target.favoriteMissing = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.favorite_missing, "field 'favoriteMissing'", ImageView.class);
        target.etaLogo = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.eta_logo, "field 'etaLogo'", ImageView.class);
        target.etaTime = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.eta_time, "field 'etaTime'", TextView.class);
        target.rightDivider = Utils.findRequiredView(source, com.calvalio.CAL.R.id.rightDivider, "field 'rightDivider'");
        target.currentLocationContainer = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.currentLocationContainer, "field 'currentLocationContainer'", ConstraintLayout.class);
        target.leftDivider = Utils.findRequiredView(source, com.calvalio.CAL.R.id.leftDivider, "field 'leftDivider'");
    }

    @Override
    public void unbind() {
        FloatingSearchBar target = this.target;
        // A second unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.searchIcon = null;
        target.subtitle = null;
        target.etaContainer = null;
        target.searchContainerLayout = null;
        target.favoriteMissing = null;
        target.etaLogo = null;
        target.etaTime = null;
        target.rightDivider = null;
        target.currentLocationContainer = null;
        target.leftDivider = null;
    }
}
