/*
 * Leg for choosing a rideshare product; it forwards enabled and type to BasicLegViewModel and adds
 * a picker, an optional button, an inner leg and a label.
 */
package com.calvalio.droid.shared.model.cpp.riding

class RideshareSelectionLegViewModel(
        enabled: Boolean,
        type: Int,
        val productPicker: ProductPicker,
        val button: RideshareButtonViewModel?,
        val legViewModel: LegViewModel,
        val accessibilityLabel: String
) : BasicLegViewModel(enabled, type)
