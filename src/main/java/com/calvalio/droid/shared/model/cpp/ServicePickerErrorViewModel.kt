/*
 * Holds text, text colour and two icons for a picker error.
 */
package com.calvalio.droid.shared.model.cpp

class ServicePickerErrorViewModel(
    val text: String,
    val textColors: Colors,
    val iconImage: ImageViewModel,
    val iconOutlineImage: ImageViewModel
)
