/*
 * Binds a service picker layout rooted at a LinearLayout, holding a category container, a help
 * button, a table layout, a wrapping view pager and an error banner. inflate builds the layout
 * detached and passes its root to bind, which checks the five children in order and throws on the
 * first missing one. The class keeps no reference to the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.service_picker.ServicePickerTableLayout;
import com.calvalio.droid.shared.ui.ServiceErrorBannerView;
import com.calvalio.droid.shared.ui.WrappingViewPager;

public final class ServicePickerBinding {
  public final ConstraintLayout categoriesContainer;
  public final ImageView helpButton;
  /**
   * Typed as ServicePickerTableLayout and found under the ID ridesharePagerImage.
   */
  public final ServicePickerTableLayout ridesharePagerImage;
  public final WrappingViewPager rideshareViewPager;
  public final ServiceErrorBannerView serviceErrorBannerView;

  private ServicePickerBinding(LinearLayout rootView, ConstraintLayout categoriesContainer, ImageView helpButton, ServicePickerTableLayout ridesharePagerImage, WrappingViewPager rideshareViewPager, ServiceErrorBannerView serviceErrorBannerView) {
    this.categoriesContainer = categoriesContainer;
    this.helpButton = helpButton;
    this.ridesharePagerImage = ridesharePagerImage;
    this.rideshareViewPager = rideshareViewPager;
    this.serviceErrorBannerView = serviceErrorBannerView;
  }

  /**
   * id is assigned before each lookup, so breaking out of the labeled block leaves it set to the
   * first absent child. For a layout lacking both helpButton and serviceErrorBannerView, the error
   * names helpButton.
   */
  public static ServicePickerBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.categoriesContainer;
      ConstraintLayout categoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesContainer == null) {
        break missingId;
      }

      id = R.id.helpButton;
      ImageView helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.ridesharePagerImage;
      ServicePickerTableLayout ridesharePagerImage = ViewBindings.findChildViewById(rootView, id);
      if (ridesharePagerImage == null) {
        break missingId;
      }

      id = R.id.rideshareViewPager;
      WrappingViewPager rideshareViewPager = ViewBindings.findChildViewById(rootView, id);
      if (rideshareViewPager == null) {
        break missingId;
      }

      id = R.id.serviceErrorBannerView;
      ServiceErrorBannerView serviceErrorBannerView = ViewBindings.findChildViewById(rootView, id);
      if (serviceErrorBannerView == null) {
        break missingId;
      }

      // The LinearLayout cast is evaluated only after all five lookups succeed; a root of another
      // type throws ClassCastException here.
      return new ServicePickerBinding((LinearLayout) rootView, categoriesContainer, helpButton, ridesharePagerImage, rideshareViewPager, serviceErrorBannerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates against parent without attaching, adds the view only when attachToParent is true,
   * then binds. A null parent with attachToParent true fails at addView.
   */
  public static ServicePickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.service_picker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
