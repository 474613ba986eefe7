/*
 * Maps each theme choice to its position in a menu, and back again.
 */
package com.calvalio.droid.shared.model.cpp

enum class ThemePolicy(val menuIndex: Int) {
    AUTO(2),
    FORCE_LIGHT(0),
    FORCE_DARK(1);

    companion object {
        @JvmStatic
        fun fromMenuIndex(menuIndex: Int): ThemePolicy {
            for (entry in entries) {
                if (entry.menuIndex == menuIndex) {
                    return entry
                }
            }
            throw NoSuchElementException("Array contains no element matching the predicate.")
        }
    }
}
