/*
 * Binds the rider card layout, a ConstraintLayout, to typed fields for its button, texts, crown
 * image, occupancy views, rays view, service name view and riders list. Only bind is offered, so
 * callers inflate the layout themselves and pass its root in. bind checks each required ID in turn
 * and stops at the first child it cannot find, throwing a NullPointerException that names it. If
 * all are present, it casts the root and builds the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.OccupancyBubble;
import com.calvalio.droid.shared.ui.RaysView;
import com.calvalio.droid.shared.ui.ServiceNameView;

public final class RiderCardBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView actionTextView;

  @NonNull
  public final AppCompatImageView crownImage;

  @NonNull
  public final View headerSeparator;

  @NonNull
  public final TextView locationSubtitle;

  @NonNull
  public final OccupancyBubble occupancyBubble;

  @NonNull
  public final TextView occupancySubtitle;

  @NonNull
  public final TextView occupancyTitle;

  @NonNull
  public final RaysView raysView;

  @NonNull
  public final RecyclerView ridersRecyclerView;

  @NonNull
  public final ServiceNameView serviceNameView;

  @NonNull
  public final TextView title;

  /**
   * Holds the same object the caller passed to bind, cast to ConstraintLayout; it is the binding's
   * only route to the card's root.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Takes the root twice, first as rootView and last as rootLayout. bind passes the same cast
   * object for both, and the constructor stores it through rootLayout.
   */
  private RiderCardBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull TextView actionTextView, @NonNull AppCompatImageView crownImage,
      @NonNull View headerSeparator, @NonNull View locationSeparator,
      @NonNull TextView locationSubtitle, @NonNull OccupancyBubble occupancyBubble,
      @NonNull TextView occupancySubtitle, @NonNull TextView occupancyTitle,
      @NonNull RaysView raysView, @NonNull RecyclerView ridersRecyclerView,
      @NonNull View separator, @NonNull ServiceNameView serviceNameView, @NonNull View shadowLeft,
      @NonNull View shadowRight, @NonNull TextView title, @NonNull ConstraintLayout rootLayout) {
    this.actionButton = actionButton;
    this.actionTextView = actionTextView;
    this.crownImage = crownImage;
    this.headerSeparator = headerSeparator;
    this.locationSubtitle = locationSubtitle;
    this.occupancyBubble = occupancyBubble;
    this.occupancySubtitle = occupancySubtitle;
    this.occupancyTitle = occupancyTitle;
    this.raysView = raysView;
    this.ridersRecyclerView = ridersRecyclerView;
    this.serviceNameView = serviceNameView;
    this.title = title;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static RiderCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Setting id before each lookup means a failed check can break straight out with the right
      // ID already in place, with no separate error code for each view.
      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, R.id.actionButton);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.actionTextView;
      TextView actionTextView = ViewBindings.findChildViewById(rootView, R.id.actionTextView);
      if (actionTextView == null) {
        break missingId;
      }

      id = R.id.crownImage;
      AppCompatImageView crownImage = ViewBindings.findChildViewById(rootView, R.id.crownImage);
      if (crownImage == null) {
        break missingId;
      }

      id = R.id.headerSeparator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, R.id.headerSeparator);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.locationSeparator;
      View locationSeparator = ViewBindings.findChildViewById(rootView, R.id.locationSeparator);
      if (locationSeparator == null) {
        break missingId;
      }

      id = R.id.locationSubtitle;
      TextView locationSubtitle = ViewBindings.findChildViewById(rootView, R.id.locationSubtitle);
      if (locationSubtitle == null) {
        break missingId;
      }

      id = R.id.occupancyBubble;
      OccupancyBubble occupancyBubble = ViewBindings.findChildViewById(rootView, R.id.occupancyBubble);
      if (occupancyBubble == null) {
        break missingId;
      }

      id = R.id.occupancySubtitle;
      TextView occupancySubtitle = ViewBindings.findChildViewById(rootView, R.id.occupancySubtitle);
      if (occupancySubtitle == null) {
        break missingId;
      }

      id = R.id.occupancyTitle;
      TextView occupancyTitle = ViewBindings.findChildViewById(rootView, R.id.occupancyTitle);
      if (occupancyTitle == null) {
        break missingId;
      }

      id = R.id.raysView;
      RaysView raysView = ViewBindings.findChildViewById(rootView, R.id.raysView);
      if (raysView == null) {
        break missingId;
      }

      id = R.id.ridersRecyclerView;
      // A missing list fails the same way as a plain view. bind sets no adapter or layout manager,
      // so that is left to the caller.
      RecyclerView ridersRecyclerView = ViewBindings.findChildViewById(rootView, R.id.ridersRecyclerView);
      if (ridersRecyclerView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, R.id.separator);
      if (separator == null) {
        break missingId;
      }

      id = R.id.serviceNameView;
      ServiceNameView serviceNameView = ViewBindings.findChildViewById(rootView, R.id.serviceNameView);
      if (serviceNameView == null) {
        break missingId;
      }

      id = R.id.shadowLeft;
      View shadowLeft = ViewBindings.findChildViewById(rootView, R.id.shadowLeft);
      if (shadowLeft == null) {
        break missingId;
      }

      id = R.id.shadowRight;
      View shadowRight = ViewBindings.findChildViewById(rootView, R.id.shadowRight);
      if (shadowRight == null) {
        break missingId;
      }

      // This title ID comes from the butterknife runtime R class, not the app's R, so the card
      // layout must use that ID on its title view.
      id = butterknife.runtime.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, butterknife.runtime.R.id.title);
      if (title == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds, so a missing view is reported first. A
      // root that is not a ConstraintLayout then throws ClassCastException instead of returning a
      // binding.
      return new RiderCardBinding((ConstraintLayout) rootView, actionButton, actionTextView,
          crownImage, headerSeparator, locationSeparator, locationSubtitle, occupancyBubble,
          occupancySubtitle, occupancyTitle, raysView, ridersRecyclerView, separator,
          serviceNameView, shadowLeft, shadowRight, title, (ConstraintLayout) rootView);
    }
    // Reached only through a break, with id naming the lookup that failed; getResourceName turns
    // it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
