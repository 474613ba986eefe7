/*
 * Maps animation progress t to a shaped value using one fixed curve, chosen by the EaseConst given
 * to the constructor. getInterpolation picks the formula for that constant; the bounce and elastic
 * cases call private helpers.
 */
package animation;

import android.view.animation.Interpolator;

import com.calvalio.droid.shared.conts.EaseConst;

/**
 * Interpolates along one easing curve. Every curve starts at 0 and ends at 1; the back and elastic
 * ones overshoot in between.
 */
public class EaseInterpolator implements Interpolator {
    /**
     * With this constant BACK_IN dips below 0 before rising: at t = 0.5 it gives 0.25 × (2.70158 ×
     * 0.5 − 1.70158) ≈ −0.088.
     */
    private static final float BACK_OVERSHOOT = 1.70158f;

    private final EaseConst ease;

    public EaseInterpolator(EaseConst ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float t) {
        // ease must not be null, because a switch on a null enum throws NullPointerException. Any
        // constant without its own case falls through to linear.
        switch (ease) {
            case QUAD_OUT:
                // At t = 0.5 this gives −0.5 × −1.5 = 0.75.
                return -t * (t - 2f);
            case SINE_IN:
                return 1f - (float) Math.cos(t * Math.PI / 2);
            case SINE_OUT:
                return (float) Math.sin(t * Math.PI / 2);
            case SINE_IN_OUT:
                return -0.5f * ((float) Math.cos(Math.PI * t) - 1f);
            case CIRC_IN:
                return 1f - (float) Math.sqrt(1f - t * t);
            case CIRC_OUT:
                return (float) Math.sqrt(1f - (t - 1f) * (t - 1f));
            case BACK_IN:
                return t * t * ((BACK_OVERSHOOT + 1f) * t - BACK_OVERSHOOT);
            case BACK_OUT: {
                // Mirrors BACK_IN: u runs from −1 to 0, so the curve passes above 1 before
                // settling at 1.
                float u = t - 1f;
                return u * u * ((BACK_OVERSHOOT + 1f) * u + BACK_OVERSHOOT) + 1f;
            }
            case BOUNCE_IN:
                // Bounce-in is bounce-out played backwards and flipped upside down.
                return 1f - bounceOut(1f - t);
            case ELASTIC_OUT:
                return elasticOut(t, 0.3f);
            case ELASTIC_OUT_SOFT:
                return elasticOut(t, 0.6f);
            case LINEAR:
            default:
                return t;
        }
    }

    private static float bounceOut(float t) {
        // Four parabolic arcs, each peaking higher than the last. At t = 1 the last arc gives
        // 7.5625 × (1 − 2.625/2.75)² + 0.984375 = 1.
        if (t < 1f / 2.75f) {
            return 7.5625f * t * t;
        } else if (t < 2f / 2.75f) {
            t -= 1.5f / 2.75f;
            return 7.5625f * t * t + 0.75f;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return 7.5625f * t * t + 0.9375f;
        }
        t -= 2.625f / 2.75f;
        return 7.5625f * t * t + 0.984375f;
    }

    /** A longer period gives a softer spring. */
    private static float elasticOut(float t, float period) {
        // Pins the ends to exactly 0 and 1 and clamps t outside [0, 1]. Without this, the formula
        // at t = 1 could differ from 1 by up to 2^-10.
        if (t <= 0f || t >= 1f) {
            return t <= 0f ? 0f : 1f;
        }
        return (float) (Math.pow(2, -10 * t) * Math.sin((t - period / 4) * (2 * Math.PI) / period) + 1);
    }
}
