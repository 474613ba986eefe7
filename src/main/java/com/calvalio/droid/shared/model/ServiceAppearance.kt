/*
 * Resolves a service's colors once, at construction. titleResId gets the primary color int,
 * iconResId the secondary, and color the background color, or null when the service has none.
 */
package com.calvalio.droid.shared.model

import android.content.Context
import androidx.annotation.ColorInt
import com.calvalio.droid.shared.model.cpp.ServiceName

class ServiceAppearance(serviceName: ServiceName, context: Context) {
	@ColorInt val color: Int?
	@ColorInt val titleResId: Int
	@ColorInt val iconResId: Int

	init {
		titleResId = serviceName.getPrimaryColorInt(context)
		iconResId = serviceName.getSecondaryColorInt(context)
		color = serviceName.backgroundColor?.get(context)
	}
}
