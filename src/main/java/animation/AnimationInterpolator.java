package animation;

import android.view.animation.Interpolator;

/**
 * The app's standard motion curve. By default it eases out (a quick start that settles gently);
 * with inOut it eases in and out (slow at both ends), which the colour cross-fades use.
 */
public class AnimationInterpolator implements Interpolator {
    private final boolean inOut;

    public AnimationInterpolator() {
        this(false);
    }

    public AnimationInterpolator(boolean inOut) {
        this.inOut = inOut;
    }

    @Override
    public float getInterpolation(float t) {
        if (inOut) {
            return -0.5f * ((float) Math.cos(Math.PI * t) - 1f);
        }
        float remaining = 1f - t;
        return 1f - remaining * remaining * remaining;
    }
}
