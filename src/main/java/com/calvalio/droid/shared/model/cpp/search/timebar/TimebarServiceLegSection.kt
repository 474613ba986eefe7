/*
 * A leg section for a service. It adds an optional service name and image, and always passes null
 * start and end images to TimebarLegSection.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.ServiceName
import java.util.Objects

class TimebarServiceLegSection(
    index: Int, color: Colors, weight: Double, legStyle: Int, val serviceName: ServiceName?,
    val image: ImageViewModel?
) : TimebarLegSection(index, color, null, null, weight, legStyle) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != TimebarServiceLegSection::class.java) return false
        val that = other as TimebarServiceLegSection
        // super.equals checks the runtime class and the base fields first. The service name and
        // image are compared only after the base sections are equal.
        return (super.equals(other)
                && serviceName == that.serviceName && image == that.image)
    }

    override fun hashCode(): Int {
        // Folds the base hash into Objects.hash together with the two added fields.
        return Objects.hash(super.hashCode(), serviceName, image)
    }
}
