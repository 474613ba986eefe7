/*
 * Shows a "helped riders" statistics header in a RecyclerView. bind() switches between a loading
 * state and a content state. contentVisible, helpedCount and sinceText persist across binds, so a
 * later bind with a null section keeps showing the last count and date. When the device is online
 * the count is shown, and when it is offline a placeholder is shown. A zero count reveals a
 * question-mark button that logs an analytics event and opens a crowdsourcing page in a custom
 * tab.
 */
package com.calvalio.droid.profile

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.StatisticsProfileBinding
import views.ViewClickUtils
import androidx.core.content.ContextCompat
import com.calvalio.CAL.R
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.UserProfileSectionHelpedRiders
import com.calvalio.droid.shared.service.RidingModeService
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.TransitConnectivityManager
import app.touch.ViewUtils
import app.touch.ViewUtils.showLoading

class StatisticsViewHolder(private val binding: StatisticsProfileBinding) :
    RecyclerView.ViewHolder(binding.rootLayout) {
    /**
     * Once true, bind stays on the content path even for a null or expanded section, and the
     * one-time layout setup is skipped.
     */
    private var contentVisible = false
    private var helpedCount = 0
    private var sinceText: String? = " "
    private var listener: StatsClickListener? = null

    init {
        // Inflating with a parent gives the root layout params from RecyclerView, so the cast
        // holds. The height is wrap-content unless TransitLib.isRoyaleAvailable() returns true, in
        // which case a fixed dimension is used.
        val layoutParams = binding.root.layoutParams as RecyclerView.LayoutParams
        var height = RecyclerView.LayoutParams.WRAP_CONTENT
        if (TransitLib.isRoyaleAvailable()) {
            height = itemView.resources.getDimensionPixelSize(R.dimen.profile_stats_header_royale)
        }

        layoutParams.height = height
        binding.root.layoutParams = layoutParams
    }

    /**
     * Logs the screen event first, then opens a URL built from the count and the activity's
     * current placemark.
     */
    private fun launchLearnMore(activity: TransitActivity, count: Int) {
        AnalyticUtility.getInstance(activity)
            .trackSimpleScreen(
                R.string.stats_profile,
                R.string.stats_go_learn_more_about_crowdsourcing
            )
        ScreenNavigator.openCustomTab(
            activity,
            RidingModeService.buildCrowdsourcingUrl(null, count, activity.currentPlacemark)
        )
    }

    private fun hideLoading() {
        binding.loadingSpinner.visibility = View.GONE
    }

    fun bind(section: UserProfileSectionHelpedRiders?, activity: TransitActivity) {
        // A section counts as showable only when it is non-null and not expanded.
        val shouldShow = section != null && !section.expanded
        val online = TransitConnectivityManager.isConnected(itemView.context)
        // Example: a first bind with a null section shows the spinner; a bind with count 5 shows
        // the content; a later null bind keeps showing 5.
        if (shouldShow || contentVisible) {
            if (!contentVisible) {
                hideLoading()
                // On the first content bind this replaces the height set in init with match-parent
                // width and wrap-content height.
                itemView.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                binding.sectionTitle.text = section?.label
                binding.sectionTitle.visibility = View.VISIBLE
                binding.crowdBubble.visibility = View.VISIBLE
                binding.statsDate.visibility = View.VISIBLE
                contentVisible = true
            }

            if (section != null) {
                helpedCount = section.count
                // The date is formatted with the device's long date format inside the since_date
                // string.
                val dateFormat = DateFormat.getLongDateFormat(itemView.context)
                sinceText = binding.statsDate.context
                    .getString(R.string.since_date, dateFormat.format(section.date))
            }

            // Connectivity is checked once per bind, not observed.
            if (online) {
                if (section != null && section.count > helpedCount) {
                    helpedCount = section.count
                }

                binding.crowdBubble.setScore(helpedCount)
                // A zero count shows the zero-users subtitle instead of the since date.
                if (helpedCount == 0) {
                    binding.statsDate.setText(R.string.zero_users_helped_subtitle)
                } else {
                    binding.statsDate.text = sinceText
                }
            } else {
                binding.crowdBubble.showPlaceholder()
                binding.statsDate.setText(R.string.helped_users_offline_subtitle)
            }

            val avatar = section?.avatar
            // A null avatar leaves the avatar view's visibility as it was.
            if (avatar != null) {
                binding.avatar.bind(avatar)
                binding.avatar.visibility = View.VISIBLE
            }

            // The click is forwarded only if a listener was set through setListener.
            ViewClickUtils.setOnDebouncedClickListener(binding.avatar) {
                listener?.onClick()
            }

            // The question mark is shown only at zero and is not hidden here when the count later
            // rises. Its icon is tinted white and its background is tinted faded_text with
            // SRC_ATOP.
            if (helpedCount == 0) {
                binding.profileQuestionMark.visibility = View.VISIBLE
                ViewClickUtils.setOnDebouncedClickListener(binding.profileQuestionMark) {
                    launchLearnMore(activity, helpedCount)
                }
                binding.profileQuestionMark.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.white
                    )
                )
                binding.profileQuestionMark.background.setColorFilter(
                    PorterDuffColorFilter(
                        ContextCompat.getColor(activity, R.color.faded_text),
                        PorterDuff.Mode.SRC_ATOP
                    )
                )
            }
        } else {
            // INVISIBLE keeps the views' space while the spinner shows, and clearing
            // contentVisible makes the next content bind redo the setup.
            binding.sectionTitle.visibility = View.INVISIBLE
            binding.crowdBubble.visibility = View.INVISIBLE
            binding.statsDate.visibility = View.INVISIBLE
            binding.loadingSpinner.showLoading(null)
            contentVisible = false
        }
    }

    fun setListener(listener: StatsClickListener?) {
        this.listener = listener
    }

    interface StatsClickListener {
        fun onClick()
    }

    companion object Factory {
        fun create(parent: ViewGroup): StatisticsViewHolder {
            val binding =
                StatisticsProfileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return StatisticsViewHolder(binding)
        }
    }
}
