/*
 * Holds a button's colors, label and enabled and visible flags; equality is by identity.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors

class RideshareButtonViewModel(
        val backgroundColor: Colors,
        val textColor: Colors,
        val text: String,
        val enabled: Boolean,
        val visible: Boolean)
