/*
 * Holds a pin's image name and colour, and maps the integer type by ordinal: 0 gives SMALL, 1
 * gives BIG, and any other value throws.
 */
package com.calvalio.droid.shared.model.cpp.choose_on_map

import com.calvalio.droid.shared.model.cpp.Colors

class ChooseOnMapPin(val imageName: String,
                     val color: Colors,
                     type: Int) {
    enum class PinType {
        SMALL,
        BIG
    }

    val pinType: PinType = PinType.values()[type]
}
