/*
 * Combines a pin, a bar and a placemark into one read-only value.
 */
package com.calvalio.droid.shared.model.cpp.choose_on_map

import com.calvalio.droid.shared.model.cpp.Placemark

class ChooseOnMapModel(val pin: ChooseOnMapPin,
                       val bar: ChooseOnMapBar,
                       val placemark: Placemark)
