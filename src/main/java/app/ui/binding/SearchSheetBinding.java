/*
 * Binds the search sheet layout, rooted in a FrameLayout, to its animation holder, app bar,
 * drag-to-dismiss layout, nested scroll view, result and timebar containers, search view and white
 * container. Only bind is offered, and it takes a root that is already inflated. It looks up nine
 * required children in order and throws a NullPointerException naming the first one absent;
 * otherwise it keeps the root for getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.calvalio.CAL.R;
import com.calvalio.droid.search.views.SearchView;
import com.calvalio.droid.shared.ui.TouchThroughNestedScrollView;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;

public final class SearchSheetBinding {
  /**
   * Set once from the cast root; getRoot returns it so callers can attach or inspect the whole
   * sheet.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout animationHolder;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final DragToDismissConstraintLayout dragToDismissLayout;

  @NonNull
  public final TouchThroughNestedScrollView nestedScrollView;

  @NonNull
  public final FrameLayout searchResultsContainer;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final FrameLayout timebarContainer;

  @NonNull
  public final FrameLayout whiteContainer;

  /**
   * bind calls this only after all nine lookups succeed, so none of the stored fields is null.
   */
  private SearchSheetBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout animationHolder,
                             @NonNull AppBarLayout appBarLayout,
                             @NonNull DragToDismissConstraintLayout dragToDismissLayout,
                             @NonNull TouchThroughNestedScrollView nestedScrollView,
                             @NonNull FrameLayout searchResultsContainer,
                             @NonNull SearchView searchView, @NonNull FrameLayout timebarContainer,
                             @NonNull Toolbar toolbar, @NonNull FrameLayout whiteContainer) {
    this.rootView = rootView;
    this.animationHolder = animationHolder;
    this.appBarLayout = appBarLayout;
    this.dragToDismissLayout = dragToDismissLayout;
    this.nestedScrollView = nestedScrollView;
    this.searchResultsContainer = searchResultsContainer;
    this.searchView = searchView;
    this.timebarContainer = timebarContainer;
    this.whiteContainer = whiteContainer;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID is assigned before each lookup, so when a lookup fails, the break leaves id
      // pointing at that view for the error message.
      id = R.id.animationHolder;
      FrameLayout animationHolder = ViewBindings.findChildViewById(rootView, R.id.animationHolder);
      if (animationHolder == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, R.id.appBarLayout);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.dragToDismissLayout;
      DragToDismissConstraintLayout dragToDismissLayout = ViewBindings.findChildViewById(rootView, R.id.dragToDismissLayout);
      if (dragToDismissLayout == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      TouchThroughNestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, R.id.nestedScrollView);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.searchResultsContainer;
      FrameLayout searchResultsContainer = ViewBindings.findChildViewById(rootView, R.id.searchResultsContainer);
      if (searchResultsContainer == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, R.id.searchView);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.timebarContainer;
      FrameLayout timebarContainer = ViewBindings.findChildViewById(rootView, R.id.timebarContainer);
      if (timebarContainer == null) {
        break missingId;
      }

      // The toolbar is required like the other views, so a layout without it makes bind throw.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.whiteContainer;
      FrameLayout whiteContainer = ViewBindings.findChildViewById(rootView, R.id.whiteContainer);
      if (whiteContainer == null) {
        break missingId;
      }

      // The cast comes after every lookup, so missing views are reported first; a root that is not
      // a FrameLayout then throws ClassCastException.
      return new SearchSheetBinding((FrameLayout) rootView, animationHolder, appBarLayout,
              dragToDismissLayout, nestedScrollView, searchResultsContainer, searchView,
              timebarContainer, toolbar, whiteContainer);
    }
    // Only reached by break; the failing id is turned into its package:type/name resource string
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
