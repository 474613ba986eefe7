/*
 * Sets RideshareMessageDialog's four view fields from the views with matching ids under source,
 * and fails if one is missing or of the wrong type. unbind nulls those fields and may run only
 * once.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class RideshareMessageDialog_ViewBinding implements Unbinder {
	private RideshareMessageDialog target;

	public RideshareMessageDialog_ViewBinding(RideshareMessageDialog target, View source) {
		this.target = target;

		target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
		target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
		target.promo = Utils.findRequiredViewAsType(source, R.id.promo_code, "field 'promo'", TextView.class);
	}

	@Override
	public void unbind() {
		RideshareMessageDialog target = this.target;
		// A null target means unbind already ran, so a second call throws instead of clearing
		// again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.logo = null;
		target.title = null;
		target.message = null;
		target.promo = null;
	}
}
