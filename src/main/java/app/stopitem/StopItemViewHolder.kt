/*
 * Binds a StopItem to a RecyclerView row that shows the stop's name, subtitle, wheelchair icon,
 * path graphics, separator and hint. Visibility changes go into a ConstraintSet cloned from the
 * current layout and are applied together at the end of bind, so each bind starts from the row's
 * present constraints. A long press on an enabled stop pushes the bound item to the Subject passed
 * in.
 */
package app.stopitem

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.schedule.StopItem
import com.calvalio.droid.shared.ui.StopPathBinder
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.SmartStringFormatter
import app.servicealert.StopItemSelectionListener
import app.ui.binding.StopCellHolderBinding
import io.reactivex.subjects.Subject

class StopItemViewHolder(private val binding: StopCellHolderBinding, itemClickObserver: Subject<StopItem>) : RecyclerView.ViewHolder(binding.root) {
  /**
   * The listener keeps the item set by bind. Until an item is set, a long press emits nothing but
   * still consumes the event.
   */
  private var longClickHandler: StopItemSelectionListener<StopItem> = object : StopItemSelectionListener<StopItem>() {
    override fun onLongClick(v: View): Boolean {
      this.item?.let { itemClickObserver.onNext(it) }
      return true
    }
  }
  private val pathView: StopPathBinder = StopPathBinder(binding.topPathImage, binding.stopImage, binding.outlineImage, binding.bottomPathImage)

  init {
    itemView.setOnLongClickListener(longClickHandler)
    // The stop time is hidden once here, and bind never shows it.
    binding.stopTime.visibility = View.GONE
  }

  fun bind(stop: StopItem) {
    val layout = itemView as ConstraintLayout
    val set = ConstraintSet()
    set.clone(layout)

    if (stop.enabled) {
      itemView.setOnLongClickListener(longClickHandler)
      longClickHandler.setItem(stop)
    } else {
      // Disabled stops lose the long-press listener. It is restored when a reused row is bound to
      // an enabled stop.
      itemView.setOnLongClickListener(null)
    }

    binding.stopName.setTextColor(stop.textColor.get(layout.context))
    binding.subtitle.setTextColor(stop.textColor.get(layout.context))
    layout.contentDescription = SmartStringFormatter.getContentDescription(stop.accessibilityLabel, layout.context)

    binding.stopName.text = stop.name
    binding.subtitle.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

    // A subtitle takes precedence over connected lines. If both are null, the subtitle view is
    // gone.
    when {
      stop.subtitle != null -> {
        set.setVisibility(binding.subtitle.id, View.VISIBLE)
        binding.subtitle.text = SmartStringFormatter.getPlainText(stop.subtitle, false, binding.subtitle.context)
      }
      stop.connectedLines != null -> {
        set.setVisibility(binding.subtitle.id, View.VISIBLE)
        binding.subtitle.typeface = FontUtility.getRegularTypeface(binding.subtitle.context)
        SmartStringFormatter.setSmartText("${stop.connectedLines} ", binding.subtitle)
      }
      else -> set.setVisibility(binding.subtitle.id, View.GONE)
    }

    if (stop.wheelchairBoarding == null) {
      set.setVisibility(binding.stopWheelchair.id, View.GONE)
    } else {
      set.setVisibility(binding.stopWheelchair.id, View.VISIBLE)
      binding.stopWheelchair.setImageResource(stop.wheelchairBoarding.imageRes)
    }

    if (stop.selected) {
      binding.stopName.typeface = FontUtility.getBoldTypeface(layout.context)
    } else {
      binding.stopName.typeface = FontUtility.getRegularTypeface(layout.context)
    }

    pathView.bind(stop.stopPath, ContextCompat.getColor(layout.context, R.color.background_level_2), set)
    set.setVisibility(binding.separator.id, if (stop.shouldShowSeparator) View.VISIBLE else View.INVISIBLE)

    if (stop.hint != null) {
      SmartStringFormatter.setSmartText(stop.hint, binding.favoriteText)
      set.setVisibility(binding.favoriteText.id, View.VISIBLE)
    } else {
      set.setVisibility(binding.favoriteText.id, View.GONE)
    }
    // Nothing set on the ConstraintSet, including what pathView.bind added, takes effect until
    // this call.
    set.applyTo(layout)
  }
}
