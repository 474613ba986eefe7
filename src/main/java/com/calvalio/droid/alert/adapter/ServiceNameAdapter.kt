/*
 * Shows a row of service-name cells backed by a fixed array, where null entries become spacer
 * cells and one position is highlighted as selected. Tapping a name passes its position to
 * selectRouteSection, while selectPosition moves the highlight and the stored appearance and
 * rebinds every cell. When the name cell just before the last slot reports its image loaded,
 * onDownloadImageFinished fires once per adapter.
 */
package com.calvalio.droid.alert.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ServiceNameCellBinding
import com.calvalio.CAL.R
import com.calvalio.droid.alert.adapter.cells.ServiceNameCellHolder
import com.calvalio.droid.shared.model.ServiceAppearance
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.ui.ColorViewHolder
import androidx.core.content.ContextCompat
import extensions.onClick

/**
 * serviceNames must be non-empty with a non-null first entry, since the initial selection reads
 * entry 0 with a non-null assertion and construction throws otherwise.
 */
class ServiceNameAdapter(
    val selectRouteSection: (Int) -> Unit,
    val onDownloadImageFinished: () -> Unit,
    private val context: Context,
    private val serviceNames: Array<ServiceName?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedPosition: Int = 0
    private var footerState = 0
    /**
     * Set once the load-more callback has fired and never cleared, so that callback runs at most
     * once per adapter.
     */
    private var loadMoreRequested = false
    private var selectedRouteInfo: ServiceAppearance = ServiceAppearance(serviceNames[selectedPosition]!!, context)

    init {
        // The initially selected entry has to be present
        serviceNames[selectedPosition]!!
    }

    fun selectPosition(position: Int, routeInfo: ServiceAppearance?) {
        // The last slot can never be selected: with 5 entries, positions 4 and above return at
        // once.
        if (position > (itemCount - 2)) return
        // The appearance is replaced even when the target entry is null, but only a non-null entry
        // moves the selection and triggers a full rebind.
        if (routeInfo != null)
            selectedRouteInfo = routeInfo
        if (serviceNames[position] != null) {
            selectedPosition = position
            notifyDataSetChanged()
        }

    }

    fun setFooterState(state: Int) {
        val changed = footerState != state
        footerState = state
        if (changed)
            notifyItemChanged(itemCount - 1)
    }

    override fun getItemCount(): Int = serviceNames.size

    // Missing entries are shown as the colored spacer cell
    override fun getItemViewType(position: Int): Int = if (serviceNames[position] == null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            ServiceNameCellHolder(
                ServiceNameCellBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
        } else ColorViewHolder(
            FrameLayout(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // The warning color is only the initial background; binding then passes
                // transparent and the footer state to setWidthAndColor.
                setBackgroundColor(ContextCompat.getColor(parent.context, R.color.warning))
            }
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val serviceName = serviceNames[position]

        when (holder) {
            is ServiceNameCellHolder -> {
                serviceName?.let {
                    holder.bind(it,
                        isCurrentServiceName = position == selectedPosition,
                        selectedServiceName = selectedRouteInfo,
                        onDownloadImageFinished = {
                            // Reported only once, for the last name cell before the spacer
                            if (position == itemCount - 2 && !loadMoreRequested) {
                                onDownloadImageFinished()
                                loadMoreRequested = true
                            }
                        })

                    // The listener is replaced on every bind and reports the position this holder
                    // was bound at.
                    holder.itemView.onClick {
                        selectRouteSection(position)
                    }
                }
            }
            is ColorViewHolder -> holder.setWidthAndColor(
                ContextCompat.getColor(holder.itemView.context, R.color.transparent),
                footerState
            )
        }
    }


}
