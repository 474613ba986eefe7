/*
 * Shows a strip of rider avatars in a RecyclerView and pads it with empty avatars so the row fills
 * its width. onCreateViewHolder builds a FrameLayout cell. The view holder casts that cell and
 * adds a centred AvatarView to it, and onBindViewHolder hands each Avatar to that view.
 * fillWithPlaceholders adds the placeholders before submitting the list.
 */
package royale.adapters

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.Avatar
import com.calvalio.droid.shared.ui.AvatarView
import kotlin.math.ceil

/**
 * Items match by avatarId, and contents compare with equals, so a changed field on the same avatar
 * counts as a content change.
 */
private class AvatarDiffUtil : DiffUtil.ItemCallback<Avatar>() {
	override fun areItemsTheSame(
		old: Avatar,
		new: Avatar
	) = old.avatarId == new.avatarId

	override fun areContentsTheSame(
		old: Avatar,
		new: Avatar
	) = old == new
}

class AvatarAdapter : ListAdapter<Avatar, AvatarAdapter.AvatarViewHolder>(AvatarDiffUtil()) {
	class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val avatarView: AvatarView

		init {
			val context = itemView.context
			val avatarSize = itemView.resources.getDimensionPixelSize(R.dimen.avatar_view_avatar_size_vehicle_sheet)
			avatarView = AvatarView(context, avatarSize)

			avatarView.clipToPadding = false
			avatarView.elevation = avatarView.resources.getDimension(R.dimen.elevation_option_over_body)
			avatarView.layoutParams =
				FrameLayout
					.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT
					).apply {
						gravity = Gravity.CENTER
					}

			// The cast relies on onCreateViewHolder passing a FrameLayout; any other root view
			// throws ClassCastException here.
			val container = itemView as FrameLayout
			container.addView(avatarView)
		}
	}

	override fun onBindViewHolder(
		holder: AvatarViewHolder,
		position: Int
	) {
		val avatar = getItem(position)
		holder.avatarView.bind(avatar)
	}

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): AvatarViewHolder {
		val container =
			FrameLayout(parent.context).apply {
				clipChildren = false
				clipToPadding = false
				minimumWidth = parent.resources.getDimensionPixelSize(R.dimen.vehicle_sheet_item_size)
				layoutParams =
					RecyclerView.LayoutParams(
						RecyclerView.LayoutParams.WRAP_CONTENT,
						RecyclerView.LayoutParams.FILL_PARENT
					)
			}
		return AvatarViewHolder(container)
	}

	fun fillWithPlaceholders(
		riderList: MutableList<Avatar>,
		context: Context?,
		totalWidth: Int
	) {
		// add extra items for filling space
		val avatarWidth = context?.resources?.getDimensionPixelSize(R.dimen.avatar_view_avatar_size_vehicle_sheet) ?: 0
		// Counts how many avatar widths cover totalWidth, minus the real riders. For example, 1000
		// px over 120 px avatars gives ceil(8.33) = 9, and with 3 riders 6 spots remain. A missing
		// context or a zero size gives 0, so there is no division by zero.
		val remainingSpotsToFill =
			if (avatarWidth != 0) (ceil(totalWidth.toDouble() / avatarWidth) - riderList.size).toInt() else 0
		// One placeholder more than the gap is added, so the 6 spots above become 7; a full or
		// overfull list gets none.
		var numberToAdd = if (remainingSpotsToFill > 0) remainingSpotsToFill + 1 else 0

		context?.let {
			for (i in 1..numberToAdd) {
				riderList.add(
					Avatar.createEmpty(it)
				)
			}
		}

		this.submitList(riderList)
	}
}
