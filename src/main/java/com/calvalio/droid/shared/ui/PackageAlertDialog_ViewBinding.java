/*
 * Connects a PackageAlertDialog to its inflated layout. The constructor looks up the logo, title,
 * message, promo field and both buttons under the source view and assigns them to the dialog's
 * fields; unbind sets them back to null. Each lookup goes through ButterKnife's required-view
 * helper, which throws if an id is missing or the view is not of the expected type.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class PackageAlertDialog_ViewBinding implements Unbinder {
    private PackageAlertDialog target;

    public PackageAlertDialog_ViewBinding(PackageAlertDialog target, View source) {
        this.target = target;
        target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
        target.promo = Utils.findRequiredViewAsType(source, R.id.promo_code, "field 'promo'", TextView.class);
        target.signupButton = Utils.findRequiredViewAsType(source, R.id.sign_up, "field 'signupButton'", TextView.class);
        target.signinButton = Utils.findRequiredViewAsType(source, R.id.sign_in, "field 'signinButton'", TextView.class);
    }

    @Override
    public void unbind() {
        PackageAlertDialog target = this.target;
        // Because target is cleared before the fields, a repeated unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.logo = null;
        target.title = null;
        target.message = null;
        target.promo = null;
        target.signupButton = null;
        target.signinButton = null;
    }
}
