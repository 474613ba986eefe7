/*
 * Draws a spinning progress ring: a stroked arc whose start angle and length come from two
 * repeating ObjectAnimators, which reach the drawable through the angle and arc Property objects.
 * The angle animator turns the whole figure once every 2000 ms. Each 600 ms pass of the arc
 * animator either shrinks or grows the sweep, and its repeat callback switches between the two
 * modes and shifts baseRotation. Every property set calls invalidateSelf, so draw runs with fresh
 * values on each frame. start and stop drive both animators together, guarded by the running flag.
 */
package app.drawables;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class ArcSpinnerDrawable extends Drawable implements Animatable {
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Oval passed to drawArc, kept inset from the drawable's bounds by onBoundsChange.
     */
    private final RectF bounds = new RectF();
    private Paint paint;
    private float angle;
    private float arc;
    private boolean running;

    private float baseRotation;
    /**
     * False while the sweep shrinks and true while it grows; flipped on every repeat of the arc
     * animator.
     */
    private boolean reversing;

    private ObjectAnimator angleAnimator;
    private ObjectAnimator arcAnimator;

    private float strokeWidth;

    /**
     * Connects the animator to getAngle and setAngle; with a single target value, the animator
     * reads its start value through get, which is 0 at first.
     */
    private Property<ArcSpinnerDrawable, Float> angleProperty = new Property<ArcSpinnerDrawable, Float>(Float.class, "angle") {
        @Override
        public Float get(ArcSpinnerDrawable object) {
            return object.getAngle();
        }

        @Override
        public void set(ArcSpinnerDrawable object, Float value) {
            object.setAngle(value);
        }
    };

    private Property<ArcSpinnerDrawable, Float> arcProperty = new Property<ArcSpinnerDrawable, Float>(Float.class, "arc") {
        @Override
        public Float get(ArcSpinnerDrawable object) {
            return object.getArc();
        }

        @Override
        public void set(ArcSpinnerDrawable object, Float value) {
            object.setArc(value);
        }
    };

    public ArcSpinnerDrawable(int color, float strokeWidth) {
        this.strokeWidth = strokeWidth;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);

        initAnimators();
    }

    private void initAnimators() {
        // Runs angle from its current value (0 at first) to 360 at constant speed and restarts
        // endlessly, so the ring turns 180 degrees per second.
        angleAnimator = ObjectAnimator.ofFloat(this, angleProperty, 360);
        angleAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        angleAnimator.setDuration(2000);
        angleAnimator.setRepeatMode(ValueAnimator.RESTART);
        angleAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Runs arc from 0 to 300 every 600 ms, slowing toward the end; draw turns this into a
        // sweep that shrinks from 330 to 30 degrees or grows from 30 to 330.
        arcAnimator = ObjectAnimator.ofFloat(this, arcProperty, 300);
        arcAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
        arcAnimator.setDuration(600);
        arcAnimator.setRepeatMode(ValueAnimator.RESTART);
        arcAnimator.setRepeatCount(ValueAnimator.INFINITE);
        arcAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                advanceBaseRotation();
            }
        });
    }

    // Flips between growing and shrinking the arc; shifts the start by 60 degrees every other cycle
    private void advanceBaseRotation() {
        // The 60 degree shift equals 360 minus the 300 degree arc range, so the short arc stays in
        // place across the switch: a shrink ends at start angle - base + 300, and the next grow
        // begins at angle - (base + 60) + 0, which is the same angle modulo 360.
        reversing = !reversing;
        if (reversing) {
            baseRotation = (baseRotation + 60) % 360;
        }
    }

    public float getAngle() {
        return angle;
    }

    public float getArc() {
        return arc;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        float swept;
        // While growing, the tail stays at angle - baseRotation and the sweep is 30 + arc. While
        // shrinking, adding arc to the start moves the tail forward while the head stays at angle
        // - baseRotation + 330; with arc 150 the sweep is 180 and starts 150 degrees ahead.
        float rotation = angle - baseRotation;
        if (reversing) {
            swept = 30 + arc;
        } else {
            swept = 360 - arc - 30;
            rotation += arc;
        }

        canvas.drawArc(bounds, rotation, swept, false, paint);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidateSelf();
    }

    public void setArc(float arc) {
        this.arc = arc;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Half the stroke lies outside the path, so the oval is inset by half the width plus half
        // a pixel to keep the stroke from being clipped; a 4 px stroke in bounds 0..48 gives an
        // oval from 2.5 to 45.5.
        this.bounds.left = bounds.left + strokeWidth / 2f + 0.5f;
        this.bounds.right = bounds.right - strokeWidth / 2f - 0.5f;
        this.bounds.top = bounds.top + strokeWidth / 2f + 0.5f;
        this.bounds.bottom = bounds.bottom - strokeWidth / 2f - 0.5f;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The running flag makes start and stop idempotent, so a second start does not restart the
        // animators from the beginning.
        if (isRunning()) return;

        running = true;
        angleAnimator.start();
        arcAnimator.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!isRunning()) return;

        running = false;
        // Cancelling leaves angle and arc at their last values, so the arc stays frozen where it
        // was; the invalidate redraws that state.
        angleAnimator.cancel();
        arcAnimator.cancel();
        invalidateSelf();
    }
}
