/*
 * Binds the service_alert_cell layout, whose root is a ConstraintLayout, to typed fields for its
 * ten children: mostly text views, plus two TransitImageViews and one plain separator view.
 * inflate creates the cell unattached, adds it to parent when asked, and passes it to bind. bind
 * looks up each child in field order and throws NullPointerException naming the first one missing.
 * Instances are built only through bind, because the constructor is private.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.TransitImageView;

import androidx.viewbinding.ViewBindings;

public final class ServiceAlertCellBinding {

  private final ConstraintLayout rootView;

  public final TextView contentView;

  /**
   * Typed as a plain View, so any view class with this ID satisfies the lookup.
   */
  public final View entranceSeparator;

  public final TransitImageView headImage;

  public final TextView headTitle;

  public final TransitImageView imageView;

  public final TextView postedOnView;

  public final TextView sourceView;

  public final TextView startingOnView;

  public final TextView stopView;

  public final TextView titleView;

  private ServiceAlertCellBinding(
    ConstraintLayout rootView,
    TextView contentView,
    View entranceSeparator,
    TransitImageView headImage,
    TextView headTitle,
    TransitImageView imageView,
    TextView postedOnView,
    TextView sourceView,
    TextView startingOnView,
    TextView stopView,
    TextView titleView
  ) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.entranceSeparator = entranceSeparator;
    this.headImage = headImage;
    this.headTitle = headTitle;
    this.imageView = imageView;
    this.postedOnView = postedOnView;
    this.sourceView = sourceView;
    this.startingOnView = startingOnView;
    this.stopView = stopView;
    this.titleView = titleView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ServiceAlertCellBinding bind(View rootView) {
    // Holds the ID of the lookup in progress, and every lookup assigns it before searching, so
    // after a break it names the first missing child. For example, if only stopView is absent, the
    // eight lookups before it succeed, the message names stopView, and titleView is never
    // searched.
    int id;
    missingId:
    {
      TextView contentView = ViewBindings.findChildViewById(rootView, id = R.id.contentView);
      if (contentView == null) {
        break missingId;
      }

      View entranceSeparator = ViewBindings.findChildViewById(rootView, id = R.id.entranceSeparator);
      if (entranceSeparator == null) {
        break missingId;
      }

      TransitImageView headImage = ViewBindings.findChildViewById(rootView, id = R.id.headImage);
      if (headImage == null) {
        break missingId;
      }

      TextView headTitle = ViewBindings.findChildViewById(rootView, id = R.id.headTitle);
      if (headTitle == null) {
        break missingId;
      }

      TransitImageView imageView = ViewBindings.findChildViewById(rootView, id = R.id.imageView);
      if (imageView == null) {
        break missingId;
      }

      TextView postedOnView = ViewBindings.findChildViewById(rootView, id = R.id.postedOnView);
      if (postedOnView == null) {
        break missingId;
      }

      TextView sourceView = ViewBindings.findChildViewById(rootView, id = R.id.sourceView);
      if (sourceView == null) {
        break missingId;
      }

      TextView startingOnView = ViewBindings.findChildViewById(rootView, id = R.id.startingOnView);
      if (startingOnView == null) {
        break missingId;
      }

      TextView stopView = ViewBindings.findChildViewById(rootView, id = R.id.stopView);
      if (stopView == null) {
        break missingId;
      }

      TextView titleView = ViewBindings.findChildViewById(rootView, id = R.id.titleView);
      if (titleView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. Any other root type throws
      // ClassCastException, and it does so only after all ten lookups have succeeded.
      return new ServiceAlertCellBinding((ConstraintLayout) rootView, contentView,
          entranceSeparator, headImage, headTitle, imageView, postedOnView, sourceView,
          startingOnView, stopView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ServiceAlertCellBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached returns the cell root rather than parent, which bind needs for the cast
    // and the searches. attachToParent controls only the later addView.
    View root = inflater.inflate(R.layout.service_alert_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
