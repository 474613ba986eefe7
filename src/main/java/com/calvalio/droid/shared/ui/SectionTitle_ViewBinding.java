/*
 * Sets SectionTitle's title view and separator from source, throwing if either is missing or the
 * title is not a TextView. unbind clears both fields and throws if it is called a second time.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SectionTitle_ViewBinding implements Unbinder {
	private SectionTitle target;

	public SectionTitle_ViewBinding(SectionTitle target, View source) {
		this.target = target;

		target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
		target.separator = Utils.findRequiredView(source, com.calvalio.CAL.R.id.separator, "field 'separator'");
	}

	@Override
	public void unbind() {
		SectionTitle target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleText = null;
		target.separator = null;
	}
}
