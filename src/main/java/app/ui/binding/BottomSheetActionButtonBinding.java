/*
 * Binds the bottom_sheet_action_button layout's loading image and title text. The FrameLayout root
 * is cast in bind but not stored, and the binding exposes only these two child views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvalio.CAL.R;

import androidx.viewbinding.ViewBindings;

public final class BottomSheetActionButtonBinding {
  @NonNull
  public final ImageView loadingImage;

  @NonNull
  public final TextView title;

  private BottomSheetActionButtonBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView loadingImage, @NonNull TextView title) {
    this.loadingImage = loadingImage;
    this.title = title;
  }

  @NonNull
  public static BottomSheetActionButtonBinding bind(@NonNull View rootView) {
    // Set before each lookup so that a break leaves the missing ID here; loadingImage is checked
    // before title, so when both are absent the message names loadingImage.
    int id;
    missingId: {
      id = R.id.loadingImage;
      ImageView loadingImage = ViewBindings.findChildViewById(rootView, id);
      if (loadingImage == null) {
        break missingId;
      }

      // title is looked up by butterknife.runtime.R.id.title, not the app's R. The view in the layout must
      // carry that ID or bind throws.
      id = butterknife.runtime.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BottomSheetActionButtonBinding((FrameLayout) rootView, loadingImage, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BottomSheetActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attachToParent true requires a non-null parent
    // for addView.
    View root = inflater.inflate(R.layout.bottom_sheet_action_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
