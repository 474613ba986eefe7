package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;

/**
 * Binding of the trip planner's option row (layout trip_planner_option_buttons, included as optionButtons):
 * the time settings button, the button that clears the chosen time, settings and refresh.
 */
public final class OptionButtonsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView timeSettingsButton;

  @NonNull
  public final ImageView clearTimeSettingsButton;

  @NonNull
  public final ImageView settingsButton;

  @NonNull
  public final ImageView refreshButton;

  private OptionButtonsBinding(@NonNull LinearLayout rootView, @NonNull TextView timeSettingsButton,
      @NonNull ImageView clearTimeSettingsButton, @NonNull ImageView settingsButton,
      @NonNull ImageView refreshButton) {
    this.rootView = rootView;
    this.timeSettingsButton = timeSettingsButton;
    this.clearTimeSettingsButton = clearTimeSettingsButton;
    this.settingsButton = settingsButton;
    this.refreshButton = refreshButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionButtonsBinding bind(@NonNull View rootView) {
    int id = R.id.timeSettingsButton;
    TextView timeSettingsButton = ViewBindings.findChildViewById(rootView, id);
    if (timeSettingsButton != null) {
      id = R.id.clearTimeSettingsButton;
      ImageView clearTimeSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (clearTimeSettingsButton != null) {
        id = R.id.settingsButton;
        ImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
        if (settingsButton != null) {
          id = R.id.refreshButton;
          ImageView refreshButton = ViewBindings.findChildViewById(rootView, id);
          if (refreshButton != null) {
            return new OptionButtonsBinding((LinearLayout) rootView, timeSettingsButton,
                clearTimeSettingsButton, settingsButton, refreshButton);
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
