/*
 * Binds the sheet header layout, a ConstraintLayout, to its buttons row, header action button,
 * header icon, rows container, section title, subtitle and title. bind is the only factory here.
 * It checks eight required IDs in order and throws a NullPointerException naming the first one
 * missing; otherwise it keeps the cast root for getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.BottomSheetActionButton;
import com.calvalio.droid.shared.ui.SectionTitle;
import com.calvalio.droid.shared.ui.TransitImageView;

public final class SheetHeaderBinding {
  /**
   * Set once from the root passed to bind and returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final BottomSheetActionButton headerButton;

  @NonNull
  public final TransitImageView headerIcon;

  @NonNull
  public final LinearLayout rows;

  @NonNull
  public final SectionTitle sectionTitle;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private SheetHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout buttons,
      @NonNull BottomSheetActionButton headerButton,
      @NonNull TransitImageView headerIcon, @NonNull FrameLayout headerRight,
      @NonNull LinearLayout rows, @NonNull SectionTitle sectionTitle,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.headerButton = headerButton;
    this.headerIcon = headerIcon;
    this.rows = rows;
    this.sectionTitle = sectionTitle;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetHeaderBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so that after a break it names the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, R.id.buttons);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.headerButton;
      BottomSheetActionButton headerButton = ViewBindings.findChildViewById(rootView, R.id.headerButton);
      if (headerButton == null) {
        break missingId;
      }

      id = R.id.headerIcon;
      TransitImageView headerIcon = ViewBindings.findChildViewById(rootView, R.id.headerIcon);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.headerRight;
      FrameLayout headerRight = ViewBindings.findChildViewById(rootView, R.id.headerRight);
      if (headerRight == null) {
        break missingId;
      }

      id = R.id.rows;
      LinearLayout rows = ViewBindings.findChildViewById(rootView, R.id.rows);
      if (rows == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      SectionTitle sectionTitle = ViewBindings.findChildViewById(rootView, R.id.sectionTitle);
      if (sectionTitle == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
      if (subtitle == null) {
        break missingId;
      }

      // This title ID comes from the butterknife runtime R class rather than the app's R, so the
      // header layout must give its title view that ID.
      id = butterknife.runtime.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, butterknife.runtime.R.id.title);
      if (title == null) {
        break missingId;
      }

      // The cast runs only once all eight lookups have succeeded; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new SheetHeaderBinding((ConstraintLayout) rootView, buttons, headerButton, headerIcon,
          headerRight, rows, sectionTitle, subtitle, title);
    }
    // Reached only through a break; getResourceName turns the failing id into a package:type/name
    // string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
