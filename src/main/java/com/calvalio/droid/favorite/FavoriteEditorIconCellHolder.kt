/*
 * Renders one icon cell of the favorite editor grid and animates its selected state. bind chooses
 * the drawable, tints the icon by state, wires the click listener and builds a fresh tint animator
 * for the cell. animateSelection reveals the check mark and runs that animator, or posts a reset
 * that hides the check and restores the plain tint. Because the animator is created in bind,
 * animateSelection must only be called on a holder that has been bound.
 */
package com.calvalio.droid.favorite

import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.FavoriteEditorItem
import com.calvalio.droid.shared.model.cpp.Placemark.FavoriteType
import com.calvalio.droid.shared.ui.ShadowImageView
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ViewAnimations
import androidx.core.content.ContextCompat
import extensions.setClickListener

class FavoriteEditorIconCellHolder(
    itemView: View,
    val selectable: Boolean,
    val userPerformedAction: (FavoriteEditorItem) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Recreated on every bind to animate the icon from the text colour to white; using it before
     * the first bind throws UninitializedPropertyAccessException.
     */
    lateinit var iconColorAnimator: ValueAnimator

    fun bind(item: FavoriteEditorItem) {
        // Burger uses its own scaled drawable, and every other type uses its iconId.
        val drawable = if (item.favoriteType === FavoriteType.Burger) {
            ContextCompat.getDrawable(itemView.context, R.drawable.scaled_burger)
        } else {
            ContextCompat.getDrawable(
                itemView.context,
                item.favoriteType.iconId
            )
        }
        itemView.findViewById<ImageView>(R.id.image).setImageDrawable(drawable)
        itemView.findViewById<ImageView>(R.id.image).contentDescription = item.accessibilityLabel

        val check: ImageView? = itemView.findViewById(R.id.check)

        // The check view is optional in this layout, so its tint is applied only when it is
        // present.
        check?.setColorFilter(
            ColorUtils.resolveThemeColor(itemView.context, R.attr.colorPrimary),
            PorterDuff.Mode.SRC_ATOP
        )

        // Selectable cells show the check and a white icon. Available cells use the text colour.
        // Unavailable cells use a faded colour plus a lock with a 2dp horizontal shadow offset and
        // a 2dp radius.
        if (this.selectable) {
            itemView.findViewById<ImageView>(R.id.check).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.image)
                .setColorFilter(itemView.context.getColor(R.color.white))
        } else if (item.isAvailable) {
            itemView.findViewById<ImageView>(R.id.image)
                .setColorFilter(itemView.context.getColor(R.color.text))
        } else {
            itemView.findViewById<ImageView>(R.id.image)
                .setColorFilter(itemView.context.getColor(R.color.faded_icons))
            itemView.findViewById<ShadowImageView>(R.id.lock).visibility = View.VISIBLE
            val dx = DimensionUtils.dpToPixels(2f, itemView.context)
            val radius = DimensionUtils.dpToPixels(2f, itemView.context)
            val color = ContextCompat.getColor(itemView.context, R.color.black_trans_20)
            itemView.findViewById<ShadowImageView>(R.id.lock).updateShadow(dx, 0f, radius, color)
        }
        // The listener is cleared for cells without a favoriteId, so a recycled holder keeps no
        // stale click action.
        if (item.favoriteId != null) {
            itemView.setClickListener { userPerformedAction(item) }
        } else {
            itemView.setOnClickListener(null)
        }

        this.applyIconColorFilter()
    }

    private fun applyIconColorFilter() {
        val black = itemView.context.getColor(R.color.text)
        val white = ContextCompat.getColor(itemView.context, R.color.white)
        this.iconColorAnimator = ViewAnimations.createImageTintAnimator(
            itemView.findViewById<ImageView>(R.id.image),
            black,
            white
        )
    }

    fun animateSelection(enabled: Boolean) {
        if (enabled) {
            val check: View = itemView.findViewById<View>(R.id.check)
            check.visibility = View.VISIBLE
            // Reveals the check as a circle from its centre, with the radius growing from 0 to the
            // view's width.
            ViewAnimationUtils.createCircularReveal(
                check,
                check.width / 2, check.height / 2,
                0f, check.width.toFloat()
            ).start()
            this.iconColorAnimator.start()
        } else {
            // Posting the reset defers it until after the current frame's pending work on this
            // view.
            itemView.post { this.resetIconState(itemView, this) }
        }
    }

    /**
     * Hides the check, cancels any running tint animation and sets the icon back to the text
     * colour.
     */
    private fun resetIconState(
        view: View,
        viewHolder: FavoriteEditorIconCellHolder
    ) {
        view.findViewById<View>(R.id.check).visibility = View.INVISIBLE
        viewHolder.iconColorAnimator.cancel()
        view.findViewById<ImageView>(R.id.image)
            .setColorFilter(
                view.context.getColor(R.color.text),
                PorterDuff.Mode.SRC_ATOP
            )
    }
}
