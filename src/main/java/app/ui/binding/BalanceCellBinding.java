/*
 * Binds a balance cell layout whose root is a ConstraintLayout, exposing the balance and
 * update-time texts and the logo and no-balance images. inflate creates the layout and hands it to
 * bind, and getRoot returns the root passed to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;

public final class BalanceCellBinding {
  private final ConstraintLayout rootView;
  public final TextView balance;
  public final ImageView logo;
  public final ImageView noBalance;
  public final TextView updatedAt;

  private BalanceCellBinding(ConstraintLayout rootView, TextView balance, ImageView logo, ImageView noBalance, TextView updatedAt) {
    this.rootView = rootView;
    this.balance = balance;
    this.logo = logo;
    this.noBalance = noBalance;
    this.updatedAt = updatedAt;
  }

  /**
   * The four children are searched in field order. The first null lookup breaks out with id still
   * set to that child's ID, so a layout missing both logo and updatedAt reports only logo.
   */
  public static BalanceCellBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.balance;
      TextView balance = ViewBindings.findChildViewById(rootView, id);
      if (balance == null) {
        break missingId;
      }
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }
      id = R.id.noBalance;
      ImageView noBalance = ViewBindings.findChildViewById(rootView, id);
      if (noBalance == null) {
        break missingId;
      }
      id = R.id.updatedAt;
      TextView updatedAt = ViewBindings.findChildViewById(rootView, id);
      if (updatedAt == null) {
        break missingId;
      }
      // The root cast comes last, so a wrong root type surfaces as ClassCastException only once
      // all four children are found.
      return new BalanceCellBinding((ConstraintLayout) rootView, balance, logo, noBalance, updatedAt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static BalanceCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.balance_section_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
