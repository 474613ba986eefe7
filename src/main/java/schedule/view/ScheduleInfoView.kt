/*
 * Shows one schedule page as a scrolling list with a header of route direction, wheelchair banner
 * and destination picker, and forwards the user's taps and actions to a
 * ScheduleInfoScreenInterface. bind must run first: it stores the schedule, page and listener,
 * creates the adapter once and wires the adapter's event streams; update and setExpanded rely on
 * that adapter existing. The four disposables hold those stream subscriptions, which are dropped
 * on detach and re-created on attach. A scroll listener fades the header shadow in, and a
 * debounced scroll stream reports when the end-of-page row comes into view.
 */
package schedule.view

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.touch.ViewUtils
import app.ui.binding.ScreenScheduleInfoBinding
import adapter.ScheduleAdapter
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.WheelchairAccessibilityType
import com.calvalio.droid.shared.model.cpp.schedule.Schedule
import com.calvalio.droid.shared.model.cpp.schedule.SchedulePage
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ScheduleInfoView(context: Context) : FrameLayout(context) {
    private val binding = ScreenScheduleInfoBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Public so callers can read the current page, and read by the delayed scroll check when it
     * fires.
     */
    var schedulePage: SchedulePage? = null
    private var schedule: Schedule? = null
    /**
     * Created on the first bind only, so calling update or setExpanded before bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ScheduleAdapter
    private var listener: ScheduleInfoScreenInterface? = null

    /**
     * Each subscription is kept so subscribeToAdapter can skip streams that are still live and
     * onDetachedFromWindow can cancel them.
     */
    private var itemDisposable: Disposable? = null
    private var actionDisposable: Disposable? = null
    private var visibilityDisposable: Disposable? = null
    private var timerDisposable: Disposable? = null

    init {
        val buffer = context.resources.getDimensionPixelSize(R.dimen.shadow_display_buffer)
        val scrollListener = ScrollAlphaListener(buffer)
        binding.scheduleRecycler.addOnScrollListener(scrollListener)
    }

    /**
     * Fades the shadow in over the first shadowDisplayBuffer pixels of scrolling. With a buffer of
     * 20, an offset of 10 gives alpha 0.5, and any offset above 20 gives 1.
     */
    private inner class ScrollAlphaListener(private val shadowDisplayBuffer: Int) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val offset = recyclerView.computeVerticalScrollOffset()
            val alpha = if (offset > shadowDisplayBuffer) 1f else offset.toFloat() / shadowDisplayBuffer
            binding.shadowView.setAlpha(alpha)
        }
    }

    // The page description is announced, or a blank string when nothing is bound.
    private val accessibilityString: String
        get() {
            val schedule = this.schedule
            val schedulePage = this.schedulePage
            if (schedule != null && schedulePage != null) {
                return describePage(schedule, schedulePage)
            }
            return " "
        }

    /**
     * Joins the short service name, the branch and stop name when non-empty, and the headsign with
     * commas and a trailing comma. For example, service "12", no branch, headsign "North", stop
     * "Main" gives "12,North,Main,".
     */
    private fun describePage(schedule: Schedule, page: SchedulePage): String {
        val output = StringBuilder()

        var title = schedule.serviceName.displayShortName
        if (page.branch.isNotEmpty()) {
            title = "$title,${page.branch}"
        }

        title = "$title,${page.headsign}"

        if (page.stopName.isNotEmpty()) {
            title = "$title,${page.stopName}"
        }
        title = "$title,"

        output.append(title)

        return output.toString()
    }

    /**
     * The range check guards against NO_POSITION (-1) and positions past the adapter's end before
     * asking for a view type.
     */
    private fun scrollToEndIfVisible(page: SchedulePage) {
        val layoutManager = binding.scheduleRecycler.layoutManager as LinearLayoutManager
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (lastVisible >= 0 && lastVisible < adapter.itemCount) {
            // View type 2 is the end-of-page row
            if (adapter.getItemViewType(lastVisible) == 2) {
                listener?.onUserAction(page.scrollToEndOfPageAction)
            }
        }
    }

    /**
     * Cancels every stream so no listener call arrives while the view is off screen. The disposed
     * handles are kept, so subscribeToAdapter sees them as disposed and subscribes again.
     */
    override fun onDetachedFromWindow() {
        itemDisposable?.dispose()
        timerDisposable?.dispose()
        actionDisposable?.dispose()
        visibilityDisposable?.dispose()

        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Before the first bind there is no adapter to subscribe to; bind subscribes itself in
        // that case.
        if (this::adapter.isInitialized) {
            subscribeToAdapter()
        }
    }

    fun getScheduleRecycler(): RecyclerView {
        return binding.scheduleRecycler
    }

    private fun hideWheelchairView() {
        binding.warningBanner.visibility = GONE
    }

    /**
     * Shows every banner part and sets text and icon. Text and icon are tinted with the schedule's
     * text color only when a schedule is bound; otherwise they keep their current colors.
     */
    private fun showWheelchairState(text: String, icon: Int) {
        with(binding) {
            warningBannerImage.visibility = VISIBLE
            warningBannerTitle.visibility = VISIBLE
            warningBanner.visibility = VISIBLE
            warningBannerTitle.text = text
            warningBannerImage.setImageResource(icon)
            schedule?.run {
                val textColor = getTextColor(context)
                warningBannerImage.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
                warningBannerTitle.setTextColor(textColor)
            }
        }
    }

    private fun updateSetDestination(page: SchedulePage) {
        if (page.showsSetDestination) {
            binding.chooseDestinationLayout.visibility = VISIBLE
            setDestinationText(page.destinationStopName)
            // The click handler calls the listener captured now. With no listener, any earlier
            // click handler stays in place.
            listener?.also { scheduleInterface ->
                binding.chooseDestinationLayout.setOnClickListener { scheduleInterface.onSetDestinationClicked() }
            }
        } else {
            binding.chooseDestinationLayout.visibility = GONE
        }
    }

    private fun updateWheelchairAccessibility(
        state: WheelchairAccessibilityType?,
        @StringRes notAvailable: Int,
        @StringRes unknown: Int,
    ) {
        // Only NotWheelchairAccessible and Unknown show the banner; null and every other type hide
        // it.
        if (state == null) {
            hideWheelchairView()
            return
        }
        when (state) {
            WheelchairAccessibilityType.NotWheelchairAccessible ->
                showWheelchairState(
                    context.getString(notAvailable),
                    R.drawable.wheelchair_disabled
                )

            WheelchairAccessibilityType.Unknown ->
                showWheelchairState(
                    context.getString(unknown),
                    R.drawable.wheelchair_unknown
                )
            else -> hideWheelchairView()
        }
    }

    /**
     * Each stream is subscribed only when it has no live subscription, so repeated bind and attach
     * calls don't add duplicate listeners. Events go to whatever listener is current when they
     * arrive.
     */
    private fun subscribeToAdapter() {
        if (itemDisposable == null || itemDisposable?.isDisposed == true) {
            itemDisposable = adapter.itemClicks()?.subscribe { listener?.onItemClicked(it) }
        }
        if (actionDisposable == null || actionDisposable?.isDisposed == true) {
            actionDisposable = adapter.userActions()?.subscribe { listener?.onUserAction(it) }
        }
        if (visibilityDisposable == null || visibilityDisposable?.isDisposed == true) {
            visibilityDisposable = adapter.flagChanges()?.subscribe { listener?.onScheduleUpdated() }
        }

        if (timerDisposable == null || timerDisposable?.isDisposed == true) {
            // Waits until scroll requests stop for 500 ms, then lets at most one through per 200
            // ms. It hops to the main thread because the check reads the layout manager.
            timerDisposable = adapter.delayedScrolls()
                .debounce(500, TimeUnit.MILLISECONDS)
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    schedulePage?.let { scrollToEndIfVisible(it) }
                }
        }

    }

    /**
     * A null or empty text shows the placeholder string and hides the clear button; any other text
     * shows it with the clear button.
     */
    private fun setDestinationText(text: String?) {
        if (TextUtils.isEmpty(text)) {
            binding.chooseDestinationStop.setText(R.string.set_destination_stop)
            binding.clearDestinationStop.visibility = GONE
        } else {
            binding.chooseDestinationStop.text = text
            binding.clearDestinationStop.visibility = VISIBLE
        }
    }

    private fun bindSchedulePage(page: SchedulePage) {
        // The direction header is only refreshed when a schedule is bound; the banner and
        // destination row are refreshed either way.
        schedule?.let { schedule ->
            binding.routeDirectionView.setDirection(
                page.headsign,
                page.branch,
                page.stopName,
                schedule.getColor(context),
                schedule.getTextColor(context),
                page.wheelchairAccessibilityType
            )
        }
        updateWheelchairAccessibility(
            page.wheelchairAccessibilityType,
            R.string.wheelchair_accessibility_stop_state_not_available,
            R.string.wheelchair_accessibility_stop_state_unknown
        )
        updateSetDestination(page)
    }

    fun bind(
        schedule: Schedule,
        schedulePage: SchedulePage,
        scheduleInfoScreenInterface: ScheduleInfoScreenInterface,
        topInset: Int
    ) {
        this.schedule = schedule
        this.schedulePage = schedulePage
        this.listener = scheduleInfoScreenInterface

        contentDescription = accessibilityString

        if (!this::adapter.isInitialized) {
            // The text color comes from the first schedule bound; later binds reuse this adapter
            // and keep that color.
            adapter = ScheduleAdapter(schedule.textColor)
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // When rows are inserted at the top, the list jumps back to position 0 so the new
                // first row shows.
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    if (positionStart == 0) {
                        binding.scheduleRecycler.scrollToPosition(0)
                    }
                }
            })
        }

        adapter.setSections(schedulePage.sections)
        subscribeToAdapter()
        // With no item animator, section changes are redrawn at once without change animations.
        binding.scheduleRecycler.setItemAnimator(null)
        binding.scheduleRecycler.setAdapter(adapter)
        binding.clearDestinationStop.apply {
            setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.white))
            // Clears the label locally first, then tells the interface passed to this bind call.
            setOnClickListener {
                setDestinationText("")
                scheduleInfoScreenInterface.onDestinationCleared()
            }
        }
        bindSchedulePage(schedulePage)
        // Adds topInset to the top padding already set, so each bind call adds it again.
        setPadding(paddingLeft, paddingTop + topInset, paddingRight, paddingBottom)

        (binding.dismissOverlaySchedule.context as? Activity)?.let { activity ->
            (binding.dismissOverlaySchedule.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = with(ViewUtils) { activity.topOffset }
                bottomMargin = 1
            }.let {
                // The params are assigned back so the view picks up the new height and margin.
                binding.dismissOverlaySchedule.layoutParams = it
            }

        }

        // Lets children draw into the padding area, so rows can scroll under the top inset.
        clipChildren = false
        clipToPadding = false
    }

    fun setExpanded(expanded: Boolean) {
        adapter.setExpanded(expanded)
    }

    /**
     * Refreshes the page data without touching the listener, content description, padding or
     * subscriptions; it relies on the adapter created by bind.
     */
    fun update(schedule: Schedule, schedulePage: SchedulePage) {
        this.schedulePage = schedulePage
        this.schedule = schedule
        bindSchedulePage(schedulePage)
        adapter.setSections(schedulePage.sections)
    }

    interface ScheduleInfoScreenInterface {
        fun onItemClicked(item: ScheduleViewItem)
        fun onSetDestinationClicked()
        fun onDestinationCleared()
        fun onScheduleUpdated()
        /**
         * Receives action ids from the adapter and the end-of-page action when the last row
         * becomes visible.
         */
        fun onUserAction(userAction: Long)
    }
}
