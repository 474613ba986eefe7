/*
 * A rounded badge that shows a crowd score; on construction it inflates its child views and tints
 * itself from the theme, and callers can then set, animate or increase the number. crowdScore
 * holds the value the bubble currently stands for. setScore writes that field and the text
 * together. addScore and animateToScore instead run a counting animation that starts from
 * crowdScore and change the field only when the animation ends, followed by a short scale pulse.
 * The views are bound by ButterKnife in init, so every other method relies on init having run
 * first.
 */
package com.calvalio.droid.shared.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.util.AnimationListenerBase;
import com.calvalio.droid.shared.util.ViewAnimations;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.DimensionUtils;

import java.text.NumberFormat;


public class GOScoreBubble extends ConstraintLayout {
    @BindView(R.id.go_face)
    protected ImageView smiley;
    @BindView(R.id.go_score)
    protected TextView crowdNumber;
    @BindView(R.id.go_added_score)
    protected TextView addedNumber;
    /**
     * Being public, this can change without the displayed text changing; setScore is the method
     * that keeps the two in step.
     */
    public int crowdScore;

    public GOScoreBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated into this view itself, so the bound children exist before
        // ButterKnife.bind runs below.
        LayoutInflater.from(context).inflate(R.layout.view_crowd_bubble, this);
        setBackgroundResource(R.drawable.round_badge_96);
        getBackground().setTint(ColorUtils.resolveThemeColor(context, R.attr.colorPrimary));
        int paddingStart = DimensionUtils.dpToPixelsInt(15, context);
        int paddingTop = DimensionUtils.dpToPixelsInt(11, context);
        int paddingEnd = DimensionUtils.dpToPixelsInt(10, context);
        // Children may draw outside the bounds and the padding, so the enlarged number and the
        // added label are not clipped; padding is 15dp at the start, 11dp at the top and 10dp at
        // the end and bottom.
        setClipChildren(false);
        setClipToPadding(false);
        setPadding(paddingStart, paddingTop, paddingEnd, paddingEnd);
        ButterKnife.bind(this);
        if (attrs != null) {
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.scoreBubble);
            // Index 0 is the first attribute of the scoreBubble styleable, and -1 means it was not
            // set, so only a supplied dimension overrides the layout's text size; getDimension
            // already returns pixels.
            float textSize = styledAttrs.getDimension(0, -1F);
            if (textSize >= 0) {
                crowdNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // The TypedArray goes back to the system pool here and must not be read afterwards.
            styledAttrs.recycle();
        }
    }

    /**
     * A scale animation on the number, built by ViewAnimations with an argument of 1 and started
     * without being kept; it runs after each counting animation finishes.
     */
    private void playPulse() {
        AnimatorSet scoreSet = new AnimatorSet();
        scoreSet.playTogether(ViewAnimations.createScaleAnimators(crowdNumber, 1));
        scoreSet.start();
    }

    /**
     * Shows "+added" and, after a 500 ms delay, counts the number from crowdScore to crowdScore +
     * added; for example, crowdScore 40 and added 3 show "+3", count from 40 to 43, and then set
     * crowdScore to 43. A second call before the end still starts from the old value.
     */
    public void addScore(final int added) {
        // A fixed 20sp size replaces any size taken from the scoreBubble attribute.
        crowdNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int validScore = crowdScore + added;
        // Reserves width for the final value written as "+N" plus 20sp, so the view does not widen
        // while counting; for a total of 43 the measured string is "+43".
        int minWidth = DimensionUtils.measureTextWidth(getContext(), R.dimen.content, String.format("+%d", validScore))
                + DimensionUtils.spToPixelsInt(20, getContext());
        crowdNumber.setMinWidth(minWidth);
        addedNumber.setText(String.format("+%d", added));
        ConstraintSet constraintSet = new ConstraintSet();
        // The clone copies this layout's current constraints, so only the two changes below are
        // applied on top of them.
        constraintSet.clone(this);
        constraintSet.connect(smiley.getId(), ConstraintSet.TOP, addedNumber.getId(), ConstraintSet.TOP);
        constraintSet.setVisibility(addedNumber.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.applyTo(this);
        // The number is enlarged by 12.5% while it counts.
        crowdNumber.setScaleX(1.125f);
        crowdNumber.setScaleY(1.125f);
        Animator animator = ViewAnimations.createNumberAnimator(crowdNumber, crowdScore, crowdScore + added);
        animator.addListener(new AnimationListenerBase() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playPulse();
                // crowdScore changes only here, once the count has reached its target.
                crowdScore += added;
                crowdNumber.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                // A haptic tick marks both the start and the end of the count.
                crowdNumber.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            }
        });
        animator.setStartDelay(500);
        animator.start();
    }

    /**
     * Redraws the current crowdScore first and returns without animating when the target already
     * equals it; otherwise it counts from crowdScore to score, for example from 10 to 7, and
     * commits score through setScore when done.
     */
    public void animateToScore(int score) {
        setScore(crowdScore);
        if (crowdScore == score) {
            return;
        }
        crowdNumber.setScaleX(1.125f);
        crowdNumber.setScaleY(1.125f);
        Animator animator = ViewAnimations.createNumberAnimator(crowdNumber, crowdScore, score);
        animator.addListener(new AnimationListenerBase() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playPulse();
                setScore(score);
            }
        });
        animator.start();
    }

    /**
     * Uses the default-locale NumberFormat, so 1234 may display as "1,234" in an English locale.
     */
    public void setScore(int score) {
        crowdScore = score;
        crowdNumber.setText(NumberFormat.getInstance().format(score));
    }

    /**
     * bg tints the background drawable; fg colors both the number and the face icon.
     */
    public void setColors(int bg, int fg) {
        getBackground().setTint(bg);
        crowdNumber.setTextColor(fg);
        smiley.setColorFilter(fg);
    }

    /**
     * Only the text changes; crowdScore keeps its old value.
     */
    public void showPlaceholder() {
        crowdNumber.setText("-");
    }
}
