/*
 * Binds the statistics_profile layout under a ConstraintLayout root: an AvatarView, a
 * GOScoreBubble, a loading spinner and question-mark image, and section title and date text.
 * inflate creates the tree and calls bind, which looks up six IDs in order and throws naming the
 * first one missing. The root is exposed twice, privately as rootView through getRootLayout and
 * publicly as the root field, both the same object.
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
import com.calvalio.droid.shared.ui.AvatarView;
import com.calvalio.droid.shared.ui.GOScoreBubble;

import androidx.viewbinding.ViewBindings;

public final class StatisticsProfileBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final GOScoreBubble crowdBubble;

  @NonNull
  public final ImageView loadingSpinner;

  @NonNull
  public final ImageView profileQuestionMark;

  @NonNull
  public final TextView sectionTitle;

  /**
   * Not looked up by ID; bind sets it to the cast root view itself.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView statsDate;

  private StatisticsProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarView avatar, @NonNull GOScoreBubble crowdBubble,
      @NonNull ImageView loadingSpinner, @NonNull ImageView profileQuestionMark,
      @NonNull TextView sectionTitle, @NonNull ConstraintLayout root,
      @NonNull TextView statsDate) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.crowdBubble = crowdBubble;
    this.loadingSpinner = loadingSpinner;
    this.profileQuestionMark = profileQuestionMark;
    this.sectionTitle = sectionTitle;
    this.root = root;
    this.statsDate = statsDate;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static StatisticsProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.statistics_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatisticsProfileBinding bind(@NonNull View rootView) {
    // id carries the ID under lookup out of the labelled block; e.g. with avatar present but
    // crowdBubble missing, the message names crowdBubble and the later lookups never run.
    int id;
    missingId: {
      id = R.id.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.crowdBubble;
      // The custom types AvatarView and GOScoreBubble are enforced by the typed assignments, so a
      // view of another class under these IDs throws ClassCastException.
      GOScoreBubble crowdBubble = ViewBindings.findChildViewById(rootView, id);
      if (crowdBubble == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      ImageView loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.profileQuestionMark;
      ImageView profileQuestionMark = ViewBindings.findChildViewById(rootView, id);
      if (profileQuestionMark == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // Cast between lookups: a root that is not a ConstraintLayout throws ClassCastException
      // here, after the first five views were found but before statsDate is checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.statsDate;
      TextView statsDate = ViewBindings.findChildViewById(rootView, id);
      if (statsDate == null) {
        break missingId;
      }

      return new StatisticsProfileBinding((ConstraintLayout) rootView, avatar, crowdBubble,
          loadingSpinner, profileQuestionMark, sectionTitle, root, statsDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
