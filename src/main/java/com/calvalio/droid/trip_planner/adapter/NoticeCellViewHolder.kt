/*
 * Shows one notice banner in the trip plan list, with optional leading and trailing images, a
 * title and a message that hide when empty, and a container that can be tapped only when the
 * notice has a time. The factory inflates the binding. The init block reads the display size once,
 * and every bind uses that size to set the container width.
 */
package com.calvalio.droid.trip_planner.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.BannerCellBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.search.timebar.NoticeCell
import views.ViewClickUtils
import app.touch.ViewUtils.setRoundedOutline
import app.touch.ViewUtils.setSelectableForeground

class NoticeCellViewHolder private constructor(
    private val binding: BannerCellBinding,
    private val userPerformedAction: (Long) -> Unit,
) :
    RecyclerView.ViewHolder(binding.root) {
    private val metrics: DisplayMetrics = DisplayMetrics()

    init {
        // The holder's context must be an Activity, because its window manager supplies the
        // display size; any other context makes this cast throw.
        val displayMetrics = itemView.context as Activity
        displayMetrics.windowManager.defaultDisplay.getMetrics(metrics)
        binding.container.setRoundedOutline(
            binding.container.resources.getDimensionPixelSize(R.dimen.trip_notice_corner_radius)
        )
    }

    fun bind(noticeCell: NoticeCell, leftPadding: Int) {
        // Only the left padding changes, to the adapter's value. The container width is then set
        // to the display width minus the side padding on both edges: for example, 1080 px with 24
        // px padding gives 1032 px.
        binding.rootLayout.setPadding(
            leftPadding,
            binding.rootLayout.paddingTop,
            binding.rootLayout.paddingRight,
            binding.rootLayout.paddingBottom
        )

        (binding.container.layoutParams as FrameLayout.LayoutParams).width =
            metrics.widthPixels -
                itemView.resources.getDimensionPixelSize(R.dimen.timebar_background_padding_left_right) * 2
        val leftImage = noticeCell.leadingImage
        // Both branches set visibility because a recycled holder keeps whatever the previous
        // notice left.
        if (leftImage == null) {
            binding.leftImage.visibility = View.GONE
        } else {
            binding.leftImage.setImageModel(leftImage)
            binding.leftImage.visibility = View.VISIBLE
        }

        val rightImage = noticeCell.trailingImage
        if (rightImage == null) {
            binding.rightImage.visibility = View.GONE
        } else {
            binding.rightImage.setImageModel(rightImage)
            binding.rightImage.visibility = View.VISIBLE
        }

        val color: Colors = noticeCell.textColor
        val context: Context = itemView.context
        // The colour is resolved against the context once and used for both the title and the
        // subtitle.
        val navigationBarColor: Int = color.get(context)
        // A null or empty title or message collapses its view rather than leaving a blank line.
        binding.title.visibility =
            if (TextUtils.isEmpty(noticeCell.title)) View.GONE else View.VISIBLE
        binding.title.text = noticeCell.title
        binding.title.setTextColor(navigationBarColor)
        binding.subtitle.visibility =
            if (TextUtils.isEmpty(noticeCell.message)) View.GONE else View.VISIBLE
        binding.subtitle.text = noticeCell.message
        binding.subtitle.setTextColor(navigationBarColor)
        // With a time, the container gets a touch foreground and reports the time as a Long.
        // Without one, both the foreground and the listener are cleared, so a recycled holder does
        // not stay clickable from an earlier notice.
        if (noticeCell.time != null) {
            binding.container.setSelectableForeground()
            ViewClickUtils.setClickListener(binding.container) {
                noticeCell.time?.let { userPerformedAction(it.toLong()) }
            }
        } else {
            binding.container.foreground = null
            binding.container.setOnClickListener(null)
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup, userPerformedAction: (Long) -> Unit): NoticeCellViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = BannerCellBinding.inflate(inflater, parent, false)
            return NoticeCellViewHolder(binding, userPerformedAction)
        }
    }
}
