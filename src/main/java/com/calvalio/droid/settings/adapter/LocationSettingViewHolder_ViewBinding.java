/*
 * Fills LocationSettingViewHolder's title, address, button and image fields from the row view by
 * id and type, and clears them on unbind.
 */
package com.calvalio.droid.settings.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class LocationSettingViewHolder_ViewBinding implements Unbinder {

    private LocationSettingViewHolder target;

    /**
     * Each lookup is required, so a row layout without one of these ids, or with a view of another
     * type, fails here instead of later in bind.
     */
    public LocationSettingViewHolder_ViewBinding(LocationSettingViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.setting_title, "field 'title'", TextView.class);
        target.address = Utils.findRequiredViewAsType(source, R.id.setting_address, "field 'address'", TextView.class);
        target.button = Utils.findRequiredViewAsType(source, R.id.setting_button, "field 'button'", TextView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.setting_image, "field 'image'", ImageView.class);
    }

    @Override
    public void unbind() {
        LocationSettingViewHolder target = this.target;
        // Unbinding twice throws, because the first call drops the target reference.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.title = null;
        target.address = null;
        target.button = null;
        target.image = null;
    }

}
