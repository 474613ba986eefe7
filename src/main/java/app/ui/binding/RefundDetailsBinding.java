/*
 * Binds a view tree holding ten text views, two BottomSheetActionButtons (refundButton,
 * refundPolicy) and two plain views under a ConstraintLayout root. There is no inflate here, so
 * the caller must supply a tree already inflated from the matching layout. bind looks up fourteen
 * IDs in a fixed order and builds the binding only if every one is found; the first absent ID is
 * named in a NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.BottomSheetActionButton;

import androidx.viewbinding.ViewBindings;

public final class RefundDetailsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nonRefundable;

  @NonNull
  public final TextView nonRefundablePrice;

  @NonNull
  public final TextView original;

  @NonNull
  public final TextView originalPrice;

  @NonNull
  public final BottomSheetActionButton refundButton;

  @NonNull
  public final TextView refundFee;

  @NonNull
  public final TextView refundFeePrice;

  @NonNull
  public final BottomSheetActionButton refundPolicy;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView totalRefund;

  @NonNull
  public final TextView totalRefundPrice;

  private RefundDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView nonRefundable, @NonNull TextView nonRefundablePrice,
      @NonNull TextView original, @NonNull TextView originalPrice,
      @NonNull BottomSheetActionButton refundButton, @NonNull TextView refundFee,
      @NonNull TextView refundFeePrice, @NonNull BottomSheetActionButton refundPolicy,
      @NonNull View sectionBackground, @NonNull View spacer, @NonNull TextView subtitle,
      @NonNull TextView title, @NonNull TextView totalRefund,
      @NonNull TextView totalRefundPrice, @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.nonRefundable = nonRefundable;
    this.nonRefundablePrice = nonRefundablePrice;
    this.original = original;
    this.originalPrice = originalPrice;
    this.refundButton = refundButton;
    this.refundFee = refundFee;
    this.refundFeePrice = refundFeePrice;
    this.refundPolicy = refundPolicy;
    this.subtitle = subtitle;
    this.title = title;
    this.totalRefund = totalRefund;
    this.totalRefundPrice = totalRefundPrice;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static RefundDetailsBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress; with fourteen sequential checks only the first missing
    // view is reported, so correcting a layout may surface the next absent ID on the following
    // run.
    int id;
    missingId: {
      id = R.id.nonRefundable;
      TextView nonRefundable = ViewBindings.findChildViewById(rootView, id);
      if (nonRefundable == null) {
        break missingId;
      }

      id = R.id.nonRefundablePrice;
      TextView nonRefundablePrice = ViewBindings.findChildViewById(rootView, id);
      if (nonRefundablePrice == null) {
        break missingId;
      }

      id = R.id.original;
      TextView original = ViewBindings.findChildViewById(rootView, id);
      if (original == null) {
        break missingId;
      }

      id = R.id.originalPrice;
      TextView originalPrice = ViewBindings.findChildViewById(rootView, id);
      if (originalPrice == null) {
        break missingId;
      }

      // findChildViewById's generic result is cast to the declared type on assignment, so a view
      // of another class under this ID throws ClassCastException instead of the missing-ID error.
      id = R.id.refundButton;
      BottomSheetActionButton refundButton = ViewBindings.findChildViewById(rootView, id);
      if (refundButton == null) {
        break missingId;
      }

      id = R.id.refundFee;
      TextView refundFee = ViewBindings.findChildViewById(rootView, id);
      if (refundFee == null) {
        break missingId;
      }

      id = R.id.refundFeePrice;
      TextView refundFeePrice = ViewBindings.findChildViewById(rootView, id);
      if (refundFeePrice == null) {
        break missingId;
      }

      id = R.id.refundPolicy;
      BottomSheetActionButton refundPolicy = ViewBindings.findChildViewById(rootView, id);
      if (refundPolicy == null) {
        break missingId;
      }

      // A layout without sectionBackground, or without spacer below, throws here; both are plain
      // Views, so any view class with these IDs satisfies them.
      id = R.id.sectionBackground;
      View sectionBackground = ViewBindings.findChildViewById(rootView, id);
      if (sectionBackground == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // title alone resolves through butterknife.runtime.R; every other ID here comes from the app's R.
      id = butterknife.runtime.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Order decides which ID is reported: if a layout lacks both spacer and totalRefund, the
      // message names spacer because it is checked earlier.
      id = R.id.totalRefund;
      TextView totalRefund = ViewBindings.findChildViewById(rootView, id);
      if (totalRefund == null) {
        break missingId;
      }

      id = R.id.totalRefundPrice;
      TextView totalRefundPrice = ViewBindings.findChildViewById(rootView, id);
      if (totalRefundPrice == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout twice, for rootView and for the rootLayout parameter;
      // both are the same view, and the cast is reached only after all fourteen lookups succeed.
      return new RefundDetailsBinding((ConstraintLayout) rootView, nonRefundable, nonRefundablePrice,
          original, originalPrice, refundButton, refundFee, refundFeePrice, refundPolicy,
          sectionBackground, spacer, subtitle, title, totalRefund, totalRefundPrice,
          (ConstraintLayout) rootView);
    }
    // getResourceName returns the ID in package:type/entry form, which the message appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
