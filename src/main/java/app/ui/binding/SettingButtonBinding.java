/*
 * Binds the settings button views found under a given view: an avatar, a floating action button,
 * and a small wheel container with its image. Its inflate attaches the layout to the parent and
 * binds the parent itself, so the lookups search everything under the parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.AvatarView;

import java.util.Objects;

public final class SettingButtonBinding {
  public final AvatarView avatar;
  public final FloatingActionButton settingsContainer;
  public final FrameLayout smallSettingWheel;

  private SettingButtonBinding(View rootView, AvatarView avatar, FloatingActionButton settingsContainer, FrameLayout smallSettingWheel, ImageView smallSettingWheelImage) {
    this.avatar = avatar;
    this.settingsContainer = settingsContainer;
    this.smallSettingWheel = smallSettingWheel;
  }

  /**
   * All four IDs must be found under rootView, and the first absent one, tracked in id, is named
   * in the error. smallSettingWheelImage must be present even though the result exposes only three
   * views.
   */
  public static SettingButtonBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }
      id = R.id.settingsContainer;
      FloatingActionButton settingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }
      id = R.id.smallSettingWheel;
      FrameLayout smallSettingWheel = ViewBindings.findChildViewById(rootView, id);
      if (smallSettingWheel == null) {
        break missingId;
      }
      id = R.id.smallSettingWheelImage;
      ImageView smallSettingWheelImage = ViewBindings.findChildViewById(rootView, id);
      if (smallSettingWheelImage == null) {
        break missingId;
      }
      return new SettingButtonBinding(rootView, avatar, settingsContainer, smallSettingWheel, smallSettingWheelImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SettingButtonBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Throws NullPointerException naming parent; parent is required because it becomes the bind
    // root.
    Objects.requireNonNull(parent, "parent");
    // The layout is inflated straight into the parent, whose children are then bound.
    inflater.inflate(R.layout.setting_button_view, parent);
    // Because parent is the bind root, the lookups cover all of parent's children, and the first
    // child subtree that contains a matching ID supplies the view.
    return bind(parent);
  }
}
