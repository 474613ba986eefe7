/*
 * Holds the app's theme style and day/night policy in process-wide state and applies them to a
 * Context. applyTheme reads the policy from TransitLib and passes it to updateThemePolicy, then
 * resolves the saved style name to a style resource and applies it. updateThemePolicy does its
 * work only on the first call or when the policy changes. It computes isDarkMode only on that
 * first call; afterwards the flag changes only through setDarkMode.
 */
package com.calvalio.droid.shared.util

import android.content.Context
import android.content.res.Configuration
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.calvalio.CAL.R
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.ThemePolicy

object ThemeHelper {
    private var _isDarkMode = false
    private var firstApply = true
    @JvmStatic
    var themeResId = 0
    @JvmStatic
    var themePolicy = ThemePolicy.AUTO
        private set

    /**
     * Under AUTO, the night bit of the context's current configuration decides dark mode; under
     * the other policies, dark mode is on only when the chosen AppCompat mode is MODE_NIGHT_YES.
     */
    private fun updateDarkMode(context: Context, appCompatNightMode: Int) {
        _isDarkMode = if (themePolicy == ThemePolicy.AUTO) {
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        } else {
            appCompatNightMode == AppCompatDelegate.MODE_NIGHT_YES
        }
    }

    @JvmStatic
    val isDarkMode: Boolean
        get() = _isDarkMode

    @JvmStatic
    fun matchesTheme(isDark: Boolean, themeResId: Int): Boolean {
        // True only when both the style id and the dark flag match what was last applied here.
        return this.themeResId == themeResId && isDark == this.isDarkMode
    }

    @JvmStatic
    fun setDarkMode(value: Boolean) {
        _isDarkMode = value
    }

    @JvmStatic
    fun getSavedThemeResId(context: Context): Int {
        // A missing preference reads as an empty name, which resolveThemeResId turns into the
        // default theme.
        val themeSetting: String? = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("royale_theme_name", "")
        return resolveThemeResId(themeSetting ?: "", context)
    }

    @JvmStatic
    fun resolveThemeResId(themeName: String, context: Context): Int {
        // getIdentifier returns 0 for an unknown name, and that case falls back to
        // DefaultTransitTheme.
        val id = context.resources.getIdentifier(themeName, "style", context.packageName)
        return if (id == 0) R.style.DefaultTransitTheme else id
    }

    @JvmStatic
    fun applyTheme(context: Context) {
        updateThemePolicy(context, TransitLib.getThemePolicy())
        themeResId = getSavedThemeResId(context)
        // Passing true forces the style's attributes to override values already set on the theme.
        context.theme.applyStyle(themeResId, true)
    }

    @JvmStatic
    fun updateThemePolicy(context: Context, newThemePolicy: ThemePolicy) {
        val policyChanged = themePolicy != newThemePolicy
        if (!firstApply && !policyChanged) {
            return
        }
        if (firstApply && newThemePolicy != ThemePolicy.AUTO) {
            // Create a WebView once before forcing a night mode; failures are ignored
            try {
                WebView(context)
            } catch (ignored: Exception) {
            }
        }
        themePolicy = newThemePolicy

        // AUTO, and any policy other than the two forced ones, maps to following the system
        // setting.
        val appCompatNightMode = when (themePolicy) {
            ThemePolicy.FORCE_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            ThemePolicy.FORCE_DARK -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        AppCompatDelegate.setDefaultNightMode(appCompatNightMode)
        // Only an AppCompatActivity gets a local night mode and is told to reapply day/night right
        // away; other contexts rely on the default mode alone.
        if (context is AppCompatActivity) {
            context.delegate.setLocalNightMode(appCompatNightMode)
            context.delegate.applyDayNight()
        }
        if (firstApply) {
            updateDarkMode(context, appCompatNightMode)
        }
        themeResId = getSavedThemeResId(context)
        context.theme.applyStyle(themeResId, true)
        // Cleared last, so the first-call branches above still see it as true.
        firstApply = false
    }
}
