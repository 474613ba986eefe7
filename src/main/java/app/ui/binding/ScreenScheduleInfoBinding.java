/*
 * Gives typed access to the schedule info screen: the destination chooser row, route direction
 * view, schedule list, drag-to-dismiss overlay, shadow and warning banner. inflate creates the
 * layout with the parent's layout params, attaches it only on request and passes the root to bind.
 * bind resolves thirteen required children in a fixed order. It throws a NullPointerException
 * naming the first one missing, or builds the binding with the root cast to ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RouteDirectionView;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissOverlay;

/**
 * There is no root field or getter: the root passed to bind is not kept, so a caller that needs it
 * must hold its own reference.
 */
public final class ScreenScheduleInfoBinding {
  @NonNull
  public final LinearLayout chooseDestinationLayout;

  @NonNull
  public final TextView chooseDestinationStop;

  @NonNull
  public final ImageView clearDestinationStop;

  @NonNull
  public final DragToDismissOverlay dismissOverlaySchedule;

  @NonNull
  public final RouteDirectionView routeDirectionView;

  @NonNull
  public final RecyclerView scheduleRecycler;

  @NonNull
  public final View shadowView;

  @NonNull
  public final LinearLayout warningBanner;

  @NonNull
  public final ImageView warningBannerImage;

  @NonNull
  public final TextView warningBannerTitle;

  /**
   * bind calls this only after each of its lookups has returned a view, so every argument is
   * non-null.
   */
  private ScreenScheduleInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout chooseDestinationLayout, @NonNull TextView chooseDestinationStop,
      @NonNull ImageView clearDestinationStop,
      @NonNull DragToDismissOverlay dismissOverlaySchedule, @NonNull FrameLayout layoutContainer,
      @NonNull RouteDirectionView routeDirectionView,
      @NonNull View scheduleCustomOverlay, @NonNull RecyclerView scheduleRecycler,
      @NonNull View shadowView, @NonNull TextView textTo, @NonNull LinearLayout warningBanner,
      @NonNull ImageView warningBannerImage, @NonNull TextView warningBannerTitle) {
    this.chooseDestinationLayout = chooseDestinationLayout;
    this.chooseDestinationStop = chooseDestinationStop;
    this.clearDestinationStop = clearDestinationStop;
    this.dismissOverlaySchedule = dismissOverlaySchedule;
    this.routeDirectionView = routeDirectionView;
    this.scheduleRecycler = scheduleRecycler;
    this.shadowView = shadowView;
    this.warningBanner = warningBanner;
    this.warningBannerImage = warningBannerImage;
    this.warningBannerTitle = warningBannerTitle;
  }

  @NonNull
  public static ScreenScheduleInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root the parent's layout params without attaching it to
    // the parent.
    View root = inflater.inflate(R.layout.screen_schedule_info, parent, false);
    // When false, the root stays detached. bind still works on it, because the lookups only walk
    // the root's children and do not need the view to be in a window.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenScheduleInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID is stored before each lookup, so a break out of the block leaves id naming the view
      // that was not found.
      id = R.id.chooseDestinationLayout;
      LinearLayout chooseDestinationLayout = ViewBindings.findChildViewById(rootView, R.id.chooseDestinationLayout);
      if (chooseDestinationLayout == null) {
        break missingId;
      }

      id = R.id.chooseDestinationStop;
      TextView chooseDestinationStop = ViewBindings.findChildViewById(rootView, R.id.chooseDestinationStop);
      if (chooseDestinationStop == null) {
        break missingId;
      }

      id = R.id.clearDestinationStop;
      ImageView clearDestinationStop = ViewBindings.findChildViewById(rootView, R.id.clearDestinationStop);
      if (clearDestinationStop == null) {
        break missingId;
      }

      id = R.id.dismissOverlaySchedule;
      // The generic lookup takes its return type from this assignment. A view of another class
      // under this ID fails with ClassCastException here, not with the null check.
      DragToDismissOverlay dismissOverlaySchedule = ViewBindings.findChildViewById(rootView, R.id.dismissOverlaySchedule);
      if (dismissOverlaySchedule == null) {
        break missingId;
      }

      id = R.id.layoutContainer;
      FrameLayout layoutContainer = ViewBindings.findChildViewById(rootView, R.id.layoutContainer);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.routeDirectionView;
      RouteDirectionView routeDirectionView = ViewBindings.findChildViewById(rootView, R.id.routeDirectionView);
      if (routeDirectionView == null) {
        break missingId;
      }

      id = R.id.scheduleCustomOverlay;
      View scheduleCustomOverlay = ViewBindings.findChildViewById(rootView, R.id.scheduleCustomOverlay);
      if (scheduleCustomOverlay == null) {
        break missingId;
      }

      id = R.id.scheduleRecycler;
      RecyclerView scheduleRecycler = ViewBindings.findChildViewById(rootView, R.id.scheduleRecycler);
      if (scheduleRecycler == null) {
        break missingId;
      }

      id = R.id.shadowView;
      View shadowView = ViewBindings.findChildViewById(rootView, R.id.shadowView);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.text_to;
      TextView textTo = ViewBindings.findChildViewById(rootView, R.id.text_to);
      if (textTo == null) {
        break missingId;
      }

      id = R.id.warningBanner;
      LinearLayout warningBanner = ViewBindings.findChildViewById(rootView, R.id.warningBanner);
      if (warningBanner == null) {
        break missingId;
      }

      id = R.id.warningBannerImage;
      ImageView warningBannerImage = ViewBindings.findChildViewById(rootView, R.id.warningBannerImage);
      if (warningBannerImage == null) {
        break missingId;
      }

      id = R.id.warningBannerTitle;
      TextView warningBannerTitle = ViewBindings.findChildViewById(rootView, R.id.warningBannerTitle);
      if (warningBannerTitle == null) {
        break missingId;
      }

      // The root is cast only after all thirteen lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException at this point.
      return new ScreenScheduleInfoBinding((ConstraintLayout) rootView, chooseDestinationLayout,
          chooseDestinationStop, clearDestinationStop, dismissOverlaySchedule, layoutContainer,
          routeDirectionView, scheduleCustomOverlay, scheduleRecycler, shadowView,
          textTo, warningBanner, warningBannerImage, warningBannerTitle);
    }
    // Reached only via break; getResourceName turns the failing id into a package:type/name string
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
