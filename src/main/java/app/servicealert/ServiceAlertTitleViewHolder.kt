/*
 * Shows a service alert section title in a RecyclerView row, setting the row height, text color
 * and formatted text on each bind.
 */
package app.servicealert

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.util.SmartStringFormatter
import app.ui.binding.TitleCellBinding

class ServiceAlertTitleViewHolder(private val binding: TitleCellBinding) : RecyclerView.ViewHolder(binding.root) {

  fun bind(title: String, wrapHeight: Boolean, textColor: Colors) {
    if (wrapHeight) {
      binding.root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    } else {
      // The fixed height comes from a dimension resource in pixels and is truncated by toInt().
      // Setting wrapHeight instead lets the row fit its text.
      val layoutHeight = itemView.resources.getDimension(R.dimen.service_alert_title_cell_default_height)
      binding.root.layoutParams.height = layoutHeight.toInt()
    }
    val context = itemView.context
    binding.sectionTitle.setTextColor(textColor.get(context))
    SmartStringFormatter.setSmartText(title, binding.sectionTitle)
  }

  fun setTitleColor(textColor: Int){
    binding.sectionTitle.setTextColor(textColor)
  }
}
