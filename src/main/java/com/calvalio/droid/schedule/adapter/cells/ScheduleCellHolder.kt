/*
 * Renders one departure row from a ScheduleViewItem and reports taps on the row or its cancel icon
 * by pushing that item into a subject shared with other rows. bindItem sets colours, fonts, icons,
 * texts, visibilities and opacities in a fixed order, because later steps read what earlier ones
 * left on the views. When built with a Boolean toggle subject, each emission runs animateTime,
 * which swaps the scheduled time and the stop information, which share one slot. That subscription
 * lives in disposable and is dropped and renewed with window detach and attach. relativeTimeMillis
 * reads a time back out of the displayed text for the hour group holder.
 */
package com.calvalio.droid.schedule.adapter.cells

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.Spannable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.NumberFormatUtility
import com.calvalio.droid.shared.util.SmartStringFormatter
import com.calvalio.droid.shared.util.ThemeHelper
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject
import views.ViewClickUtils
import app.spans.RelativeTimeSpan
import androidx.core.content.ContextCompat
import animation.AnimationInterpolator
import app.ui.binding.ScheduleCellHolderBinding

class ScheduleCellHolder : RecyclerView.ViewHolder {
    private val binding: ScheduleCellHolderBinding
    /**
     * Holds the live toggle subscription, or null when none is active; it stays null for holders
     * built with the two-argument constructor, which never subscribe.
     */
    private var disposable: Disposable? = null
    /**
     * Receives the bound item on every debounced tap of the row or of the cancel icon.
     */
    private val scheduleItemSubject: Subject<ScheduleViewItem>

    constructor(
        binding: ScheduleCellHolderBinding,
        scheduleItemSubject: Subject<ScheduleViewItem>
    ) : super(binding.root) {
        this.binding = binding
        this.scheduleItemSubject = scheduleItemSubject
    }

    constructor(
        binding: ScheduleCellHolderBinding,
        scheduleItemSubject: Subject<ScheduleViewItem>,
        toggle: Subject<Boolean>
    ) : super(binding.root) {
        this.binding = binding
        this.scheduleItemSubject = scheduleItemSubject
        // Every emission on toggle slides the scheduled time in or out. The subscription is
        // disposed while the row is detached from the window and renewed when it is attached.
        this.disposable = toggle.subscribe { animateTime(it) }
        // Attach only resubscribes when disposable is null, so the subscription made just above is
        // not doubled on the first attach.
        binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (disposable == null) {
                    disposable = toggle.subscribe { animateTime(it) }
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                disposable?.dispose()
                disposable = null
            }
        })
    }

    private fun emitItem(it: ScheduleViewItem) {
        scheduleItemSubject.onNext(it)
    }

    // Slides the scheduled time in or out while fading the stop information the other way.
    private fun animateTime(show: Boolean) {
        // Nothing happens when the scheduled time is already in the requested state, e.g. show is
        // true and the view is already VISIBLE.
        if (show == (binding.scheduleTimeScheduled.visibility == View.VISIBLE)) {
            return
        }
        val oldAlpha = binding.scheduleTime.alpha
        // Empty when bindItem cleared the text for a non-real-time item, so such rows never slide
        // the scheduled time in.
        val shouldShow =
            binding.scheduleTimeScheduled.text.toString().isNotEmpty()

        // The incoming view is made visible before animating so its fade or slide can be seen.
        if (show && shouldShow) {
            binding.scheduleTimeScheduled.visibility = View.VISIBLE
        } else if (!TextUtils.isEmpty(binding.stopInformation.text)) {
            binding.stopInformation.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(binding.stopInformation.text)) {
            // Fades to 0 while the scheduled time comes in, otherwise back to the alpha of
            // scheduleTime, which is 0.5 for cancelled rows.
            binding.stopInformation.animate().alpha((if (show && shouldShow) 0f else oldAlpha))
                .setDuration(200).withEndAction {
                    if (show && shouldShow) {
                        binding.stopInformation.visibility = View.INVISIBLE
                    }
                }.start()
        }

        binding.scheduleTimeScheduled.measure(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Slide distance equals the measured width; with a width of 120 px, showing starts at -120
        // and moves to 0, hiding moves from 0 to -120.
        val translationX = binding.scheduleTimeScheduled.measuredWidth
        binding.scheduleTimeScheduled.translationX =
            (if (show && shouldShow) -translationX else 0).toFloat()
        binding.scheduleTimeScheduled.animate()
            .translationX((if (show && shouldShow) 0 else -translationX).toFloat())
            .alpha(if (!show) 0f else oldAlpha).withEndAction {
                // Marking the view INVISIBLE after hiding makes the check at the top of
                // animateTime see it as hidden on the next toggle.
                if (!show && shouldShow) {
                    binding.scheduleTimeScheduled.visibility = View.INVISIBLE
                }
            }
            .setDuration(500).setInterpolator(AnimationInterpolator()).start()
    }

    /**
     * Every optional view is set in both branches because holders are recycled and a row must not
     * keep the previous item's state.
     */
    fun bindItem(item: ScheduleViewItem) {
        val context = binding.root.context
        // Restores the separator that hideSeparator may have removed on an earlier bind.
        binding.separator.visibility = View.VISIBLE

        binding.root.contentDescription = SmartStringFormatter.getContentDescription(
            item.accessibilityDescription,
            context
        )

        // Real-time items use the item's own colour, others the secondary text colour; the result
        // is shared by the time, the branch background and the stop information.
        val timeColor =
            if (item.isRealTime) item.color.get(context) else ContextCompat.getColor(
                context,
                R.color.secondary_text
            )
        binding.scheduleTime.setTextColor(timeColor)
        binding.scheduleBranch.setBackgroundColor(timeColor)
        binding.stopInformation.setTextColor(timeColor)

        // In dark mode the branch text always uses background_level_2, whatever the real-time
        // flag.
        binding.scheduleBranch.setTextColor(
            if (ThemeHelper.isDarkMode) ContextCompat.getColor(
                context,
                R.color.background_level_2
            ) else if (item.isRealTime) {
                item.textColor.get(context)
            } else {
                ContextCompat.getColor(context, R.color.white)
            }
        )

        // Departed items get the bold font and a visible indicator; both time views use the same
        // typeface.
        val typeface: Typeface? = if (item.isDeparted) {
            binding.indicator.visibility = View.VISIBLE
            FontUtility.getInterstateBold(context)
        } else {
            binding.indicator.visibility = View.GONE
            FontUtility.getInterstateRegular(context)
        }
        binding.scheduleTime.typeface = typeface
        binding.scheduleTimeScheduled.typeface = typeface

        binding.indicator.setColorFilter(
            item.color.get(context),
            PorterDuff.Mode.SRC_ATOP
        )

        ViewClickUtils.setDebouncedClickListener(binding.root) {
            emitItem(item)
        }
        // Stores the item on the row view so code holding only the view can read it back.
        binding.root.setTag(R.id.tag_schedule, item)

        val wheelchairAccessibilityType = item.wheelchairAccessibilityType
        if (wheelchairAccessibilityType != null) {
            binding.scheduleWheelchair.setImageResource(wheelchairAccessibilityType.imageRes)
            binding.scheduleWheelchair.visibility = View.VISIBLE
        } else {
            binding.scheduleWheelchair.visibility = View.GONE
        }

        if (item.occupancyStatus != null) {
            binding.occupancyBubble.setOccupancy(item.occupancyStatus!!)
            binding.occupancyBubble.visibility = View.VISIBLE
        } else {
            binding.occupancyBubble.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(item.stopPattern)) {
            SmartStringFormatter.setSmartText(item.stopPattern, binding.stopNames)
            binding.stopNames.visibility = View.VISIBLE
        } else {
            binding.stopNames.visibility = View.GONE
        }

        SmartStringFormatter.setSmartText(item.time, binding.scheduleTime)
        if (item.isRealTime) {
            SmartStringFormatter.setSmartText(
                item.scheduleTime,
                binding.scheduleTimeScheduled
            )
        } else {
            // Clearing the text makes the check below hide the view and makes animateTime treat
            // the row as having no scheduled time.
            binding.scheduleTimeScheduled.text = ""
        }

        // The branch label is hidden only when both the branch code and the trip short name are
        // empty.
        if (TextUtils.isEmpty(item.branchCode) && TextUtils.isEmpty(
                item.tripShortName
            )
        ) {
            binding.scheduleBranch.visibility = View.GONE
        } else {
            binding.scheduleBranch.visibility = View.VISIBLE
            binding.scheduleBranch.text = NumberFormatUtility.buildStyledPair(
                item.tripShortName, item.branchCode,
                FontUtility.getInterstateBold(binding.scheduleBranch.context),
                FontUtility.getInterstateRegular(binding.scheduleBranch.context)
            )
        }
        // A non-empty scheduled time keeps whatever visibility it already had, from an earlier
        // bind or from animateTime.
        if (binding.scheduleTimeScheduled.text.isEmpty()) {
            binding.scheduleTimeScheduled.visibility = View.INVISIBLE
        }
        val scheduledShown = binding.scheduleTimeScheduled.visibility == View.VISIBLE
        // The stop information shares the slot with the scheduled time, so it is only shown when
        // the scheduled time is not.
        if (!TextUtils.isEmpty(item.stopInformation)) {
            binding.stopInformation.visibility =
                if (scheduledShown) View.INVISIBLE else View.VISIBLE
            binding.stopInformation.text = item.stopInformation
        } else {
            binding.stopInformation.visibility = View.INVISIBLE
        }

        binding.cancelSchedule.setColorFilter(
            ContextCompat.getColor(context, R.color.faded_text),
            PorterDuff.Mode.SRC_ATOP
        )
        binding.cancelSchedule.contentDescription =
            context.getString(R.string.route_details_accessibility_cancel_selected_departure)

        // The cancel icon appears only for express items; otherwise its listener is removed so a
        // recycled row cannot emit a previous item.
        if (item.isExpress) {
            binding.cancelSchedule.visibility = View.VISIBLE
            ViewClickUtils.setDebouncedClickListener(binding.cancelSchedule) {
                emitItem(
                    item
                )
            }
        } else {
            binding.cancelSchedule.visibility = View.GONE
            binding.cancelSchedule.setOnClickListener(null)
        }

        binding.root.isClickable = true
        // Cancelled items are drawn at half opacity; animateTime later reads this value from
        // scheduleTime as the alpha to return to.
        val alpha = if (item.isCancelled) .5f else 1f

        binding.scheduleTime.alpha = alpha
        // Zero when the scheduled time is shown, matching the faded state animateTime leaves the
        // stop information in.
        binding.stopInformation.alpha = if (scheduledShown) 0f else alpha
        if (scheduledShown) {
            binding.scheduleTimeScheduled.alpha = alpha
        }
        binding.stopNames.alpha = alpha
        binding.scheduleBranch.alpha = alpha
        binding.scheduleWheelchair.alpha = alpha
        binding.scheduleWheelchair.contentDescription = item.accessibilityDescription
    }

    /**
     * Runs only when the holder is garbage collected. Disposes any toggle subscription still
     * active then.
     */
    protected fun finalize() {
        disposable?.dispose()
    }

    /**
     * Returns timeMillis of the first RelativeTimeSpan in the displayed time, or 0 when the text
     * is not Spannable or holds no such span.
     */
    fun relativeTimeMillis(): Long {
        val text = binding.scheduleTime.text
        if (text is Spannable) {
            return text.getSpans(0, text.length, RelativeTimeSpan::class.java)
                .firstOrNull()?.timeMillis ?: 0L
        }
        return 0L
    }

    /**
     * Undone by the next bindItem, which makes the separator visible again.
     */
    fun hideSeparator() {
        binding.separator.visibility = View.GONE
    }
}
