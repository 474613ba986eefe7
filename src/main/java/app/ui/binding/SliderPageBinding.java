/*
 * Binds a page layout rooted at a DragToDismissConstraintLayout that contains a nested scroller, a
 * Slider and a PagerImageView. bind takes an already inflated root, checks the three children in
 * order and throws on the first one that is absent. The root field is the same object that was
 * passed in.
 */
package app.ui.binding;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.PagerImageView;
import com.calvalio.droid.shared.ui.Slider;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;

public final class SliderPageBinding {
  public final DragToDismissConstraintLayout root;
  public final Slider pageSlider;
  public final PagerImageView pagination;

  private SliderPageBinding(DragToDismissConstraintLayout rootView, DragToDismissConstraintLayout root, NestedScrollView nestedScroller, Slider pageSlider, PagerImageView pagination) {
    this.root = root;
    this.pageSlider = pageSlider;
    this.pagination = pagination;
  }

  public static SliderPageBinding bind(View rootView) {
    // The root is cast before any lookup, so a wrong root type fails with ClassCastException
    // first.
    DragToDismissConstraintLayout root = (DragToDismissConstraintLayout) rootView;

    // nested_scroller must exist for bind to succeed, though the result does not keep it.
    int id = R.id.nested_scroller;
    NestedScrollView nestedScroller = ViewBindings.findChildViewById(rootView, id);
    if (nestedScroller == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reuses id; each check throws inline, so later children are never searched once one is
    // missing.
    id = R.id.pageSlider;
    Slider pageSlider = ViewBindings.findChildViewById(rootView, id);
    if (pageSlider == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.pagination;
    PagerImageView pagination = ViewBindings.findChildViewById(rootView, id);
    if (pagination == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SliderPageBinding((DragToDismissConstraintLayout) rootView, root, nestedScroller, pageSlider, pagination);
  }
}
