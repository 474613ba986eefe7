/*
 * Fills the dialog's logo, title and message fields from the source view and nulls them in unbind,
 * which throws if called twice. The title id comes from the butterknife library's R, not the
 * app's.
 */
package com.calvalio.droid.nearby;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class BaseRideshareDialog_ViewBinding implements Unbinder {
    private BaseRideshareDialog target;

    public BaseRideshareDialog_ViewBinding(BaseRideshareDialog target, View source) {
        this.target = target;

        target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseRideshareDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.logo = null;
        target.title = null;
        target.message = null;
    }
}
