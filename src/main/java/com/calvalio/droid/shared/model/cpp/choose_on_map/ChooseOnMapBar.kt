/*
 * Holds a bar's title, subtitle, background and foreground colours and right-side image as
 * read-only properties, with no logic.
 */
package com.calvalio.droid.shared.model.cpp.choose_on_map

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel

class ChooseOnMapBar(val title: String,
                     val subtitle: String,
                     val backgroundColor: Colors,
                     val foregroundColors: Colors,
                     val rightImage: ImageViewModel)
