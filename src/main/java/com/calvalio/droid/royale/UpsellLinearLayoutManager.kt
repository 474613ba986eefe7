/*
 * Lays out items like a default LinearLayoutManager but always reserves 100 dp of extra layout
 * space, converted to pixels.
 */
package com.calvalio.droid.royale

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.shared.util.DimensionUtils

class UpsellLinearLayoutManager(private val context: Context) : LinearLayoutManager(context) {

	override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
		// Only the start-side slot is set; index 1 keeps the value passed in.
		extraLayoutSpace[0] = DimensionUtils.dpToPixels(100.0f, context).toInt()
	}
}
