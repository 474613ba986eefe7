/*
 * Binds the settings_slider_indicator layout, a LinearLayout root with an activeIndicator view and
 * an imageIndicator image. inflate creates it and calls bind, which requires both children and
 * throws naming the first one missing; the root is cast but only the two children are kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvalio.CAL.R;

import androidx.viewbinding.ViewBindings;

public final class SettingsSliderIndicatorBinding {
  @NonNull
  public final View activeIndicator;

  @NonNull
  public final ImageView imageIndicator;

  private SettingsSliderIndicatorBinding(@NonNull LinearLayout rootView,
      @NonNull View activeIndicator, @NonNull ImageView imageIndicator) {
    this.activeIndicator = activeIndicator;
    this.imageIndicator = imageIndicator;
  }

  @NonNull
  public static SettingsSliderIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching, when requested, goes through addView
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_slider_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSliderIndicatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // activeIndicator may be any View type, so only its absence fails; imageIndicator below must
      // be an ImageView or the assignment throws ClassCastException.
      id = R.id.activeIndicator;
      View activeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (activeIndicator == null) {
        break missingId;
      }

      id = R.id.imageIndicator;
      ImageView imageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imageIndicator == null) {
        break missingId;
      }

      return new SettingsSliderIndicatorBinding((LinearLayout) rootView, activeIndicator,
          imageIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
