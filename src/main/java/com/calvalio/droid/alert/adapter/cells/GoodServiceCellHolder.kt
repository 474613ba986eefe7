/*
 * Shows a good-service alert row by setting its title and, when the cell has an image, showing
 * that image; otherwise the image view is collapsed.
 */
package com.calvalio.droid.alert.adapter.cells

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GoodServiceAlertCellBinding
import com.calvalio.droid.shared.model.cpp.ServiceAlertsCellGoodService

class GoodServiceCellHolder(
    private val binding: GoodServiceAlertCellBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(serviceAlertsGoodService: ServiceAlertsCellGoodService) {
        binding.run {
            titleView.text = serviceAlertsGoodService.title
            // Visibility is set in both branches because a recycled holder may still show the
            // previous item's image.
            serviceAlertsGoodService.image?.let {
                imageView.visibility = View.VISIBLE
                imageView.setImageModel(it)
            } ?: run {
                imageView.visibility = View.GONE
            }
        }
    }
}
