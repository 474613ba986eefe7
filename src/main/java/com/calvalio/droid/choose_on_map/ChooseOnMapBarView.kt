/*
 * A floating card that shows the label for a location chosen on the map, and takes its text, icon
 * and colors from a ChooseOnMapBar model through bindModel. setAddress picks the best available
 * label from a placemark and copies it into the view's content description, so accessibility
 * services read the same text. The card drawable set in init is the background that bindModel
 * later tints.
 */
package com.calvalio.droid.choose_on_map

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.choose_on_map.ChooseOnMapBar
import app.ui.binding.ChooseOnMapBarBinding
import java.util.Locale

class ChooseOnMapBarView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private val binding =
        ChooseOnMapBarBinding.inflate(LayoutInflater.from(context), this)

    init {
        setBackgroundResource(R.drawable.floating_card_background)
    }

    fun setAddress(address: Placemark) {
        // The label falls back from address to name to coordinates, with null and empty treated
        // alike. For example, an empty address and the name "Cafe" give "Cafe", while latitude
        // 52.5 and longitude 13.4 with no address or name give "52.500000, 13.400000" (the decimal
        // mark follows the default locale).
        var addressString = address.address
        if (addressString == null || addressString.isEmpty()) {
            addressString = address.name
        }
        if (addressString == null || addressString.isEmpty()) {
            addressString = String.format(
                Locale.getDefault(),
                "%.6f, %.6f",
                address.latitude,
                address.longitude
            )
        }
        // Forces the title fully opaque whenever an address is shown.
        binding.title.alpha = 1f
        binding.title.setText(addressString)
        contentDescription = binding.title.text
    }

    fun bindModel(chooseOnMapBar: ChooseOnMapBar) {
        binding.title.setText(chooseOnMapBar.title)
        binding.subtitle.setText(chooseOnMapBar.subtitle)
        binding.rightImage.setImageModel(chooseOnMapBar.rightImage)
        val foregroundColor = chooseOnMapBar.foregroundColors.get(context)
        binding.title.setTextColor(foregroundColor)
        binding.subtitle.setTextColor(foregroundColor)
        binding.rightImage.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP)
        // This tints the drawable set in init, and invalidateSelf asks for a redraw with the new
        // tint.
        background.setTint(chooseOnMapBar.backgroundColor.get(context))
        background.invalidateSelf()
    }
}
