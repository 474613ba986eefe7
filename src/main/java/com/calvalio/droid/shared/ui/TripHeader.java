/*
 * A header that combines a MinibarView with a row of action views, inflated and bound in init, and
 * that works in two modes chosen by setOverlay. In overlay mode, show slides the header up from
 * below by its collapsed height and hide makes it gone. Outside overlay, show only requests layout
 * and hide does nothing. bindModel always rebinds the minibar, but it rebuilds the action row only
 * outside overlay and only when the actions differ from the last ones bound. The custom riding
 * listener is handed over at bind time, so it must be set before bindModel.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import com.calvalio.droid.shared.model.CustomRidingModeAction;
import com.calvalio.droid.shared.model.cpp.VehicleLocation;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.MinibarViewModel;
import com.calvalio.droid.shared.util.ViewAnimations;

import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;

import app.servicealert.ActionCallback;

import animation.AnimationInterpolator;

public class TripHeader extends FrameLayout {
    @BindView(com.calvalio.CAL.R.id.minibar)
    protected MinibarView minibarView;
    @BindView(R.id.actions)
    protected LinearLayout actionContainer;

    protected ActionCallback<ActionViewModel> onActionClickListener;
    private ActionCallback<CustomRidingModeAction> actionCustomRidingListener;
    protected int collapsedHeight;
    protected boolean overlay;
    private int minibarTopMargin;
    private ActionViewModel[] lastActions = null;

    public TripHeader(Context context) {
        super(context);
        init(context);
    }

    public TripHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void show() {
        requestLayout();

        // The collapsed height is fixed once, from the first positive measured height plus
        // padding; for example, 240 plus 16 gives 256. Until the header has been measured, show in
        // overlay mode does nothing.
        if (collapsedHeight <= 0 && getMeasuredHeight() > 0) {
            collapsedHeight = getMeasuredHeight() + getResources().getDimensionPixelOffset(com.calvalio.CAL.R.dimen.trip_top_summary_padding);
        }

        if (overlay && collapsedHeight > 0) {
            // The header is moved below only when it is not already visible, so repeated show
            // calls don't snap it back down mid-slide.
            if (getVisibility() != VISIBLE) setTranslationY(collapsedHeight);
            setVisibility(VISIBLE);
            minibarView.requestLayout();

            // The slide and setClickable(true) happen only while the header sits below 0.
            if (getY() > 0) {
                ViewPropertyAnimatorCompat anim = ViewCompat.animate(this);
                anim.translationY(0);
                anim.setDuration(1000);
                anim.setInterpolator(new AnimationInterpolator());
                anim.start();
                setClickable(true);
            }
        }
    }

    public void hide() {
        // Outside overlay mode, visibility and clickability are left as they are.
        if (overlay) {
            setVisibility(GONE);
            setClickable(false);
        }

    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(com.calvalio.CAL.R.layout.view_trip_header, this);
        ButterKnife.bind(this);
        minibarTopMargin = getResources().getDimensionPixelSize(com.calvalio.CAL.R.dimen.trip_header_top_minibar_margin);
        // Clipping is turned off so children may draw outside this view's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);
        overlay = false;
    }

    public void bindModel(MinibarViewModel viewModel, ActionCallback<VehicleLocation.OccupancyStatus> ratingCallback, PublishSubject<Boolean> requestTicketAction) {
        if (viewModel == null) return;
        minibarView.bind(viewModel, actionCustomRidingListener, ratingCallback, requestTicketAction);

        // Arrays.equals compares element by element, so an equal new array skips the rebuild and
        // the entry animation. On the first bind, a null lastActions differs from any non-null
        // array.
        if (!overlay && !Arrays.equals(lastActions, viewModel.getActions())) {
            if (((FrameLayout.LayoutParams)minibarView.getLayoutParams()).topMargin != minibarTopMargin) {
                ((FrameLayout.LayoutParams)minibarView.getLayoutParams()).topMargin = minibarTopMargin;
            }

            ActionViews.bindActions(getContext(), viewModel.getActions(), actionContainer, onActionClickListener);
            lastActions = viewModel.getActions();
            ViewAnimations.animateChildrenIn(actionContainer);
        }
    }

    public int getFinalHeight() {
        // This measures at the full screen width and unbounded height, so the result is the
        // header's full content height. It also overwrites the measured size until the next layout
        // pass.
        measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    public void setActionCustomRidingListener(ActionCallback<CustomRidingModeAction> actionCustomRidingListener) {
        this.actionCustomRidingListener = actionCustomRidingListener;
    }

    public void setOnActionClickListener(ActionCallback<ActionViewModel> onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    /**
     * The margin is changed by mutating the layout params in place, so it takes effect at the next
     * layout. Switching back out of overlay restores the margin and survey but keeps the elevation
     * set here.
     */
    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
        if (overlay) {
            minibarView.setContainerElevation(getResources().getDimension(com.calvalio.CAL.R.dimen.elevation_card_over_body));
            minibarView.setShowSurvey(false);
            ((FrameLayout.LayoutParams)minibarView.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(com.calvalio.CAL.R.dimen.five_o_padding);
        } else {
            ((FrameLayout.LayoutParams)minibarView.getLayoutParams()).topMargin = minibarTopMargin;
            minibarView.setShowSurvey(true);
        }
    }

    public void setTicketHeight(int ticketHeight) {
        minibarView.setTicketHeight(ticketHeight);
    }
}
