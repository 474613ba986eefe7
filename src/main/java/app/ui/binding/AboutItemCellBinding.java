/*
 * Holds direct references to the image, separator and text views of the cell_about_item layout,
 * whose root must be a ConstraintLayout. inflate creates the layout and passes its root to bind,
 * which finds each child by ID in a fixed order and builds the binding only when all three are
 * present.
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

public final class AboutItemCellBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView text;

  private AboutItemCellBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull View separator, @NonNull TextView text) {
    this.rootView = rootView;
    this.image = image;
    this.separator = separator;
    this.text = text;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static AboutItemCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters from it; attaching happens
    // separately, and parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.cell_about_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutItemCellBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so breaking out of this block leaves the
    // first missing ID there; if image exists but separator doesn't, the exception names
    // separator.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // text is looked up by butterknife.runtime.R.id.text, not the app's R.id. The layout's text view
      // must carry that ID or bind throws and names it.
      id = butterknife.runtime.R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new AboutItemCellBinding((ConstraintLayout) rootView, image, separator, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
