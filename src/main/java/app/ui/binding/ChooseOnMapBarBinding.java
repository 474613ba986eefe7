/*
 * Gives typed access to the right image, subtitle and title views of the choose-on-map bar layout.
 * inflate puts the layout's views straight into the caller's parent and then hands that parent to
 * bind. bind looks up each required child and either builds the holder or throws, naming the first
 * ID it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.TransitImageView;

import java.util.Objects;

public final class ChooseOnMapBarBinding {
  @NonNull
  public final TransitImageView rightImage;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private ChooseOnMapBarBinding(@NonNull View rootView, @NonNull TransitImageView rightImage,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rightImage = rightImage;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public static ChooseOnMapBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked before inflating, so a null parent fails at once with a NullPointerException
    // carrying the message "parent", and nothing is added to any view.
    Objects.requireNonNull(parent, "parent");
    // With a non-null parent, the two-argument inflate attaches the new views to that parent, so
    // the lookup below has to start from parent rather than from a separate root.
    inflater.inflate(R.layout.view_choose_on_map_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ChooseOnMapBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rightImage;
      TransitImageView rightImage = ViewBindings.findChildViewById(rootView, R.id.rightImage);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
      if (subtitle == null) {
        break missingId;
      }

      id = butterknife.runtime.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, butterknife.runtime.R.id.title);
      if (title == null) {
        break missingId;
      }

      return new ChooseOnMapBarBinding(rootView, rightImage, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
