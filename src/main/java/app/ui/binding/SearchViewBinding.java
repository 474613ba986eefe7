/*
 * Binds the search_view layout to fields for the origin, destination and single-search edit texts,
 * the left image and the right button. inflate attaches the layout's views to a required parent
 * and then binds against parent, so the lookups run over the parent's descendants and no root is
 * kept. bind checks six IDs in a fixed order, including origin_destination, and throws
 * NullPointerException on the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.TransitImageView;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;

public final class SearchViewBinding {

  public final EditText destinationEdit;

  public final EditText originEdit;

  public final TransitImageView leftImage;

  public final EditText singleSearchEdit;

  public final ImageView rightButton;

  private SearchViewBinding(
    View rootView,
    EditText destinationEdit,
    EditText originEdit,
    TransitImageView leftImage,
    AppCompatImageView originDestination,
    ImageView rightButton,
    EditText singleSearchEdit
  ) {
    this.destinationEdit = destinationEdit;
    this.originEdit = originEdit;
    this.leftImage = leftImage;
    this.rightButton = rightButton;
    this.singleSearchEdit = singleSearchEdit;
  }

  public static SearchViewBinding bind(View rootView) {
    // Assigned inside each lookup, so a null result leaves it holding the failed ID for the
    // exception message. For example, if editOrigin is absent, editDestination has already been
    // found and the message names editOrigin.
    int id;
    missingId:
    {
      EditText destinationEdit = ViewBindings.findChildViewById(rootView, id = R.id.editDestination);
      if (destinationEdit == null) {
        break missingId;
      }

      EditText originEdit = ViewBindings.findChildViewById(rootView, id = R.id.editOrigin);
      if (originEdit == null) {
        break missingId;
      }

      TransitImageView leftImage = ViewBindings.findChildViewById(rootView, id = R.id.leftImage);
      if (leftImage == null) {
        break missingId;
      }

      AppCompatImageView originDestination = ViewBindings.findChildViewById(rootView, id = R.id.origin_destination);
      if (originDestination == null) {
        break missingId;
      }

      ImageView rightButton = ViewBindings.findChildViewById(rootView, id = R.id.rightButton);
      if (rightButton == null) {
        break missingId;
      }

      EditText singleSearchEdit = ViewBindings.findChildViewById(rootView, id = R.id.singleSearchEditText);
      if (singleSearchEdit == null) {
        break missingId;
      }

      return new SearchViewBinding(rootView, destinationEdit, originEdit, leftImage,
          originDestination, rightButton, singleSearchEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SearchViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // A null parent stops here, because the views are added to parent and parent is what bind
    // searches.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.search_view, parent);
    return bind(parent);
  }
}
