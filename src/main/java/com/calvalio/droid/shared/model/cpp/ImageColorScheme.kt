/*
 * Color schemes for images, chosen by ordinal in ImageViewModel.
 */
package com.calvalio.droid.shared.model.cpp

enum class ImageColorScheme {
    MONO,
    COLOR,
    FLOATING;
}
