/*
 * Holds typed references to the views of the minibar layout, which is rooted in a
 * ConstraintLayout. inflate creates the tree, adds it to the parent only when attachToParent is
 * true, and hands the root to bind. bind fetches each required child by ID in a fixed order. The
 * first one not found ends the search and is reported by resource name in a NullPointerException;
 * otherwise the binding is built with all the views at once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.CrowdingSurveyView;
import com.calvalio.droid.trip_planner.views.TimebarView;

/**
 * Every field is final and is set once in the constructor, so a binding keeps the views of the
 * tree it was bound to; binding a fresh tree means calling bind again.
 */
public final class MinibarBinding {
  /**
   * This field is public and the class has no getRoot method, so callers reach the root
   * ConstraintLayout through this field.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contentHeader;

  @NonNull
  public final FrameLayout frequencyContainer;

  @NonNull
  public final ImageView imageFrequency;

  @NonNull
  public final ImageView indicator;

  @NonNull
  public final ImageView infoIcon;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final TextView rightTextView;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final CrowdingSurveyView survey;

  @NonNull
  public final TextView textFrequency;

  @NonNull
  public final View ticketSpace;

  @NonNull
  public final TimebarView timebarView;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titlesContainer;

  @NonNull
  public final View whiteOverlay;

  /**
   * bind passes the same cast root as both the first and the third argument, and the constructor
   * stores the third. Every argument is non-null because bind checks each lookup before calling
   * here.
   */
  private MinibarBinding(@NonNull ConstraintLayout root, @NonNull ImageView chevron,
      @NonNull ConstraintLayout rootView, @NonNull LinearLayout contentHeader,
      @NonNull FrameLayout frequencyContainer, @NonNull ImageView imageFrequency,
      @NonNull ImageView indicator, @NonNull ImageView infoIcon, @NonNull TextView rightText,
      @NonNull TextView rightTextView, @NonNull View secondDivider, @NonNull TextView subtitle,
      @NonNull CrowdingSurveyView survey, @NonNull TextView textFrequency,
      @NonNull View ticketSpace, @NonNull TimebarView timebarView,
      @NonNull TextView title, @NonNull LinearLayout titlesContainer,
      @NonNull View whiteOverlay) {
    this.rootView = rootView;
    this.contentHeader = contentHeader;
    this.frequencyContainer = frequencyContainer;
    this.imageFrequency = imageFrequency;
    this.indicator = indicator;
    this.infoIcon = infoIcon;
    this.rightText = rightText;
    this.rightTextView = rightTextView;
    this.secondDivider = secondDivider;
    this.survey = survey;
    this.textFrequency = textFrequency;
    this.ticketSpace = ticketSpace;
    this.timebarView = timebarView;
    this.title = title;
    this.titlesContainer = titlesContainer;
    this.whiteOverlay = whiteOverlay;
  }

  @NonNull
  public static MinibarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root the parent's layout params without attaching it;
    // the addView call below attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.minibar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MinibarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID is recorded before each lookup, so if the lookup returns null, the break leaves id
      // naming exactly the view that was missing.
      id = R.id.chevron;
      ImageView chevron = ViewBindings.findChildViewById(rootView, R.id.chevron);
      if (chevron == null) {
        break missingId;
      }

      // The cast happens after the chevron check, so a missing chevron is reported before a root
      // that is not a ConstraintLayout can raise ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.contentHeader;
      LinearLayout contentHeader = ViewBindings.findChildViewById(rootView, R.id.contentHeader);
      if (contentHeader == null) {
        break missingId;
      }

      id = R.id.frequency_container;
      FrameLayout frequencyContainer = ViewBindings.findChildViewById(rootView, R.id.frequency_container);
      if (frequencyContainer == null) {
        break missingId;
      }

      id = R.id.image_frequency;
      ImageView imageFrequency = ViewBindings.findChildViewById(rootView, R.id.image_frequency);
      if (imageFrequency == null) {
        break missingId;
      }

      id = R.id.indicator;
      ImageView indicator = ViewBindings.findChildViewById(rootView, R.id.indicator);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.info_icon;
      ImageView infoIcon = ViewBindings.findChildViewById(rootView, R.id.info_icon);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, R.id.right_text);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.rightTextView;
      TextView rightTextView = ViewBindings.findChildViewById(rootView, R.id.rightTextView);
      if (rightTextView == null) {
        break missingId;
      }

      id = R.id.second_divider;
      View secondDivider = ViewBindings.findChildViewById(rootView, R.id.second_divider);
      if (secondDivider == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.survey;
      CrowdingSurveyView survey = ViewBindings.findChildViewById(rootView, R.id.survey);
      if (survey == null) {
        break missingId;
      }

      id = R.id.text_frequency;
      TextView textFrequency = ViewBindings.findChildViewById(rootView, R.id.text_frequency);
      if (textFrequency == null) {
        break missingId;
      }

      id = R.id.ticket_space;
      View ticketSpace = ViewBindings.findChildViewById(rootView, R.id.ticket_space);
      if (ticketSpace == null) {
        break missingId;
      }

      id = R.id.timebarView;
      TimebarView timebarView = ViewBindings.findChildViewById(rootView, R.id.timebarView);
      if (timebarView == null) {
        break missingId;
      }

      // This title ID comes from the butterknife runtime R class rather than the app's R. The
      // layout must give its title view that ID for the lookup to succeed.
      id = butterknife.runtime.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, butterknife.runtime.R.id.title);
      if (title == null) {
        break missingId;
      }

      id = R.id.titlesContainer;
      LinearLayout titlesContainer = ViewBindings.findChildViewById(rootView, R.id.titlesContainer);
      if (titlesContainer == null) {
        break missingId;
      }

      id = R.id.white_overlay;
      View whiteOverlay = ViewBindings.findChildViewById(rootView, R.id.white_overlay);
      if (whiteOverlay == null) {
        break missingId;
      }

      // Reached only when every lookup has returned a view.
      return new MinibarBinding(root, chevron, root, contentHeader,
          frequencyContainer, imageFrequency, indicator, infoIcon, rightText, rightTextView,
          secondDivider, subtitle, survey, textFrequency, ticketSpace, timebarView, title,
          titlesContainer, whiteOverlay);
    }
    // Reached only through a break. id then holds the last ID assigned, which is the one whose
    // lookup failed, and getResourceName turns it into a readable package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
