/*
 * View holder for a walking leg cell that shows a title, a leg illustration and a collapsible list
 * of walking steps. create receives a LongSparseArray from the caller that maps each leg's start
 * time to whether its steps are expanded. Because that state lives outside the holder, it outlasts
 * recycling. bind styles the title, background and illustration height, then bindPathways rebuilds
 * the step rows and restores the stored state without animation. Tapping a collapsible cell
 * toggles it through setExpanded, which records the new state and animates height and alpha.
 */
package com.calvalio.droid.go.adapter.cells;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.drawables.WalkLegDrawable;
import app.servicealert.ActionCallback;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.WalkLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.WalkStepViewModel;
import com.calvalio.droid.shared.util.AnimationListenerBase;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.SmartStringFormatter;

import animation.AnimationInterpolator;

public class LegWalkingHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.arrowMore)
    protected ImageView arrowMore;
    @BindView(R.id.leg_text)
    protected TextView text;
    @BindView(R.id.pathways)
    protected LinearLayout pathways;
    @BindView(R.id.walkLegContainer)
    protected FrameLayout walkLegContainer;

    private ActionCallback<ActionViewModel> actionListener;
    private ValueAnimator expandAnimator;
    /**
     * Keyed by walkModel.getStartTime(), so two legs with the same start time share one entry.
     */
    private LongSparseArray<Boolean> expandedStates;

    private WalkLegViewModel walkModel;

    private LegWalkingHolder(View view, ActionCallback<ActionViewModel> actionListener, LongSparseArray<Boolean> expandedStates) {
        super(view);

        ButterKnife.bind(this, view);
        this.actionListener = actionListener;
        this.expandedStates = expandedStates;
    }

    public static LegWalkingHolder create(ViewGroup parent, ActionCallback<ActionViewModel> actionCallback, LongSparseArray<Boolean> expandedStates) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_leg_walking, parent, false);
        return new LegWalkingHolder(view, actionCallback, expandedStates);
    }

    private boolean isExpanded() {
        long id = walkModel.getStartTime();
        // A leg with no entry counts as collapsed. The null check avoids unboxing a missing
        // Boolean.
        if (expandedStates.get(id) == null) {
            return false;
        }
        return expandedStates.get(id);
    }

    private void onTextClick(WalkLegViewModel model, View view) {
        actionListener.setItem(model.getActionViewModel());
        actionListener.onClick(view);
    }

    private void onItemClick(View view) {
        setExpanded(!isExpanded(), true);
    }

    /**
     * Called on every animation frame. It writes the animated height into the captured params and
     * fades the steps with the fraction; for example, halfway through a collapse the alpha is 0.5.
     */
    private void updateExpandHeight(ViewGroup.LayoutParams params, boolean expanding, ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        // Negative values are skipped. A collapse after a non-animated bind starts from
        // params.height, which is WRAP_CONTENT (-2), and that must not be written as a height.
        // Unchanged values are skipped as well.
        if (value >= 0 && value != params.height) {
            params.height = value;
            this.pathways.setLayoutParams(params);
        }
        if (expanding) {
            this.pathways.setAlpha(animation.getAnimatedFraction());
        } else {
            this.pathways.setAlpha(1.0F - animation.getAnimatedFraction());
        }
    }

    private void bindPathways(WalkLegViewModel model) {
        // Step rows are rebuilt from scratch on each bind, so a recycled holder never keeps
        // another leg's steps.
        this.pathways.removeAllViews();
        if (model.getWalkSteps().length > 0) {
            LayoutInflater inflater = LayoutInflater.from(this.pathways.getContext());
            for (WalkStepViewModel stepViewModel : model.getWalkSteps()) {
                View step = inflater.inflate(R.layout.cell_pathway, this.pathways, false);
                TextView title = step.findViewById(butterknife.R.id.title);
                TextView distance = step.findViewById(R.id.distance);
                title.setText(stepViewModel.getTitle());
                distance.setText(stepViewModel.getDistance());
                int color = stepViewModel.getColor().get(title.getContext());
                title.setTextColor(color);
                distance.setTextColor(color);
                this.pathways.addView(step);
            }
        }
        // Restores this leg's stored state without animation, so a rebound cell appears already
        // expanded or collapsed.
        setExpanded(isExpanded(), false);
    }

    private void setExpanded(boolean expand, boolean animate) {
        // The state is stored first, so isExpanded reports the new value while the animation is
        // still running.
        this.expandedStates.put(this.walkModel.getStartTime(), expand);
        this.pathways.measure(-1, -2);
        ValueAnimator valueAnimator = this.expandAnimator;
        // Cancelling a running animation keeps two animators from writing the height at the same
        // time.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        ViewGroup.LayoutParams params = this.pathways.getLayoutParams();
        // Expanding runs from 0 to the measured height, and collapsing runs from the current
        // layout height to 0.
        int startHeight = expand ? 0 : params.height;
        int endHeight = expand ? this.pathways.getMeasuredHeight() : 0;
        this.arrowMore.setRotation(expand ? 180.0f : 0.0f);
        if (animate) {
            this.expandAnimator = ValueAnimator.ofInt(new int[]{startHeight, endHeight});
            this.expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LegWalkingHolder.this.updateExpandHeight(params, expand, animation);
                }
            });
            this.expandAnimator.setDuration(210);
            this.expandAnimator.setInterpolator(new AnimationInterpolator());
            // When collapsing, the steps stay shown until the end and are then hidden and made
            // fully transparent. When expanding, they are made visible before the first frame.
            if (!expand) {
                this.expandAnimator.addListener(new AnimationListenerBase() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        LegWalkingHolder.this.pathways.setAlpha(0.0f);
                        LegWalkingHolder.this.pathways.setVisibility(View.GONE);
                    }
                });
            } else {
                this.pathways.setVisibility(View.VISIBLE);
            }
            this.expandAnimator.start();
            return;
        }
        // Without animation the height goes back to WRAP_CONTENT and alpha and visibility are
        // set directly.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.pathways.setLayoutParams(params);
        this.pathways.setAlpha(expand ? 1.0f : 0.0f);
        this.pathways.setVisibility(expand ? View.VISIBLE : View.GONE);
    }

    public void bind(WalkLegViewModel model) {
        this.walkModel = model;
        // A null model stores null and returns before any view is touched.
        if (model == null) {
            return;
        }
        if (model.getActionViewModel() != null) {
            CellBindings.setButtonStyle(this.text, true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LegWalkingHolder.this.onTextClick(model, view);
                }
            });
        } else {
            // Removes the button style and any click handler left over from a previous leg.
            CellBindings.setButtonStyle(this.text, false, null);
            this.text.setOnClickListener(null);
            this.text.setClickable(false);
        }
        // The background colour and the title are set only when present; otherwise the text keeps
        // what its last bind gave it.
        if (model.getTitleBackgroundColor() != null) {
            this.text.setBackgroundColor(model.getTitleBackgroundColor().get(this.itemView.getContext()));
        }
        if (!TextUtils.isEmpty(model.getTitle())) {
            SmartStringFormatter.setSmartText(model.getTitle(), this.text);
        }
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, model.getTitleFontSize());
        this.itemView.setBackground(new WalkLegDrawable(this.itemView.getContext(), model));
        this.itemView.setContentDescription(SmartStringFormatter.getContentDescription(model.getAccessibilityLabel(), this.itemView.getContext()));
        // Only collapsible legs show the arrow and toggle when the whole cell is tapped.
        if (model.getCollapsed()) {
            this.arrowMore.setVisibility(View.VISIBLE);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LegWalkingHolder.this.onItemClick(v);
                }
            });
            this.pathways.setVisibility(View.VISIBLE);
        } else {
            this.arrowMore.setVisibility(View.GONE);
            this.itemView.setOnClickListener(null);
            this.itemView.setClickable(false);
        }
        // The illustration height is the model's height in dp converted to pixels, minus the
        // smaller cell margin. For example, 40 dp on a density-2 screen with a 16 px margin gives
        // 64 px.
        int margin = this.text.getResources().getDimensionPixelSize(R.dimen.cell_item_smaller_margin);
        int height = DimensionUtils.dpToPixelsInt(model.getLegIllustrationHeight(), this.text.getContext()) - margin;
        LinearLayout.LayoutParams illustrationParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        this.walkLegContainer.setLayoutParams(illustrationParams);
        // Runs last, after walkModel is set, because bindPathways and setExpanded read walkModel's
        // start time.
        bindPathways(model);
    }
}
