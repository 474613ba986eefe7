/*
 * Lays out a single row of timebar tags (text, images, crowding bubbles, price tags and image
 * groups) and hides tags that do not fit. setTags rebuilds the children in list order and appends
 * the optional "more" image last, then calls updateOverflow. Images whose size is only known after
 * loading or layout call back through requestOverflowUpdate, so the hiding is worked out again
 * once real widths exist. The legWidth, spacing and fromRightToLeft fields set in setTags or init
 * are shared by every add method and by the overflow pass.
 */
package com.calvalio.droid.trip_planner.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.search.timebar.CrowdingStatusTag
import com.calvalio.droid.shared.model.cpp.search.timebar.ImageTag
import com.calvalio.droid.shared.model.cpp.search.timebar.PriceIndicatorTag
import com.calvalio.droid.shared.model.cpp.search.timebar.RubyTags
import com.calvalio.droid.shared.model.cpp.search.timebar.TextTag
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarTag
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarTags
import com.calvalio.droid.shared.ui.OccupancyBubble
import com.calvalio.droid.shared.ui.TransitImageView
import com.calvalio.droid.shared.util.DimensionUtils
import androidx.core.content.ContextCompat

class TimebarTagsView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Width budget in pixels that the visible tags must fit into; it only takes effect in
     * right-to-left mode.
     */
    var legWidth = 0
    var spacing: Int = 0
    private var fromRightToLeft: Boolean
    /**
     * Upper bound on height used when measuring text tags.
     */
    var maxHeight: Int = context.resources.getDimensionPixelSize(R.dimen.timebar_alternate_height)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Reads the direction from the first attribute of the TimebarTagsView styleable, defaulting to
     * left-to-right; any read error keeps that default, and the typed array is recycled in every
     * case.
     */
    init {
        this.fromRightToLeft = false
        val tagsStyle = context.obtainStyledAttributes(attrs, R.styleable.TimebarTagsView, defStyleAttr, 0)
        try {
            this.fromRightToLeft = tagsStyle.getBoolean(0, false)
        } catch (e: Exception) {
            //ignore
        } finally {
            tagsStyle.recycle()
        }
    }

    /**
     * Only changes the margins of views added afterwards and the next overflow pass; existing
     * children are not laid out again.
     */
    fun setFromRightToLeft(fromRightToLeft: Boolean) {
        this.fromRightToLeft = fromRightToLeft
    }

    /**
     * spacing is tags.index turned from dp into pixels. For example, 4 at density 2.0 gives 8 px.
     * Children are removed before the empty check, so an empty list clears the row.
     */
    fun setTags(tags: TimebarTags, legWidth: Int = 0) {
        this.legWidth = legWidth
        this.spacing = DimensionUtils.dpToPixelsInt(tags.index, context)
        this.removeAllViews()
        if (tags.tags.isEmpty()) {
            return
        }

        // Null or unknown tag types are skipped. Only the first text tag gets zero leading margin.
        tags.tags.forEachIndexed(fun(i: Int, timebarTag: TimebarTag?) {
            when (timebarTag) {
                is TextTag -> addTextTag(timebarTag, i == 0)
                is ImageTag -> addImageTag(timebarTag)
                is CrowdingStatusTag -> addCrowdingBubble(timebarTag)
                is PriceIndicatorTag -> addPriceTag(timebarTag)
                is RubyTags -> addRubyTags(timebarTag)
                else -> {
                }
            }
        })

        // The "more" image is added after all tags, so it is the last child that updateOverflow
        // reads with children.last().
        tags.image?.let { addMoreImage(it) }
        updateOverflow()
    }

    /**
     * Starts hidden so only updateOverflow can show it. Its layout listener runs the overflow pass
     * again once it has a nonzero size.
     */
    private fun addMoreImage(it: ImageViewModel) {
        val image = TransitImageView(context)
        image.setImageModel(it)
        image.visibility = GONE
        val size = resources.getDimensionPixelSize(R.dimen.timebar_more_button_size)
        addViewWithMargin(image, size, size)
        image.viewTreeObserver.addOnGlobalLayoutListener(
            TimebarTagsViewMoreLayoutListener(image, this)
        )
    }

    private fun addPriceTag(tag: PriceIndicatorTag) {
        val priceTag = PriceIndicatorView(context)
        priceTag.bind(tag)
        addViewWithMargin(priceTag, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * SRC_IN keeps the badge shape but replaces its pixels with the occupancy background color.
     */
    private fun addCrowdingBubble(tag: CrowdingStatusTag) {
        val occupancyBubble = OccupancyBubble(context)
        val width = resources.getDimensionPixelSize(R.dimen.schedule_item_occupancy_width)
        val height = resources.getDimensionPixelSize(R.dimen.schedule_item_occupancy_height)
        occupancyBubble.background = ContextCompat.getDrawable(context, R.drawable.round_badge_96)
        occupancyBubble.background.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, R.color.vehicle_occupancy_bubble_background),
            PorterDuff.Mode.SRC_IN
        )
        occupancyBubble.setOccupancy(tag.occupancyStatus)
        addViewWithMargin(occupancyBubble, width, height)
    }

    /**
     * Image size is unknown until loading finishes, so the listener asks for a new overflow pass
     * after load and layout.
     */
    private fun addImageTag(tag: ImageTag) {
        val image = TransitImageView(context)
        image.applyModel(tag.image, TimebarTagsViewImageListener(image, this))
        addViewWithMargin(image, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * The tag is measured with no width limit and a height of at most maxHeight. Its natural width
     * then becomes a fixed layout width.
     */
    private fun addTextTag(tag: TextTag, first: Boolean) {
        val tagView = TagTextView(context)
        tagView.bind(tag)
        tagView.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        )
        addViewWithMargin(
            tagView, tagView.getMeasuredWidth(), LayoutParams.WRAP_CONTENT,
            if (first) 0 else spacing
        )
    }

    /**
     * This local spacing, taken from the ruby group's own index, replaces the row spacing for each
     * image in the group.
     */
    private fun addRubyTags(tag: RubyTags) {
        val spacing = DimensionUtils.dpToPixelsInt(tag.index, context)
        tag.images.forEach {
            val image = TransitImageView(context)
            image.setImageModel(it!!)
            addViewWithMargin(
                image,
                resources.getDimensionPixelSize(R.dimen.rupee_width),
                resources.getDimensionPixelSize(R.dimen.rupee_height),
                spacing
            )
        }
    }

    private fun getFirstVisibleView(): View? {
        return children.filter { it.visibility == View.VISIBLE }.firstOrNull()
    }

    /**
     * Skips the last child, which is the "more" image when one was added.
     */
    private fun getLastVisibleViewExceptMoreImage(): View? {
        return children.filter { it.visibility == View.VISIBLE && it != children.last() }
            .lastOrNull()
    }

    /**
     * Measures the whole row again on each call, so each check in the overflow loop reflects the
     * visibility changes made so far.
     */
    private fun preferredWidth(): Int {
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        return measuredWidth
    }

    /**
     * The gap goes on the left in right-to-left mode and on the right otherwise, always on the
     * side facing the next tag. A null view is ignored.
     */
    private fun addViewWithMargin(
        view: View?,
        width: Int,
        height: Int,
        margin: Int = spacing
    ) {
        val params = LinearLayout.LayoutParams(width, height)
        if (fromRightToLeft) {
            params.leftMargin = margin
            params.rightMargin = 0
            params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        } else {
            params.leftMargin = 0
            params.rightMargin = margin
            params.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        }
        view?.layoutParams = params
        if (view != null) {
            addView(view)
        }
    }

    /**
     * Only in right-to-left mode with a row wider than legWidth: the first child is hidden, the
     * last child is shown, and then tags are hidden from the end. On the first round, if removing
     * the last child alone is enough, it is hidden instead of a tag. Example: width 300, last
     * child 40, spacing 8, legWidth 260 gives 252 ≤ 260, so it is hidden. Otherwise tags are
     * hidden until the row fits or none are left.
     */
    private fun updateOverflow() {
        if (fromRightToLeft && preferredWidth() > legWidth) {
            children.first().visibility = GONE
            var more = children.last()
            more.visibility = VISIBLE
            var first = true
            while (preferredWidth() > legWidth && getLastVisibleViewExceptMoreImage() != null) {
                if (!first || preferredWidth() - more.measuredWidth - spacing > legWidth) {
                    getLastVisibleViewExceptMoreImage()?.visibility = GONE
                } else {
                    more.visibility = GONE
                }
                first = false
            }
            // If nothing fits even with every tag hidden, the last child is hidden too. If the
            // last child stays hidden, the trailing gap of the last visible tag is removed.
            val lastVisibleViewExceptMoreImage = getLastVisibleViewExceptMoreImage()
            if (lastVisibleViewExceptMoreImage == null && preferredWidth() > legWidth) {
                more.visibility = GONE
            } else if (more.visibility != VISIBLE) {
                val params =
                    lastVisibleViewExceptMoreImage!!.layoutParams as LinearLayout.LayoutParams
                params.rightMargin = 0
                lastVisibleViewExceptMoreImage.layoutParams = params
            }
        }

        // In both directions the first visible view loses its left margin, so the row starts
        // flush.
        getFirstVisibleView()?.let {
            val params = it.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = 0
            it.layoutParams = params
        }
    }

    companion object {
        /**
         * Lets the layout listeners run the private overflow pass.
         */
        @JvmStatic
        fun requestOverflowUpdate(view: TimebarTagsView) {
            view.updateOverflow()
        }
    }
}
