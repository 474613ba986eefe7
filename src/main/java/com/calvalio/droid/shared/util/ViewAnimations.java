/*
 * Static helpers that build, and in some cases start, view animations. They cover fades that set
 * visibility, ARGB color animators for images and backgrounds, height animators for a view and a
 * pager, staggered pop-in of a group's children, a two-step list slide and a counting number
 * label. Most ValueAnimator factories attach an update listener that calls one private apply
 * method, which writes the animated value to the target on every frame.
 * createDrawableColorAnimator, createBackgroundColorAnimator and the fade-out builders start their
 * animation themselves, while the others only return it for the caller to start. Color factories
 * given a null target return an idle 0-to-0 animator rather than null.
 */
package com.calvalio.droid.shared.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import androidx.core.view.animation.PathInterpolatorCompat;
import app.interpolator.EaseOutInterpolator;

import height.HeightListener;
import animation.AnimationInterpolator;
import animation.FadeAnimation;

import java.text.NumberFormat;
import java.util.ArrayList;

public final class ViewAnimations {
    /**
     * This is the cubic Bezier with control points (0.25, 0.1) and (0.25, 1), the same curve as
     * CSS ease.
     */
    public static final Interpolator easeInterpolator;

    static {
        PathInterpolatorCompat.create(0.0F, 1.65F, 0.0F, 2.5F);
        easeInterpolator = PathInterpolatorCompat.create(.25F, .1F, .25F, 1F);
    }

    private static void applyImageColorFilter(ImageView imageView, ValueAnimator animation) {
        imageView.setColorFilter((Integer) animation.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * invalidateSelf asks the drawable to redraw with the new filter on each frame.
     */
    private static void applyDrawableColorFilter(Drawable background, ValueAnimator animation) {
        background.setColorFilter((Integer) animation.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
        background.invalidateSelf();
    }

    private static void applyImageTint(ImageView imageView, ValueAnimator animation) {
        imageView.setImageTintList(ColorStateList.valueOf((Integer) animation.getAnimatedValue()));
    }

    /**
     * The listener, when present, gets the same height that is written into the layout params on
     * every frame.
     */
    private static void applyPagerHeight(RecyclerViewPager pager, HeightListener heightListener, ValueAnimator animation) {
        pager.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        if (heightListener != null) {
            heightListener.onHeightChanged((Integer) animation.getAnimatedValue());
        }
        pager.requestLayout();
    }

    private static void applyViewHeight(View view, ValueAnimator animation) {
        view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        view.requestLayout();
    }

    private static void applyFormattedNumber(TextView articleNumbers, ValueAnimator animation) {
        articleNumbers.setText(NumberFormat.getInstance().format(animation.getAnimatedValue()));
    }

    /**
     * An attached view is popped in by the shared motion helper. A detached view is only made
     * visible.
     */
    private static void showView(final View view) {
        if (view.isAttachedToWindow()) {
            app.transit.motion.ViewAnimations.popIn(view);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void animateChildrenIn(ViewGroup buttons) {
        animateChildren(buttons, false);
    }

    /**
     * The delay is 500 ms plus a per-child step of 100 ms. For example, with three children and
     * reverse false, children 0, 1 and 2 appear at 800, 700 and 600 ms, so the last child shows
     * first. With reverse true they appear at 500, 600 and 700 ms. Every child is scaled to 0 at
     * once so it stays hidden until its turn.
     */
    public static void animateChildren(ViewGroup buttons, boolean reverse) {
        final int count = buttons.getChildCount();
        int baseDelay = reverse ? 0 : count * 100;

        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            final View child = buttons.getChildAt(i);
            child.setScaleX(0);
            child.setScaleY(0);

            handler.postDelayed(() -> showView(child), baseDelay + 500L);
            if (reverse) {
                baseDelay += 100;
            } else {
                baseDelay -= 100;
            }
        }
    }

    /**
     * Returns two unstarted 100 ms animators, one for X scale and one for Y. The caller plays them
     * together, for example in an AnimatorSet.
     */
    public static ArrayList<Animator> createScaleAnimators(View v, float toScale) {
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(v, "scaleX", toScale);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(v, "scaleY", toScale);
        animatorScaleX.setDuration(100);
        animatorScaleX.setInterpolator(new EaseOutInterpolator());
        animatorScaleY.setDuration(100);
        animatorScaleY.setInterpolator(new EaseOutInterpolator());
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(animatorScaleX);
        animators.add(animatorScaleY);
        return animators;
    }

    public static AnimationSet createSlideAnimationSet(Context context, LinearLayoutManager layoutManager) {
        // This is negative, so item 0 is moved back from the start edge by up to 60dp.
        float slideDistance = -DimensionUtils.dpToPixelsInt(60, context);
        Animation firstAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The slide runs from 1000 ms to 1500 ms. The full -60dp offset is never written
                // by either step: this one skips time 1 and the second one skips time 0.
                if (interpolatedTime != 1.0f)
                    layoutManager.scrollToPositionWithOffset(0, (int) (slideDistance * interpolatedTime));
            }


            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        firstAnimation.setDuration(500);
        firstAnimation.setInterpolator(new AnimationInterpolator());
        firstAnimation.setStartOffset(1000);

        Animation secondAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The slide back runs from 2000 ms to 2500 ms and returns the offset to 0 as
                // interpolatedTime reaches 1.
                if (interpolatedTime != 0)
                    layoutManager.scrollToPositionWithOffset(0, (int) (slideDistance * (1.0f - interpolatedTime)));
            }


            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        secondAnimation.setDuration(500);
        secondAnimation.setInterpolator(new AnimationInterpolator());
        secondAnimation.setStartOffset(2000);

        // false lets each step keep its own interpolator. The set is not started here, and it
        // scrolls only through layoutManager while it is running on a view.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(firstAnimation);
        set.addAnimation(secondAnimation);
        return set;
    }

    /**
     * Returns an unstarted 200 ms ARGB animator. The caller's listener decides where the color is
     * applied.
     */
    public static ValueAnimator createColorAnimator(int fromColor, int toColor, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        ValueAnimator colorAnimation = ValueAnimator.ofArgb(fromColor, toColor);
        colorAnimation.addUpdateListener(animatorUpdateListener);
        colorAnimation.setDuration(200);
        colorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        return colorAnimation;
    }

    public static Animation fadeIn(View view, long duration) {
        return startFade(view, duration, 0.0f, 1.0f);
    }

    public static Animation fadeInFrom(View view, long duration, float from) {
        return startFade(view, duration, from, 1.0f);
    }

    /**
     * Starts immediately on the view. The returned Animation can be used to add listeners or
     * cancel it.
     */
    public static Animation startFade(View view, long duration, float from, float to) {
        Animation a = createFadeInAnimation(view, duration, from, to);
        view.startAnimation(a);
        return a;
    }

    public static void fadeInThenOut(final View view, long inDuration, final long outDuration, final long timeOffset, final int endState, final float alpha) {
        // The fade-in is shortened by the alpha the view already has. For example, 400 ms at alpha
        // 0.25 becomes 300 ms.
        inDuration = inDuration - (long) (inDuration * view.getAlpha());
        final Animation fadeInAnim = createFadeInAnimation(view, inDuration, view.getAlpha(), alpha);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fading out from alpha to 0 starts only when the fade-in ends.
                // createFadeOutAnimation starts it itself, waits timeOffset, and then sets
                // endState.
                createFadeOutAnimation(view, outDuration, timeOffset, endState, alpha, 0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        view.startAnimation(fadeInAnim);
    }

    public static Animation fadeOut(View view, long duration) {
        // Fades from fully opaque to clear and leaves the view GONE.
        return startFadeOutToVisibility(view, duration, View.GONE, 1.0f, 0.0f);
    }

    public static Animation fadeOutFrom(View view, long duration, float fromAlpha) {
        return startFadeOutToVisibility(view, duration, View.GONE, fromAlpha, 0.0f);
    }

    public static Animation fadeOutToVisibility(View view, long duration, int endState) {
        return startFadeOutToVisibility(view, duration, endState, 1.0f, 0.0f);
    }

    public static Animation startFadeOutToVisibility(View view, long duration, int endVisibility, float from, float to) {
        return startDelayedFade(view, duration, 0, endVisibility, from, to);
    }

    /**
     * delay becomes the start offset. The view is switched to endState only when the fade
     * finishes.
     */
    public static Animation startDelayedFade(View view, long duration, long delay, int endState, float from, float to) {
        Animation a = createFadeOutAnimation(view, duration, delay, endState, from, to);
        view.startAnimation(a);
        return a;
    }

    /**
     * mutate() gives this view its own drawable state, so the color filter does not recolor other
     * views that share the same background. The returned animator is already running. Without a
     * background, an idle 0-to-0 animator is returned.
     */
    public static ValueAnimator createBackgroundColorAnimator(View item, int from, int to) {
        if (item.getBackground() != null) {
            Drawable drawable = item.getBackground().mutate();
            item.setBackground(drawable);
            return createDrawableColorAnimator(drawable, from, to);
        } else {
            return ValueAnimator.ofInt(0, 0);
        }
    }

    /**
     * Despite the name, this tints through a SRC_ATOP color filter over the image. It lasts 1000
     * ms and is not started.
     */
    public static ValueAnimator createImageTintAnimator(ImageView imageView, int from, int to) {
        ValueAnimator colorAnimation;
        if (imageView != null) {
            colorAnimation = ValueAnimator.ofArgb(from, to);
            colorAnimation.addUpdateListener(animation -> applyImageColorFilter(imageView, animation));
            colorAnimation.setDuration(1000);
            colorAnimation.setInterpolator(new AnimationInterpolator(true));
        } else {
            colorAnimation = ValueAnimator.ofInt(0, 0);
        }
        return colorAnimation;
    }

    /**
     * Unlike the image factories, this one starts the animator before returning it.
     */
    public static ValueAnimator createDrawableColorAnimator(Drawable drawable, int from, int to) {
        ValueAnimator colorAnimation;
        if (drawable != null) {
            colorAnimation = ValueAnimator.ofArgb(from, to);
            colorAnimation.addUpdateListener(animation -> applyDrawableColorFilter(drawable, animation));
            colorAnimation.setDuration(1000);
            colorAnimation.setInterpolator(new AnimationInterpolator(true));
            colorAnimation.start();
        } else {
            colorAnimation = ValueAnimator.ofInt(0, 0);
        }
        return colorAnimation;
    }

    /**
     * The view is made VISIBLE when the fade begins, so a GONE or INVISIBLE view can fade in.
     */
    private static Animation createFadeInAnimation(final View view, long duration, float from, float to) {
        Animation a = new FadeAnimation(view, from, to);
        a.setInterpolator(new AccelerateInterpolator());
        a.setDuration(duration);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return a;
    }

    /**
     * Starts the fade itself before returning it, and applies endState, such as GONE, when it
     * finishes.
     */
    private static Animation createFadeOutAnimation(final View view, long duration, long timeOffset, final int endState, final float from, final float to) {
        Animation a = new FadeAnimation(view, from, to);
        a.setInterpolator(new AccelerateInterpolator());
        a.setDuration(duration);
        a.setStartOffset(timeOffset);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(endState);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(a);
        return a;
    }

    /**
     * This one sets an image tint list rather than a color filter. It lasts 1000 ms and is not
     * started.
     */
    public static ValueAnimator createImageColorAnimator(ImageView imageView, int from, int to) {
        ValueAnimator colorAnimation;
        if (imageView != null) {
            colorAnimation = ValueAnimator.ofArgb(from, to);
            colorAnimation.addUpdateListener(animation -> applyImageTint(imageView, animation));
            colorAnimation.setDuration(1000);
            colorAnimation.setInterpolator(new AnimationInterpolator(true));
        } else {
            colorAnimation = ValueAnimator.ofInt(0, 0);
        }
        return colorAnimation;
    }


    public static void animateHeight(View view, int startHeight, int endHeight, int duration, Animator.AnimatorListener listener) {
        // A start height of 0, no change, or -1 (the MATCH_PARENT value) on either end cannot be
        // animated. The end height is set at once, and the listener is called with a null
        // Animator, so listeners must accept null.
        if (startHeight == 0 || startHeight == endHeight || startHeight == -1 || endHeight == -1) {
            view.getLayoutParams().height = endHeight;
            view.requestLayout();
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }

        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(animation -> applyViewHeight(view, animation));
        animator.setDuration(duration);

        animator.setInterpolator(new AnimationInterpolator());
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void animatePagerHeight(RecyclerViewPager pager, HeightListener heightListener, int startHeight, int endHeight) {
        // Heights that cannot be animated are left alone here, and the listener is not called.
        if (startHeight == 0 || startHeight == endHeight || startHeight == -1 || endHeight == -1) {
            return;
        } else {

            ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
            animator.addUpdateListener(animation -> applyPagerHeight(pager, heightListener, animation));
            animator.addListener(new AnimatorListenerAdapter() {
                private static void notifyHeightChanged(HeightListener listener, RecyclerViewPager pager) {
                    listener.onHeightChanged(pager.getLayoutParams().height);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the animation the pager goes back to WRAP_CONTENT so it can size
                    // itself to later pages.
                    pager.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    pager.requestLayout();
                    // This is posted to run after the requested layout pass. It reports the layout
                    // params height, which is now the WRAP_CONTENT value unless something changed
                    // it in between.
                    pager.post(() -> notifyHeightChanged(heightListener, pager));
                }
            });
            // The duration is 0.7 × 300 = 210 ms.
            animator.setDuration((long) (0.7 * 300));

            animator.setInterpolator(new AnimationInterpolator());
            animator.start();
        }
    }

    /**
     * Returns an unstarted 500 ms linear counter. Each frame's integer is shown with locale
     * grouping, for example 12345 becomes "12,345" in an English locale.
     */
    public static ValueAnimator createNumberAnimator(TextView articleNumbers, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> applyFormattedNumber(articleNumbers, animation));
        return animator;
    }
}
