/*
 * Builds the row of action buttons from an array of ActionViewModel entries. populateActions
 * clears the container and asks createActionView for one view per action: actions whose type has a
 * text resource get a text layout, and the rest get an image layout with an optional subtitle.
 * Each view then gets an accessibility label and a click handler that hands the action to the
 * callback. A StartGO action can also be wrapped with a rupee image, which fades in and then out
 * on fixed delays.
 */
package com.calvalio.droid.shared.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.servicealert.ActionCallback;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.conts.EaseConst;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.util.ImageLoader;

import androidx.core.content.ContextCompat;
import animation.EaseInterpolator;

public class ActionViews {
    /**
     * The layout depends on whether the action type has a text resource. The foreground colour is
     * shared by the text, the icon tint and the subtitle, so a single colour covers every case.
     */
    public static View createActionView(LayoutInflater inflater, ActionViewModel action, ViewGroup parent, boolean isFavorite) {
        View result;
        int backgroundColor = ContextCompat.getColor(parent.getContext(), R.color.background_level_2);
        // A background colour of -1 means no override, so the default background_level_2 colour is
        // kept.
        if (action.getBackgroundColor().get(parent.getContext()) != -1) {
            backgroundColor = action.getBackgroundColor().get(parent.getContext());
        }
        int textColor = action.getForegroundColor().get(parent.getContext());
        if (action.getType().getTextRes() != 0) {
            result = inflater.inflate(R.layout.view_text_action, parent, false);
            TextView textView = (TextView) result.findViewById(R.id.text);
            textView.setText(action.getType().getTextRes());
            textView.setTextColor(textColor);
        } else {
            result = inflater.inflate(R.layout.view_img_action, parent, false);
            ImageView imageView = (ImageView) result.findViewById(R.id.image);
            // Icon priority is: the filled star for a Favorite action that is already a favourite,
            // then the named image, then the type's own icon, and otherwise no image.
            if (action.getType() == ActionViewModel.Type.Favorite && isFavorite) {
                imageView.setImageResource(R.drawable.star);
            } else if (!TextUtils.isEmpty(action.getImageName())) {
                imageView.setImageDrawable(ImageLoader.getDrawableByName(inflater.getContext(), action.getImageName()));
            } else if (action.getType().getIconRes() != 0) {
                imageView.setImageResource(action.getType().getIconRes());
            } else {
                imageView.setImageResource(0);
            }
            // SRC_ATOP tinting paints the foreground colour over the drawable's opaque pixels, so
            // the icon's own colours are replaced and only its shape remains.
            imageView.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
            imageView.setImageTintList(ColorStateList.valueOf(textColor));
            TextView textView = (TextView) result.findViewById(R.id.subtitle);
            View container = result.findViewById(R.id.container);
            // getSubtitle must not return null, because isEmpty is called on it directly. A
            // subtitle switches to the subtitle-specific left and right padding, while no subtitle
            // hides the text and uses the symmetric header padding.
            if (!action.getSubtitle().isEmpty()) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(action.getSubtitle());
                textView.setTextColor(textColor);
                container.setPadding(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.action_with_subtitle_padding_left), container.getPaddingTop(),
                        inflater.getContext().getResources().getDimensionPixelSize(R.dimen.action_with_subtitle_padding_right), container.getPaddingBottom());
            } else {
                textView.setVisibility(View.GONE);
                int padding = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.route_details_header_button_padding);
                container.setPadding(padding, container.getPaddingTop(), padding, container.getPaddingBottom());
            }
        }
        // Both layouts need a root background drawable, because it is tinted here with the
        // resolved background colour.
        result.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        result.setElevation(parent.getResources().getDimensionPixelSize(R.dimen.elevation_actions_over_card));
        result.setClickable(true);
        return result;
    }

    /**
     * Binds actions in their non-favourite state and without the rupee badge.
     */
    public static void bindActions(Context context, ActionViewModel[] actions, ViewGroup container, ActionCallback<ActionViewModel> callback) {
        populateActions(context, actions, container, callback, false, false);
    }

    public static void populateActions(Context context, ActionViewModel[] actions, ViewGroup container, ActionCallback<ActionViewModel> callback, boolean isFavorite, boolean showRupeeAnimation) {
        // Null or empty input hides the container and drops any buttons left over from an earlier
        // call.
        if (actions == null || actions.length <= 0) {
            container.setVisibility(View.GONE);
            container.removeAllViews();
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Views are cleared first so that repeated calls replace the row instead of adding to it.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        for (ActionViewModel action : actions) {
            final View view = createActionView(inflater, action, container, isFavorite);
            // The traversal-order API exists only from API 22. It makes accessibility services
            // read each action before the view whose id is container.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                view.setAccessibilityTraversalBefore(R.id.container);
            }
            applyAccessibilityLabel(view, action, isFavorite);
            // The lambda captures this loop's action, so each button reports its own model when
            // clicked.
            view.setOnClickListener(clickedView -> dispatchClick(callback, action, clickedView));
            // Only a StartGO action with the rupee flag set is wrapped; every other action is
            // added as is.
            if (action.getType() == ActionViewModel.Type.StartGO && showRupeeAnimation) {
                LinearLayout linearLayout = wrapWithRupeeBadge(view);
                container.addView(linearLayout);
            } else {
                container.addView(view);
            }
        }
    }

    /**
     * The button goes into a horizontal, bottom-aligned LinearLayout. The layout is taller than
     * the button by the rupee delta, and the image is aligned to the top, so it sits above the
     * button's top edge. Its elevation is one more than the button's so it draws on top.
     */
    public static LinearLayout wrapWithRupeeBadge(View view) {
        Context activity = view.getContext();
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setGravity(Gravity.BOTTOM);
        Resources resources = view.getResources();
        // The height is the button height plus the rupee delta. The delta is cast to int before
        // the sum, so any fraction in it is dropped.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (resources.getDimension(R.dimen.route_details_header_button_height) + (int) resources.getDimension(R.dimen.rewards_go_button_rupee_delta))));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int rupeeWidth = (int) resources.getDimension(R.dimen.rewards_go_button_rupee_width);
        int rupeeHeight = (int) resources.getDimension(R.dimen.rewards_go_button_rupee_height);
        ImageView imageView = new ImageView(activity);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.TOP;
        imageView.setLayoutParams(layoutParams1);
        // The bitmap is loaded at the rupee width and height dimensions.
        imageView.setImageBitmap(ImageLoader.loadBitmap(activity, R.drawable.rupee, new int[]{rupeeWidth, rupeeHeight}));
        int marginLeft = (int) resources.getDimension(R.dimen.rewards_go_button_rupee_left_margin);
        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).setMargins(marginLeft, 0, 0, 0);
        imageView.setElevation(view.getElevation() + 1);
        linearLayout.addView(view);
        linearLayout.addView(imageView);
        // The image starts fully transparent and stays hidden until the fade-in runs.
        imageView.setAlpha(0);
        // Both animations start now. Only their start delays (1500 ms and 3500 ms) put the
        // appearance before the disappearance.
        animateRupeeIn(imageView);
        animateRupeeOut(imageView);
        return linearLayout;
    }

    /**
     * After 1500 ms, alpha goes to 1 over 50 ms while the scale grows from 0.7 to 1 over 800 ms
     * with an elastic ease. The image is fully shown at about 2300 ms.
     */
    public static void animateRupeeIn(View view) {
        int startDelay = 1500;
        view.setScaleX(0.7f);
        view.setScaleY(0.7f);
        view.setVisibility(View.VISIBLE);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f);
        alphaAnim.setDuration(50);
        alphaAnim.setInterpolator(new EaseInterpolator(EaseConst.SINE_IN));

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.7f, 1.0f);
        scaleXAnim.setInterpolator(new EaseInterpolator(EaseConst.ELASTIC_OUT));
        scaleXAnim.setDuration(800);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.7f, 1.0f);
        scaleYAnim.setInterpolator(new EaseInterpolator(EaseConst.ELASTIC_OUT));
        scaleYAnim.setDuration(800);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();
    }

    /**
     * After 3500 ms, alpha drops to 0 over 450 ms. The scale shrinks from 1 to 0.7 over 500 ms,
     * starting 50 ms later, so the image is gone at about 4050 ms.
     */
    public static void animateRupeeOut(View view) {
        int startDelay = 3500;
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 0f);
        alphaAnim.setDuration(450);
        alphaAnim.setInterpolator(new EaseInterpolator(EaseConst.CIRC_OUT));

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0.7f);
        scaleXAnim.setInterpolator(new EaseInterpolator(EaseConst.CIRC_OUT));
        scaleXAnim.setDuration(500);
        scaleXAnim.setStartDelay(50);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0.7f);
        scaleYAnim.setInterpolator(new EaseInterpolator(EaseConst.CIRC_OUT));
        scaleYAnim.setDuration(500);
        scaleYAnim.setStartDelay(50);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();
    }

    /**
     * A null callback makes the click do nothing. setItem runs before onClick so the callback
     * already holds the clicked action when it handles the click.
     */
    private static void dispatchClick(ActionCallback<ActionViewModel> callback, ActionViewModel action, View view) {
        if (callback != null) {
            callback.setItem(action);
            callback.onClick(view);
        }
    }

    /**
     * An explicit accessibility label always wins; otherwise the type chooses a string. Call and
     * Message read arguments[2], so those actions need at least three arguments. Types not listed
     * get no description.
     */
    public static void applyAccessibilityLabel(View view, ActionViewModel action, boolean isFavorite) {
        if (!TextUtils.isEmpty(action.getAccessibilityLabel())) {
            view.setContentDescription(action.getAccessibilityLabel());
        } else {
            String[] arguments = action.getArguments();
            switch (action.getType()) {
                case StartGO:
                    view.setContentDescription(view.getContext().getString(R.string.go));
                    break;
                case SharingSystemAction:
                    view.setContentDescription(view.getContext().getString(R.string.get_a_bike));
                    break;
                case Call:
                    view.setContentDescription(view.getContext().getString(R.string.call_driver, arguments[2]));
                    break;
                case Message:
                    view.setContentDescription(view.getContext().getString(R.string.message_driver, arguments[2]));
                    break;
                case CustomWalk:
                    view.setContentDescription(view.getContext().getString(R.string.walk));
                    break;
                case Cancel:
                    view.setContentDescription(view.getContext().getString(R.string.cancel));
                    break;
                case Alarm:
                    view.setContentDescription(view.getContext().getString(R.string.alarm));
                    break;
                case Destination:
                    view.setContentDescription(view.getContext().getString(R.string.change_destination_to));
                    break;
                case Favorite:
                    if (isFavorite) {
                        view.setContentDescription(view.getContext().getString(R.string.remove_from_favorites));
                    } else {
                        view.setContentDescription(view.getContext().getString(R.string.add_to_favorites));
                    }
                    break;
            }
        }
    }
}
