/*
 * Binds one continuation row of the route details list: it copies the item's service name, hint,
 * subtitle and direction into the row and draws the stop path beside them. Each visibility change
 * and the path layout go into one ConstraintSet cloned from the row's current layout, which is
 * applied once at the end of bind.
 */
package com.calvalio.droid.routedetails.adapter

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.ContinuationInfoItem
import com.calvalio.droid.shared.ui.RouteDirectionView
import com.calvalio.droid.shared.ui.StopPathBinder
import com.calvalio.droid.shared.util.SmartStringFormatter
import androidx.core.content.ContextCompat
import app.ui.binding.ContinuationInfoHolderBinding

class ContinuationViewHolder(
    private val binding: ContinuationInfoHolderBinding,
    private val position: Int
) : RecyclerView.ViewHolder(binding.root) {

    private val pathRenderer = StopPathBinder(
        binding.topPathImage,
        binding.stopImage,
        binding.outlineImage,
        binding.bottomPathImage
    )

    fun bind(continuationInfoItem: ContinuationInfoItem) {
        // Cloning from the live layout keeps the row's existing constraints; visibilities set on
        // this set have no effect until applyTo runs.
        val constraintSet = ConstraintSet()
        constraintSet.clone(itemView as ConstraintLayout)

        val continuationInfo = continuationInfoItem.continuationInfo

        continuationInfo.serviceName?.let {
            binding.serviceNameView.setServiceName(it)
            constraintSet.setVisibility(binding.serviceNameView.id, View.VISIBLE)
        } ?: constraintSet.setVisibility(binding.serviceNameView.id, View.GONE)

        binding.hintText.text = continuationInfo.hint

        // A null subtitle hides the departure time; otherwise the text is formatted by
        // SmartStringFormatter into that view.
        continuationInfo.subtitle?.let {
            constraintSet.setVisibility(binding.departureTime.id, View.VISIBLE)
            SmartStringFormatter.setSmartText(it, binding.departureTime)
        } ?: constraintSet.setVisibility(binding.departureTime.id, View.GONE)

        val textColor = ContextCompat.getColor(itemView.context, R.color.text)
        binding.routeDirectionView.bindDirection(
            continuationInfo.headsign,
            continuationInfo.branch,
            "",
            textColor, textColor, null, RouteDirectionView.SizeType.Small
        )

        // The path binder writes into the same set, so this call must come before applyTo below.
        // The position it uses is the one given at construction.
        pathRenderer.bind(continuationInfoItem.stopPath, getPathPosition(), constraintSet)
        constraintSet.applyTo(itemView as ConstraintLayout)
    }

    fun getPathPosition(): Int {
        return position
    }
}
