/*
 * Binds a bottom sheet layout rooted at a ConstraintLayout, holding its background, image, title,
 * two instruction texts and four text buttons. There is only bind, so the caller supplies an
 * already inflated root. bind searches nine children in order and throws on the first one that is
 * absent. The root field refers to the same object as the view passed to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;

public final class BottomSheetBinding {
  public final TextView allTimesButton;

  /**
   * Typed as plain View, so it may be any view class in the layout.
   */
  public final View bottomSheetBackground;

  /**
   * The root ConstraintLayout itself, obtained by casting rather than by lookup.
   */
  public final ConstraintLayout root;

  public final ImageView bottomSheetImage;

  public final TextView bottomSheetInstruction;

  /**
   * A second instruction text, distinct from bottomSheetInstruction; both must exist for bind to
   * succeed.
   */
  public final TextView bottomSheetInstructionFirstTime;

  public final TextView bottomSheetTitle;

  public final TextView commuteOnlyButton;

  public final TextView dismissButton;

  public final TextView neverButton;

  private BottomSheetBinding(ConstraintLayout rootView, TextView allTimesButton,
      View bottomSheetBackground, ConstraintLayout root,
      ImageView bottomSheetImage, TextView bottomSheetInstruction,
      TextView bottomSheetInstructionFirstTime, TextView bottomSheetTitle,
      TextView commuteOnlyButton, TextView dismissButton,
      TextView neverButton) {
    this.allTimesButton = allTimesButton;
    this.bottomSheetBackground = bottomSheetBackground;
    this.root = root;
    this.bottomSheetImage = bottomSheetImage;
    this.bottomSheetInstruction = bottomSheetInstruction;
    this.bottomSheetInstructionFirstTime = bottomSheetInstructionFirstTime;
    this.bottomSheetTitle = bottomSheetTitle;
    this.commuteOnlyButton = commuteOnlyButton;
    this.dismissButton = dismissButton;
    this.neverButton = neverButton;
  }

  /**
   * id is assigned before every lookup, so a break out of the labeled block leaves the failing ID
   * for the message. For example, if only neverButton is absent, all eight earlier lookups succeed
   * and the error names neverButton.
   */
  public static BottomSheetBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.allTimesButton;
      TextView allTimesButton = ViewBindings.findChildViewById(rootView, id);
      if (allTimesButton == null) {
        break missingId;
      }

      id = R.id.bottomSheetBackground;
      View bottomSheetBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetBackground == null) {
        break missingId;
      }

      // findChildViewById looks only below rootView, hence the cast. Because the cast sits between
      // lookups, a non-ConstraintLayout root throws ClassCastException only after allTimesButton
      // and bottomSheetBackground were found.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.bottomSheetImage;
      ImageView bottomSheetImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetImage == null) {
        break missingId;
      }

      id = R.id.bottomSheetInstruction;
      TextView bottomSheetInstruction = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetInstruction == null) {
        break missingId;
      }

      id = R.id.bottomSheetInstructionFirstTime;
      TextView bottomSheetInstructionFirstTime = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetInstructionFirstTime == null) {
        break missingId;
      }

      id = R.id.bottomSheetTitle;
      TextView bottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTitle == null) {
        break missingId;
      }

      id = R.id.commuteOnlyButton;
      TextView commuteOnlyButton = ViewBindings.findChildViewById(rootView, id);
      if (commuteOnlyButton == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      TextView dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.neverButton;
      TextView neverButton = ViewBindings.findChildViewById(rootView, id);
      if (neverButton == null) {
        break missingId;
      }

      return new BottomSheetBinding((ConstraintLayout) rootView, allTimesButton,
          bottomSheetBackground, root, bottomSheetImage, bottomSheetInstruction,
          bottomSheetInstructionFirstTime, bottomSheetTitle, commuteOnlyButton, dismissButton,
          neverButton);
    }
    // Reached only through a break; the integer ID is turned into its resource name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
