/*
 * Binds the profile_title_cell layout: a section title, a period selector text and a dropdown
 * arrow image under a ConstraintLayout root. inflate creates the tree and defers to bind, which
 * finds the three children by the app's IDs in the order dropdownArrow, periodSelector,
 * sectionTitle, and throws naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;

import androidx.viewbinding.ViewBindings;

public final class ProfileTitleCellBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dropdownArrow;

  @NonNull
  public final TextView periodSelector;

  @NonNull
  public final TextView sectionTitle;

  private ProfileTitleCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dropdownArrow, @NonNull TextView periodSelector,
      @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.dropdownArrow = dropdownArrow;
    this.periodSelector = periodSelector;
    this.sectionTitle = sectionTitle;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ProfileTitleCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; addView attaches the root afterward when
    // requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.profile_title_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileTitleCellBinding bind(@NonNull View rootView) {
    // Carries the current lookup's ID out of the labelled block; getResourceName then turns it
    // into the readable name in the message.
    int id;
    missingId: {
      id = R.id.dropdownArrow;
      ImageView dropdownArrow = ViewBindings.findChildViewById(rootView, id);
      if (dropdownArrow == null) {
        break missingId;
      }

      id = R.id.periodSelector;
      TextView periodSelector = ViewBindings.findChildViewById(rootView, id);
      if (periodSelector == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The ConstraintLayout cast is reached only after all three lookups succeed.
      return new ProfileTitleCellBinding((ConstraintLayout) rootView, dropdownArrow,
          periodSelector, sectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
