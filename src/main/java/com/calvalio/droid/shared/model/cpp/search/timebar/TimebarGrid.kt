/*
 * Holds the start position and step of a timebar grid, together with its array of optional grid
 * lines.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

class TimebarGrid(
    val start: Double, val step: Double, width: Double,
    val lines: Array<TimebarGridLine?>
)
