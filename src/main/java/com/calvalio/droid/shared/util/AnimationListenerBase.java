package com.calvalio.droid.shared.util;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks all do nothing, so a caller overrides only the one it needs.
 */
public abstract class AnimationListenerBase extends AnimatorListenerAdapter {
}
