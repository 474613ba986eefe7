package app.transit.motion

/**
 * Settings for the spring presets. Nothing sets one yet, so [ViewAnimations.Presets] keeps its
 * fixed values.
 */
class ViewAnimationConfig
