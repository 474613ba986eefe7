/*
 * Binds a layout with a LinearLayout root to fields for a clear button, refresh and settings image
 * buttons, and a time-settings text view. The class offers only bind, so the caller must inflate
 * the layout itself and pass its root in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvalio.CAL.R;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBindings;

public final class TimeSettingsBinding {

  private final LinearLayout rootView;

  public final ImageView clearTimeSettingsButton;

  public final AppCompatImageView refreshButton;

  public final AppCompatImageView settingsButton;

  public final AppCompatTextView timeSettingsButton;

  private TimeSettingsBinding(
    LinearLayout rootView,
    ImageView clearTimeSettingsButton,
    AppCompatImageView refreshButton,
    AppCompatImageView settingsButton,
    AppCompatTextView timeSettingsButton
  ) {
    this.rootView = rootView;
    this.clearTimeSettingsButton = clearTimeSettingsButton;
    this.refreshButton = refreshButton;
    this.settingsButton = settingsButton;
    this.timeSettingsButton = timeSettingsButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static TimeSettingsBinding bind(View rootView) {
    // Each lookup assigns the ID it searches for, so the exception names the first absent child.
    // If refreshButton is missing, clearTimeSettingsButton has already been found and the message
    // names refreshButton.
    int id;
    missingId:
    {
      ImageView clearTimeSettingsButton = ViewBindings.findChildViewById(rootView, id = R.id.clearTimeSettingsButton);
      if (clearTimeSettingsButton == null) {
        break missingId;
      }

      AppCompatImageView refreshButton = ViewBindings.findChildViewById(rootView, id = R.id.refreshButton);
      if (refreshButton == null) {
        break missingId;
      }

      AppCompatImageView settingsButton = ViewBindings.findChildViewById(rootView, id = R.id.settingsButton);
      if (settingsButton == null) {
        break missingId;
      }

      AppCompatTextView timeSettingsButton = ViewBindings.findChildViewById(rootView, id = R.id.timeSettingsButton);
      if (timeSettingsButton == null) {
        break missingId;
      }

      // The root cast runs only after all four children are found, so a root that is not a
      // LinearLayout but has every child present throws ClassCastException here.
      return new TimeSettingsBinding((LinearLayout) rootView, clearTimeSettingsButton, refreshButton,
          settingsButton, timeSettingsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
