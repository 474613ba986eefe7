/*
 * A full-screen overlay that spotlights one target view. It redraws the target on its own canvas
 * at the window position captured in setTarget, and shows optional title, text and button children
 * that the binding class fills in. Clicks on the button go to the stored click listener; other
 * clicks dismiss only when dismissOnClickOut is set. Dismissal first notifies the dismiss
 * listener, then removes the overlay from its parent, after a circular shrink centred on the
 * target when one is set. The target's location is read only once, so setTarget should run after
 * the target has been laid out.
 */
package com.calvalio.droid.shared.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.calvalio.CAL.R;

import animation.AnimationInterpolator;

public class ShowcaseView extends FrameLayout implements View.OnClickListener {
    @BindView(R.id.showcase_content)
    View content;
    @BindView(R.id.showcase_title)
    TextView title;
    @BindView(R.id.showcase_text)
    TextView text;
    @BindView(R.id.showcase_button)
    Button button;

    private View target;
    private int[] targetLocation;
    private int statusBarOffset;
    private boolean dismissOnClickOut;
    private OnClickListener clickListener;
    private OnDismissListener dismissListener;

    public interface OnDismissListener {
        void onDismiss(View origin);
    }

    protected ShowcaseView() {
        super(null);
    }

    /**
     * The listener is called before any animation starts, so it sees the overlay still attached
     * and visible.
     */
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }

        if (target != null) {
            // Half of the larger side, divided as ints before widening to float. For example, 1080
            // by 1920 gives 960.
            float radius = Math.max(super.getWidth(), super.getHeight()) / 2;
            // The circle is centred on the middle of the target, shifted by the same
            // statusBarOffset used in onDraw, so it shrinks onto the spot where the target is
            // drawn.
            Animator anim = ViewAnimationUtils.createCircularReveal(this,
                    targetLocation[0] + target.getMeasuredWidth() / 2,
                    targetLocation[1] + target.getMeasuredHeight() / 2 - statusBarOffset, radius, 0f);
            anim.setDuration(200);
            anim.setInterpolator(new AnimationInterpolator());
            // Removal waits for the animation to end so the shrink stays visible; the cast assumes
            // the parent is a ViewGroup.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ShowcaseView.this.setVisibility(GONE);
                    ((ViewGroup) ShowcaseView.this.getParent()).removeView(ShowcaseView.this);
                }
            });
            anim.start();
        } else {
            super.setVisibility(GONE);
            ((ViewGroup) ShowcaseView.this.getParent()).removeView(ShowcaseView.this);
        }
    }

    @Override
    public void onClick(View view) {
        // A button click with no listener set falls through to the dismiss branch, so it dismisses
        // when dismissOnClickOut is true.
        if (view.getId() == R.id.showcase_button && clickListener != null) clickListener.onClick(view);
        else if (dismissOnClickOut) dismiss();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (target != null) {
            canvas.save();
            // save and restore keep this translation from affecting later drawing; the target is
            // painted on top of the overlay's own content.
            canvas.translate(targetLocation[0], targetLocation[1] - statusBarOffset);
            target.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Each text setter also makes its child visible, so parts never set keep the visibility the
     * layout gave them.
     */
    public void setButtonText(int resId) {
        button.setText(resId);
        button.setVisibility(VISIBLE);
    }

    public void setDismissOnClickOut(boolean dismissOnClickOut) {
        this.dismissOnClickOut = dismissOnClickOut;
    }

    /**
     * This only stores the listener for onClick's button branch and registers nothing on this
     * view, so the view's own click handling stays unchanged.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * A null target leaves the old location in place; dismiss and onDraw check target first, so
     * that location is not used.
     */
    public void setTarget(View target) {
        this.target = target;
        if (target != null) {
            targetLocation = new int[2];
            target.getLocationInWindow(targetLocation);
        }
    }

    public void setText(int resId) {
        text.setText(resId);
        text.setVisibility(VISIBLE);
    }

    /**
     * One colour is applied to the title, text and button together.
     */
    public void setTextColor(int color) {
        title.setTextColor(color);
        text.setTextColor(color);
        button.setTextColor(color);
    }

    public void setTitle(int resId) {
        title.setText(resId);
        title.setVisibility(VISIBLE);
    }

    public void setButtonText(CharSequence message) {
        button.setText(message);
        button.setVisibility(VISIBLE);
    }

    public void setText(CharSequence message) {
        text.setText(message);
        text.setVisibility(VISIBLE);
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
        this.title.setVisibility(VISIBLE);
    }


    public void setParent(ViewGroup parent) {

    }
}
