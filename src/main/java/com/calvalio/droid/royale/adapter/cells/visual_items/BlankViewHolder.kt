/*
 * Holder whose layout gets only the base x/y padding.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.view.View

class BlankViewHolder(itemView: View) : BaseVisualItemViewHolder(itemView)
