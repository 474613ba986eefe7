/*
 * Binds a trip planner sheet rooted at a DragToDismissConstraintLayout, exposing a minibar and a
 * timebar schedule view. bind takes an inflated root, checks four children in order and throws for
 * the first one that is absent. The root field is the root view itself.
 */
package app.ui.binding;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.MinibarView;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;
import com.calvalio.droid.trip_planner.TimebarScheduleView;

public final class TripPlannerSheetBinding {
  public final DragToDismissConstraintLayout root;
  public final MinibarView minibarView;
  public final TimebarScheduleView timebarScheduleView;

  private TripPlannerSheetBinding(DragToDismissConstraintLayout rootView, View alternativeMarginOverlay, DragToDismissConstraintLayout root, MinibarView minibarView, TimebarScheduleView timebarScheduleView, NestedScrollView topContent) {
    this.root = root;
    this.minibarView = minibarView;
    this.timebarScheduleView = timebarScheduleView;
  }

  public static TripPlannerSheetBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.alternativeMarginOverlay;
      View alternativeMarginOverlay = ViewBindings.findChildViewById(rootView, id);
      if (alternativeMarginOverlay == null) {
        break missingId;
      }
      // The cast sits after the first lookup, so a wrong root type throws ClassCastException only
      // if alternativeMarginOverlay was found.
      DragToDismissConstraintLayout root = (DragToDismissConstraintLayout) rootView;

      id = R.id.minibarView;
      MinibarView minibarView = ViewBindings.findChildViewById(rootView, id);
      if (minibarView == null) {
        break missingId;
      }
      id = R.id.timebarScheduleView;
      TimebarScheduleView timebarScheduleView = ViewBindings.findChildViewById(rootView, id);
      if (timebarScheduleView == null) {
        break missingId;
      }
      // top_content, like alternativeMarginOverlay, must exist although the result keeps neither.
      id = R.id.top_content;
      NestedScrollView topContent = ViewBindings.findChildViewById(rootView, id);
      if (topContent == null) {
        break missingId;
      }
      return new TripPlannerSheetBinding((DragToDismissConstraintLayout) rootView, alternativeMarginOverlay, root, minibarView, timebarScheduleView, topContent);
    }
    // id holds whichever lookup broke out, so for a sheet missing both minibarView and top_content
    // the message names minibarView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
