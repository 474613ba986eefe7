/*
 * Shows one service error as a banner: image, title, an optional subtitle and an arrow, inflated
 * from alert_view. setModel copies a model into these views, uses its text color for both texts
 * and the arrow, and tints the container background with its background color. The banner is
 * clickable, with the arrow showing, only while the model has a timestamp.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.ServiceErrorBannerViewModel;
import com.calvalio.droid.shared.util.ImageLoader;
import com.calvalio.droid.shared.util.SmartStringFormatter;

public class ServiceErrorBannerView extends LinearLayout {
	@BindView(R.id.alert_container) protected View alertContainer;
	@BindView(R.id.alert_image) protected TransitImageView alertImage;
	@BindView(R.id.alert_content) protected TextView alertContent;
	@BindView(R.id.alert_time) protected TextView alertTime;
	@BindView(R.id.arrow) protected ImageView arrowImageView;

	public ServiceErrorBannerView(Context context) {
		super(context);
		init(context);
	}

	public ServiceErrorBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.alert_view, this, true);
		ButterKnife.bind(this);
	}

	/**
	 * A null model leaves the view unchanged. An empty subtitle is hidden, and a later model with
	 * a subtitle shows it again.
	 */
	public void setModel(ServiceErrorBannerViewModel model, OnClickListener clickListener) {
		if (model != null) {
			alertImage.setImageModel(model.getImage());
			alertContent.setText(model.getTitle());
			if (!TextUtils.isEmpty(model.getSubtitle())) {
				alertTime.setText(SmartStringFormatter.getPlainText(model.getSubtitle(), false, getContext()));
				alertTime.setVisibility(View.VISIBLE);
			} else {
				alertTime.setVisibility(View.GONE);
			}
			alertContent.setTextColor(model.getTextColor().get(getContext()));
			alertTime.setTextColor(model.getTextColor().get(getContext()));
			arrowImageView.setColorFilter(model.getTextColor().get(getContext()), PorterDuff.Mode.SRC_ATOP);

			// Tints the container's existing background drawable rather than replacing it.
			ImageLoader.tintDrawable(alertContainer.getBackground(), model.getBackgroundColor().get(getContext()));

			// With no timestamp the listener is removed and the arrow hidden, so a banner that was
			// clickable for an earlier model does not stay clickable.
			if (model.getTimestamp() == null) {
				setOnClickListener(null);
				arrowImageView.setVisibility(View.GONE);
			} else {
				arrowImageView.setVisibility(View.VISIBLE);
				setOnClickListener(clickListener);
			}
		}
	}
}
