/*
 * Binds the cell_account_history_item layout's five children to public final fields under a
 * ConstraintLayout root: a TransitImageView icon, price, subtitle and title text, and a separator.
 * butterknife.runtime.R is imported as plain R, so the unqualified IDs (icon, title) resolve
 * there, while the layout and the other IDs are written with the app's fully qualified R. bind
 * checks the children in declaration order and throws on the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.runtime.R;

import com.calvalio.droid.shared.ui.TransitImageView;

import androidx.viewbinding.ViewBindings;

public final class AccountHistoryItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TransitImageView icon;

  @NonNull
  public final TextView price;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private AccountHistoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TransitImageView icon, @NonNull TextView price, @NonNull View separator,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.price = price;
    this.separator = separator;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static AccountHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation; the parent only supplies layout parameters, and
    // addView below attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(com.calvalio.CAL.R.layout.cell_account_history_item, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountHistoryItemBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names the view that was not found.
    int id;
    missingId: {
      // Resolves through butterknife.runtime.R. The view in cell_account_history_item must carry this ID.
      id = R.id.icon;
      TransitImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = com.calvalio.CAL.R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = com.calvalio.CAL.R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = com.calvalio.CAL.R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // Like icon, this unqualified R is butterknife.runtime.R, so the layout's title view must
      // carry that ID.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast happens only after all five lookups succeed; a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new AccountHistoryItemBinding((ConstraintLayout) rootView, icon, price, separator,
          subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
