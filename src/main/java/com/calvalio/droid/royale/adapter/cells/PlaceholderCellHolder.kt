/*
 * Holds a row view and binds nothing, so the row shows only its layout.
 */
package com.calvalio.droid.royale.adapter.cells

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class PlaceholderCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
