/*
 * Binds one service name chip. The name is wrapped with the selected appearance, the image
 * download result is passed on to the caller's callback, and only the current name is drawn at
 * full opacity.
 */
package com.calvalio.droid.alert.adapter.cells

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ServiceNameCellBinding
import com.calvalio.droid.shared.model.ServiceAppearance
import com.calvalio.droid.shared.model.cpp.ServiceName

class ServiceNameCellHolder(
    private val binding: ServiceNameCellBinding,
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(
        serviceName: ServiceName,
        isCurrentServiceName: Boolean,
        selectedServiceName: ServiceAppearance,
        onDownloadImageFinished: (Boolean) -> Unit,
    ) {
        binding.serviceNameView.updateServiceName(ServiceName(serviceName, selectedServiceName)) {
            onDownloadImageFinished(it)
        }
        // Names that are not current drop to 0.3 alpha so they look dimmed.
        binding.serviceNameView.alpha = if (isCurrentServiceName) 1f else 0.3f
    }
}
