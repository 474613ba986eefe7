/*
 * Single-method callback interface that hands one Long value to an implementer.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

interface LongValueListener {
    fun onValue(value: Long)
}
