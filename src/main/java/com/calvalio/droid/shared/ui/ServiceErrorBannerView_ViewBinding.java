/*
 * Sets the five view fields of ServiceErrorBannerView from source by id. It throws when a view is
 * missing or, for the four typed fields, of the wrong class; the container is taken as a plain
 * View. unbind drops the target and nulls every field, and a second unbind throws
 * IllegalStateException because the target is already gone.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class ServiceErrorBannerView_ViewBinding implements Unbinder {
	private ServiceErrorBannerView target;

	public ServiceErrorBannerView_ViewBinding(ServiceErrorBannerView target, View source) {
		this.target = target;

		target.alertContainer = Utils.findRequiredView(source, R.id.alert_container, "field 'alertContainer'");
		target.alertImage = Utils.findRequiredViewAsType(source, R.id.alert_image, "field 'alertImage'", TransitImageView.class);
		target.alertContent = Utils.findRequiredViewAsType(source, R.id.alert_content, "field 'alertContent'", TextView.class);
		target.alertTime = Utils.findRequiredViewAsType(source, R.id.alert_time, "field 'alertTime'", TextView.class);
		target.arrowImageView = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrowImageView'", ImageView.class);
	}

	@Override
	public void unbind() {
		ServiceErrorBannerView target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.alertContainer = null;
		target.alertImage = null;
		target.alertContent = null;
		target.alertTime = null;
		target.arrowImageView = null;
	}
}
