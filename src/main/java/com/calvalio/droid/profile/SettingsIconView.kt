/*
 * Shows one icon tab for a settings screen type, picking its drawable and content description from
 * the type and tinting the icon with the theme accent. The init block inflates the layout into
 * this view before any constructor body runs, so the secondary constructor can call updateIcon on
 * a ready binding. After that, onSelectionChanged repaints both the icon tint and the active
 * indicator bar each time the selection changes, replacing the tint that updateIcon set.
 */
package com.calvalio.droid.profile

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import app.ui.binding.SettingsSliderIndicatorBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.ui.SelectableLinearLayout
import com.calvalio.droid.shared.util.ColorUtils
import androidx.core.content.ContextCompat

@Suppress("RestrictedApi")
class SettingsIconView
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : SelectableLinearLayout(context, attrs, defStyleAttr) {
        // Holds the inflated indicator layout; it is assigned once in init and read by every other
        // method.
        private val binding: SettingsSliderIndicatorBinding

        init {
            val inflater = LayoutInflater.from(context)
            this.binding = SettingsSliderIndicatorBinding.inflate(inflater, this, true)
        }

        // Builds the view and sets its icon at once; the icon keeps the withAlphaPercent(50)
        // accent tint from updateIcon until onSelectionChanged runs.
        constructor(context: Context, currentScreen: UserPreferencesScreen.SettingsType) : this(context) {
            updateIcon(context, currentScreen)
        }

        private fun updateIcon(
            context: Context,
            currentScreen: UserPreferencesScreen.SettingsType,
        ) {
            when (currentScreen) {
                UserPreferencesScreen.SettingsType.PROFILE -> {
                    this.binding.imageIndicator.setImageDrawable(
                        ContextCompat.getDrawable(
                            getContext(),
                            R.drawable.ic_segmented_control_profile,
                        ),
                    )
                    this.binding.imageIndicator.setContentDescription(
                        getContext().getString(R.string.profile),
                    )
                }

                UserPreferencesScreen.SettingsType.SETTINGS -> {
                    this.binding.imageIndicator.setImageDrawable(
                        ContextCompat.getDrawable(
                            getContext(),
                            R.drawable.slider_icon,
                        ),
                    )
                    this.binding.imageIndicator.setContentDescription(
                        getContext().getString(R.string.settings),
                    )
                }

                UserPreferencesScreen.SettingsType.TRANSIT -> {
                    this.binding.imageIndicator.setImageDrawable(
                        ContextCompat.getDrawable(
                            getContext(),
                            R.drawable.ic_segmented_control_options,
                        ),
                    )
                    // TRANSIT and DEBUG both use the app name as their content description instead
                    // of a screen name.
                    this.binding.imageIndicator.setContentDescription(
                        getContext().getString(R.string.app_name),
                    )
                }

                UserPreferencesScreen.SettingsType.DEBUG -> {
                    this.binding.imageIndicator.setImageDrawable(
                        ContextCompat.getDrawable(
                            getContext(),
                            R.drawable.ic_debug,
                        ),
                    )
                    this.binding.imageIndicator.setContentDescription(
                        getContext().getString(R.string.app_name),
                    )
                }

                else -> {}
            }

            // A type without a branch above keeps whatever drawable the layout gives it, but still
            // gets this tint. SRC_IN keeps the drawable's shape and alpha and replaces its color
            // with the tint.
            val color =
                ColorUtils.withAlphaPercent(50, ColorUtils.resolveThemeColor(getContext(), R.attr.colorAccent))
            this.binding.imageIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        // Selected gives the full accent on the icon and the accent as the indicator bar
        // background. Unselected gives the withAlphaPercent(50) accent on the icon and a
        // transparent bar, which matches the tint updateIcon applies at construction.
        override fun onSelectionChanged(selected: Boolean) {
            this.selected = selected

            var color = ColorUtils.resolveThemeColor(getContext(), R.attr.colorAccent)
            if (this.selected) {
                this.binding.activeIndicator.setBackgroundColor(color)
            } else {
                color = ColorUtils.withAlphaPercent(50, color)
                this.binding.activeIndicator.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.transparent),
                )
            }
            this.binding.imageIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
