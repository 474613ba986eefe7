/*
 * Draws a looping real-time indicator: an animated vector drawable tinted with color and sized by
 * one of three SizeType dimensions. The constructor reads the size attribute into sizeType and
 * then builds the drawable. setColor rebuilds it only when the colour changes. Each build stops
 * the previous animation, creates a fresh mutated drawable and registers a callback that restarts
 * it shortly after each end while the view has a parent.
 */
package com.calvalio.droid.shared.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.calvalio.CAL.R;


public class RealTimeSymbol extends AppCompatImageView {

    protected SizeType sizeType;
    protected int color = Color.BLACK;


    public RealTimeSymbol(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealTimeSymbol(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
        updateDrawable();
    }

    @SuppressLint("RestrictedApi")
    private synchronized void startAnimation(AnimatedVectorDrawableCompat drawable) {
        // A new handler and callback are added for each drawable built, and restarts run on the
        // main thread.
        Handler animationHandler = new Handler(Looper.getMainLooper());

        drawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
            // posted keeps a repeated end event from queuing another restart while one is already
            // pending.
            boolean posted = false;

            private void restartDrawable() {
                // Restarts whatever drawable the view holds now, and only while it is attached.
                // When the view is detached, posted stays true and this callback queues nothing
                // more.
                if (getParent() != null && getDrawable() instanceof AnimatedVectorDrawableCompat) {
                    ((AnimatedVectorDrawableCompat) getDrawable()).start();
                    posted = false;
                }
            }

            @Override
            public void onAnimationEnd(Drawable drawable) {
                if (posted) return;
                posted = true;
                animationHandler.postDelayed(this::restartDrawable, 16); //60Fps
            }
        });
        drawable.start();
    }

    protected void applyAttributes(Context context, AttributeSet attrs) {
        DisplayMetrics metrics = super.getResources().getDisplayMetrics();
        sizeType = SizeType.big;
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.realTimeSymbol);
            // Index 0 is read as a dp count (default 12), converted to pixels and rounded. It is
            // then matched exactly against each SizeType's rounded pixel size, and no match means
            // big. At density 2, 12 dp gives 24 px, which selects small only if
            // realtime_small_size also rounds to 24 px.
            int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, a.getInt(0, 12), metrics));
            if (size == SizeType.small.getSize(context)) {
                sizeType = SizeType.small;
            } else if (size == SizeType.medium.getSize(context)) {
                sizeType = SizeType.medium;
            } else {
                sizeType = SizeType.big;
            }
            a.recycle();
        }
    }

    protected void updateDrawable() {
        if (getDrawable() != null && getDrawable() instanceof AnimatedVectorDrawableCompat)
            ((AnimatedVectorDrawableCompat) getDrawable()).stop();

        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.real_time_animation);
        // mutate keeps this tint from being shared with other drawables loaded from the same
        // resource.
        drawable.mutate();
        int size = sizeType.getSize(getContext());
        drawable.setBounds(new Rect(0, 0, size, size));
        drawable.setTint(color);
        // SRC_IN paints the tint colour inside the drawable's shape, keeping its alpha.
        drawable.setTintMode(PorterDuff.Mode.SRC_IN);
        setImageDrawable(drawable);
        startAnimation(drawable);
    }

    public void setColor(int color) {
        // Passing the same colour while a drawable is already set does nothing, so repeated calls
        // do not restart the animation.
        if (color != this.color || getDrawable() == null) {
            this.color = color;
            updateDrawable();
        }
    }

    public enum SizeType {
        small(R.dimen.realtime_small_size),
        medium(R.dimen.realtime_medium_size),
        big(R.dimen.realtime_big_size);

        private int dimenRes;

        SizeType(int dimenId) {
            dimenRes = dimenId;
        }

        public int getSize(Context c) {
            return Math.round(c.getResources().getDimension(dimenRes));
        }
    }
}
