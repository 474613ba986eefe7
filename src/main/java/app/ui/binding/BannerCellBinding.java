/*
 * Binds the cell_banner layout, whose FrameLayout root holds a ConstraintLayout container, two
 * TransitImageViews, and subtitle and title text. inflate creates the view tree and passes its
 * root to bind; bind requires every listed child and reports the first one missing by its resource
 * name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.TransitImageView;

import androidx.viewbinding.ViewBindings;

public final class BannerCellBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, exposed publicly as root while rootView stays private behind
   * getRootLayout.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TransitImageView leftImage;

  @NonNull
  public final TransitImageView rightImage;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private BannerCellBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout root,
      @NonNull ConstraintLayout container, @NonNull TransitImageView leftImage,
      @NonNull TransitImageView rightImage, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.root = root;
    this.container = container;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static BannerCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerCellBinding bind(@NonNull View rootView) {
    // Cast before any lookup, so a root that is not a FrameLayout throws ClassCastException rather
    // than the missing-ID error.
    FrameLayout root = (FrameLayout) rootView;

    int id;
    // Lookups run container, leftImage, rightImage, subtitle, title; id holds the ID of the
    // current step, so a break reports exactly the view that failed, e.g. a layout lacking
    // rightImage yields a message naming rightImage.
    missingId: {
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.leftImage;
      TransitImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = R.id.rightImage;
      TransitImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // Only title resolves through butterknife.runtime.R; the layout's title view needs that ID,
      // not an app ID of the same name.
      id = butterknife.runtime.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BannerCellBinding((FrameLayout) rootView, root, container, leftImage, rightImage,
          subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
