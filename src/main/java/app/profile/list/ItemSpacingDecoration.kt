/*
 * Gives every RecyclerView child a left and right inset equal to one dimension resource and no top
 * or bottom inset. While offsets are computed, it also forces each child to the parent's full
 * width and to its own content height.
 */
package app.profile.list

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R

open class ItemSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Resolved to pixels once, when the decoration is built.
     */
    private val padding = context.resources.getDimensionPixelSize(
        R.dimen.five_o_padding
    )

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        val params = view.layoutParams as RecyclerView.LayoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.layoutParams = params
        outRect.apply {
            top = 0
            left = padding
            bottom = 0
            right = padding
        }
    }
}
