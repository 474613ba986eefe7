/*
 * Holds one walking step's title, distance text and color, stored as given.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors

class WalkStepViewModel(val title: String, val distance: String, val color: Colors)
