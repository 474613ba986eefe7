/*
 * Binds the rewards_view layout under a ConstraintLayout root: a loading spinner, three
 * RewardsProfileItem views, a coin sub-layout, arrow and coin images, and three text views.
 * inflate builds the tree and calls bind, which looks up ten IDs from the app's R in order and
 * fails on the first absent one with its resource name. The fields are final, so a binding keeps
 * referring to the views found at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RewardsProfileItem;

import androidx.viewbinding.ViewBindings;

public final class RewardsViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView loadingSpinner;

  @NonNull
  public final TextView redeemRewardsLink;

  @NonNull
  public final ImageView rewardsArrow;

  @NonNull
  public final RewardsProfileItem rewardsBikeItem;

  @NonNull
  public final RewardsProfileItem rewardsCarItem;

  @NonNull
  public final ConstraintLayout rewardsCoinLayout;

  @NonNull
  public final RewardsProfileItem rewardsPeopleItem;

  @NonNull
  public final TextView transitTotalCoins;

  /**
   * Parameters follow bind's lookup order, so the arguments line up with the IDs checked there.
   */
  private RewardsViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView loadingSpinner, @NonNull TextView pointsTitle,
      @NonNull TextView redeemRewardsLink, @NonNull ImageView rewardsArrow,
      @NonNull RewardsProfileItem rewardsBikeItem, @NonNull RewardsProfileItem rewardsCarItem,
      @NonNull ConstraintLayout rewardsCoinLayout,
      @NonNull RewardsProfileItem rewardsPeopleItem, @NonNull ImageView transitCoinImage,
      @NonNull TextView transitTotalCoins) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.redeemRewardsLink = redeemRewardsLink;
    this.rewardsArrow = rewardsArrow;
    this.rewardsBikeItem = rewardsBikeItem;
    this.rewardsCarItem = rewardsCarItem;
    this.rewardsCoinLayout = rewardsCoinLayout;
    this.rewardsPeopleItem = rewardsPeopleItem;
    this.transitTotalCoins = transitTotalCoins;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static RewardsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with the parent only providing layout parameters; addView then attaches
    // it when attachToParent is true, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.rewards_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardsViewBinding bind(@NonNull View rootView) {
    // Holds the ID of the view being sought, so a break leaves it pointing at the failing view for
    // the message below.
    int id;
    missingId: {
      id = R.id.loadingSpinner;
      ImageView loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      // pointsTitle is required: a layout without it throws here, before redeemRewardsLink is
      // checked.
      id = R.id.pointsTitle;
      TextView pointsTitle = ViewBindings.findChildViewById(rootView, id);
      if (pointsTitle == null) {
        break missingId;
      }

      id = R.id.redeemRewardsLink;
      TextView redeemRewardsLink = ViewBindings.findChildViewById(rootView, id);
      if (redeemRewardsLink == null) {
        break missingId;
      }

      id = R.id.rewardsArrow;
      ImageView rewardsArrow = ViewBindings.findChildViewById(rootView, id);
      if (rewardsArrow == null) {
        break missingId;
      }

      id = R.id.rewardsBikeItem;
      // The three RewardsProfileItem lookups assign to that type, so a view of another class under
      // one of these IDs fails with ClassCastException instead of the missing-ID error.
      RewardsProfileItem rewardsBikeItem = ViewBindings.findChildViewById(rootView, id);
      if (rewardsBikeItem == null) {
        break missingId;
      }

      id = R.id.rewardsCarItem;
      RewardsProfileItem rewardsCarItem = ViewBindings.findChildViewById(rootView, id);
      if (rewardsCarItem == null) {
        break missingId;
      }

      // findChildViewById searches the whole subtree below the root, so IDs nested inside
      // rewardsCoinLayout are found by these same lookups.
      id = R.id.rewardsCoinLayout;
      ConstraintLayout rewardsCoinLayout = ViewBindings.findChildViewById(rootView, id);
      if (rewardsCoinLayout == null) {
        break missingId;
      }

      id = R.id.rewardsPeopleItem;
      RewardsProfileItem rewardsPeopleItem = ViewBindings.findChildViewById(rootView, id);
      if (rewardsPeopleItem == null) {
        break missingId;
      }

      // transitCoinImage is required as well; its absence throws here even after the earlier eight
      // lookups succeed.
      id = R.id.transitCoinImage;
      ImageView transitCoinImage = ViewBindings.findChildViewById(rootView, id);
      if (transitCoinImage == null) {
        break missingId;
      }

      id = R.id.transitTotalCoins;
      TextView transitTotalCoins = ViewBindings.findChildViewById(rootView, id);
      if (transitTotalCoins == null) {
        break missingId;
      }

      return new RewardsViewBinding((ConstraintLayout) rootView, loadingSpinner, pointsTitle,
          redeemRewardsLink, rewardsArrow, rewardsBikeItem, rewardsCarItem, rewardsCoinLayout,
          rewardsPeopleItem, transitCoinImage, transitTotalCoins);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
