/*
 * Describes an entrance leg with title texts, an entrance index and count, an optional detail and
 * banner, and an image, passing enabled and type on to BasicLegViewModel.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.ServiceErrorBannerViewModel

class EntranceLegViewModel(
    enabled: Boolean,
    type: Int,
    val title: String,
    val subtitle: String,
    val accessibilityLabel: String,
    val entranceIndex: Int,
    val entranceCount: Int,
    val detail: String?,
    val serviceErrorBanner: ServiceErrorBannerViewModel?,
    val image: ImageViewModel,
) : BasicLegViewModel(enabled, type)
