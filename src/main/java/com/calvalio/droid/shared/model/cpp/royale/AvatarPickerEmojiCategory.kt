/*
 * Pairs an emoji category name with the image that stands for it.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.ImageViewModel

class AvatarPickerEmojiCategory(
    val name: String,
    val image: ImageViewModel,
)
