package interpolator;

import android.view.animation.Interpolator;

/** Quadratic ease-in: slow at the start, speeding up to the end, f(t) = t^2 (the mirror of app.interpolator.EaseOutInterpolator). */
public class EaseInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input;
    }
}
