package com.calvalio.droid.shared.model

/**
 * The alert screens tag a route section's views with its index; that is IndexHolder under the
 * name those screens use.
 */
typealias RouteSectionTag = IndexHolder
