package com.calvalio.droid.shared.conts;

/**
 * The easing curves an {@link animation.EaseInterpolator} can follow (the usual Penner equations).
 */
public enum EaseConst {
    LINEAR,
    QUAD_OUT,
    SINE_IN,
    SINE_OUT,
    SINE_IN_OUT,
    CIRC_IN,
    CIRC_OUT,
    BACK_IN,
    BACK_OUT,
    BOUNCE_IN,
    ELASTIC_OUT,
    ELASTIC_OUT_SOFT
}
