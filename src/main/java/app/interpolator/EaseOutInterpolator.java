package app.interpolator;

import android.view.animation.Interpolator;

/** Quadratic ease-out: fast at the start, slowing to a stop, f(t) = 1 - (1 - t)^2. */
public class EaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float remaining = 1f - input;
        return 1f - remaining * remaining;
    }
}
