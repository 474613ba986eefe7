/*
 * Binds a continuation row in an alert list. The holder fixes its spacing once, at construction.
 * Each bind then shows or hides the service name and sets the hint. It also sends one text color
 * through applyColors to the name, the hint and the route direction view. Because of this,
 * applyColors expects the binding to already hold the views it recolors.
 */
package com.calvalio.droid.alert.adapter.cells

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AlertContinuationBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.ServiceAppearance
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ContinuationInfo
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.ui.RouteDirectionView

class ContinuationInfoCellHolder(
    val binding: AlertContinuationBinding,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Margins and bottom padding are set once here, not in bind, because they never change from
     * item to item. The cast needs the root to already carry RecyclerView.LayoutParams, which
     * means it was inflated against the list; otherwise the cast throws.
     */
    init {
        (binding.root.layoutParams as RecyclerView.LayoutParams).apply {
            topMargin = binding.root.resources.getDimensionPixelSize(R.dimen.alert_continuation_info_top_margin)
            marginStart = binding.root.resources.getDimensionPixelSize(R.dimen.alert_continuation_info_start_margin)
        }

        binding.root.setPadding(
            binding.root.paddingLeft,
            binding.root.paddingTop,
            binding.root.paddingRight,
            binding.root.resources.getDimensionPixelSize(R.dimen.alert_continuation_info_bottom_padding),
        )
    }

    fun bind(
        continuationInfo: ContinuationInfo,
        colors: Colors?,
        serviceAppearance: ServiceAppearance?,
    ) {
        continuationInfo.serviceName?.let { serviceName ->
            binding.serviceNameView.updateServiceName(serviceAppearance?.let { ServiceName(serviceName, it) } ?: serviceName)
            binding.serviceNameView.visibility = View.VISIBLE
        } ?: run {
            binding.serviceNameView.visibility = View.GONE
        }
        binding.hintText.text = continuationInfo.hint
        // A non-null colors argument wins over the item's own colors. When colors is null, both
        // texts and the route line take continuationInfo.textColors, resolved against the view's
        // context.
        applyColors(colors?.get(binding.root.context) ?: continuationInfo.textColors.get(binding.root.context), continuationInfo)
    }

    fun applyColors(
        color: Int,
        continuationInfo: ContinuationInfo,
    ) {
        binding.serviceNameView.findViewById<TextView>(R.id.serviceNameText).setTextColor(color)
        binding.hintText.setTextColor(color)
        binding.routeDirectionView.bindDirection(
            continuationInfo.headsign,
            continuationInfo.branch,
            "",
            continuationInfo.colors.get(binding.root.context),
            color,
            null,
            RouteDirectionView.SizeType.Big,
        )
    }

    fun setServiceName(
        serviceName: ServiceName,
        serviceNameColor: ServiceAppearance,
    ) {
        val name = ServiceName(serviceName, serviceNameColor)
        binding.serviceNameView.updateServiceName(name)
    }
}
