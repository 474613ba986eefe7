/*
 * Binds one nearby route into a list cell. It builds a service-name badge from the route and
 * blanks the badge's short name when the route is hidden or the short name would only repeat the
 * long name. It then fills the badge, long name, text color and accessibility label.
 */
package com.calvalio.droid.profile.adapter.cell

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RouteInfoCellBinding
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.ServiceName
import java.util.Locale

class RouteViewHolder(private val binding: RouteInfoCellBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun create(parent: ViewGroup): RouteViewHolder {
            val binding = RouteInfoCellBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return RouteViewHolder(binding)
        }
    }

    fun bind(route: NearbyRoute) {
        val serviceName = ServiceName(route, true)
        if (!route.isHideInAllRoute) {
            if (route.longName.lowercase(Locale.getDefault()).contains(serviceName.displayShortName.lowercase(Locale.getDefault()))) {
                serviceName.displayShortName = ""
            }
        } else {
            serviceName.displayShortName = ""
        }
        binding.serviceNameView.updateServiceName(serviceName)
        binding.routeLongName.text = route.longName
        binding.routeLongName.setTextColor(route.getTextColor(itemView.context))
        binding.root.contentDescription = "${serviceName.displayShortName} ${route.longName}"
    }
}
