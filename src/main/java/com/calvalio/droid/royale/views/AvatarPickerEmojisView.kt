/*
 * Shows a grid of emoji items with section buttons, a variant (skin tone) popup and top and bottom
 * shadows, and reports the chosen item's priority to a TimeListener. The init block inflates the
 * layout and wires the scroll and touch handling, the adapter, the grid layout manager and the
 * child listeners. setupAdapter must come before setupLayoutManager, because the span lookup and
 * attachLayoutManager use the adapter. bindEmojis feeds a flattened item list to the adapter, and
 * it must run before any section tap or scroll update, because those read the lateinit
 * avatarPickerEmojis. Scroll events, section taps and cell clicks share sectionIndex,
 * sectionScrollPending and touchIntercepting, and a stored preference flag decides whether a plain
 * tap opens the variant popup.
 */
package com.calvalio.droid.royale.views

import royale.adapters.AvatarColorListener
import royale.adapters.AvatarEmojiAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.royale.adapter.cells.AvatarPickerCellHolder
import com.calvalio.droid.royale.adapter.cells.AvatarPickerCellListener
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerEmojis
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerItem
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.CAL.R.id.bottomShadow
import com.calvalio.CAL.R.id.emojiList
import com.calvalio.CAL.R.id.sectionButtons
import com.calvalio.CAL.R.id.skinTonePicker
import com.calvalio.CAL.R.id.topShadow
import kotlin.math.abs
import app.listeners.AvatarPickerListener
import app.listeners.SectionListener
import app.listeners.TimeListener
import app.touch.ViewUtils

class AvatarPickerEmojisView(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    /**
     * Receives the chosen item's priority through onTimeChanged, and a dismiss request when a
     * vertical drag starts; while it is null, nothing is reported.
     */
    var listener: TimeListener? = null

    /**
     * Set only by bindEmojis; section taps and scroll updates read it, so they throw if they run
     * before the first bind.
     */
    private lateinit var avatarPickerEmojis: AvatarPickerEmojis
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: AvatarEmojiAdapter
    private lateinit var smoothScroller: RecyclerView.SmoothScroller
    /**
     * True after a long press opens the variant popup, which makes the item touch listener claim
     * the gesture; the cell's onTouchCancel clears it.
     */
    private var touchIntercepting = false
    /**
     * Y of the last ACTION_DOWN in the list, or -1 when no press is active; the negative value
     * turns off the dismiss-on-drag check.
     */
    private var touchDownY = -1f
    /**
     * Absolute vertical pixels scrolled since the last section-button refresh; it is reset to 0
     * each time it reaches itemHeight.
     */
    private var scrollDistance = 0
    /**
     * Index of the highlighted section button; it is -1 after a bind, so the next update always
     * selects a button.
     */
    private var sectionIndex = 0
    /**
     * True from a section-button tap until the list goes idle, so onScrolled does not reselect
     * sections while the smooth scroll runs.
     */
    private var sectionScrollPending = false
    private var shadowBuffer = 0
    /**
     * Read from the Royale preferences; once true, a plain tap selects an emoji instead of opening
     * its variants.
     */
    private var skinTonePickerShown = false
    private var itemHeight = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.avatar_picker_emojis_view, this)
        shadowBuffer = resources.getDimensionPixelSize(R.dimen.shadow_display_buffer)
        skinTonePickerShown = context.getSharedPreferences("Royale", Context.MODE_PRIVATE)
            .getBoolean("skin_tone_picker_shown", false)
        itemHeight = resources.getDimensionPixelSize(R.dimen.avatar_picker_item_height)
        setupScrollAndTouch()
        setupAdapter()
        setupLayoutManager()
        setupListeners()
    }

    /**
     * Resets colors and selection in the adapter, submits the flattened items, gives all
     * categories to the section buttons and hides the popup. With delayFirstDraw, a pre-draw
     * listener scrolls to the top and animates the section buttons just before the next frame,
     * then removes itself so that it runs only once.
     */
    fun bindEmojis(avatarPickerEmojis: AvatarPickerEmojis, colors: Colors?, delayFirstDraw: Boolean) {
        this.avatarPickerEmojis = avatarPickerEmojis

        adapter.setColors(colors)
        adapter.setSelectedPosition(avatarPickerEmojis.selectedPosition)
        // Makes the updateSectionButtons calls below call selectIndex even when the first visible
        // section is the same as before.
        sectionIndex = -1

        if (delayFirstDraw) {
            findViewById<RecyclerView>(emojiList).viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    findViewById<RecyclerView>(emojiList).scrollToPosition(0)
                    findViewById<RecyclerView>(emojiList).viewTreeObserver.removeOnPreDrawListener(this)
                    updateSectionButtons(true)
                    return true
                }
            })
        }

        adapter.submitList(avatarPickerEmojis.flattenItems())
        findViewById<AvatarPickerSectionButtonsView>(sectionButtons).setCategories(avatarPickerEmojis.allCategories, colors)
        findViewById<AvatarSkinTonePickerView>(skinTonePicker).visibility = View.GONE
        // Selects a button at once without animation; with delayFirstDraw, the pre-draw pass
        // repeats this with animation after scrolling to position 0.
        updateSectionButtons(false)
    }

    fun hideSkinTonePicker() {
        findViewById<AvatarSkinTonePickerView>(skinTonePicker).visibility = View.GONE
    }

    val isSkinTonePickerVisible: Boolean
        get() = findViewById<AvatarSkinTonePickerView>(skinTonePicker).visibility == View.VISIBLE

    fun setAvatarColor(avatarColor: Colors) {
        adapter.setAvatarColor(avatarColor)
        findViewById<AvatarPickerSectionButtonsView>(sectionButtons).applyColors(avatarColor)
        findViewById<AvatarSkinTonePickerView>(skinTonePicker).applyColors(avatarColor)
    }

    private fun setupAdapter() {
        adapter = AvatarEmojiAdapter()
        findViewById<RecyclerView>(emojiList).adapter = adapter
    }

    private fun setupLayoutManager() {
        // Starts with 6 columns; SpanCountListener replaces this with a width-based count after
        // the first sized layout.
        layoutManager = GridLayoutManager(context, 6)
        // Section headers (view type 0) span the whole row
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                // Example: with a span count of 6, a header fills all 6 columns and each emoji
                // takes 1, so every header starts its own row.
                return if (adapter.getItemViewType(i) == 0) layoutManager.spanCount else 1
            }
        })
        findViewById<RecyclerView>(emojiList).layoutManager = layoutManager
        adapter.attachLayoutManager(layoutManager)
        // Registered on this view rather than the list; it removes itself once the view has a
        // non-zero size.
        viewTreeObserver.addOnGlobalLayoutListener(SpanCountListener(this))
    }

    private fun setupListeners() {
        findViewById<AvatarPickerSectionButtonsView>(sectionButtons).listener = object : SectionListener {
            override fun onSectionSelected(i: Int) {
                sectionIndex = i
                // Converts the section index into the adapter position where that section starts,
                // and the smooth scroller snaps that position to the top.
                val pos = avatarPickerEmojis.getSectionOffset(i)
                smoothScroller.setTargetPosition(pos)
                layoutManager.startSmoothScroll(smoothScroller)
                // Until the scroll listener clears this on idle, manual-scroll section tracking is
                // paused, so the tapped button stays highlighted.
                sectionScrollPending = true
                hideSkinTonePicker()
            }
        }

        findViewById<AvatarSkinTonePickerView>(skinTonePicker).listener = object : AvatarPickerListener {
            override fun onItemSelected(item: AvatarPickerItem, position: Int) {
                hideSkinTonePicker()
                // Marks the position reported by the popup as selected and forwards the variant's
                // priority.
                adapter.setSelectedPosition(position)
                listener?.onTimeChanged(item.priority)
            }
        }

        adapter.setColorListener(object : AvatarColorListener {
            override fun onColorChanged(color: Colors, position: Int) {
                // Color and check changes go straight to the visible holder; for a cell off
                // screen, getCellViewHolder returns null and the change is skipped here.
                getCellViewHolder(position)?.setIconColor(color)
            }

            override fun onCheckVisibilityChanged(visible: Boolean, position: Int) {
                getCellViewHolder(position)?.animateCheckVisibility(visible)
            }
        })

        adapter.setCellListener(object : AvatarPickerCellListener {
            override fun onTouchCancel() {
                touchIntercepting = false
            }

            override fun onItemClick(cellView: View, item: AvatarPickerItem, position: Int) {
                // Until the skin tone picker has been shown once, a tap on an emoji with variants opens it
                if (!skinTonePickerShown && item.variants.size > 0) {
                    showSkinTonePicker(cellView, item, position)
                } else {
                    findViewById<AvatarSkinTonePickerView>(skinTonePicker).visibility = View.GONE
                    adapter.setSelectedPosition(position)
                    listener?.onTimeChanged(item.priority)
                }
            }

            override fun onItemLongClick(cellView: View, item: AvatarPickerItem, position: Int) {
                // A long press only acts on emojis with variants; it also sets touchIntercepting,
                // so the rest of the gesture goes to the popup.
                if (item.variants.size > 0) {
                    touchIntercepting = true
                    showSkinTonePicker(cellView, item, position)
                }
            }
        })
    }

    private class SmoothScroller(context: Context) : LinearSmoothScroller(context) {
        // Scroll so that the target section starts at the top
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    private class SpanCountListener(private val anchor: View) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Waits for a layout pass with a non-zero size, because the column count comes from
            // the list width.
            if (anchor.measuredWidth > 0 && anchor.measuredHeight > 0) {
                // Example: a list 1080 px wide with an item width of 180 px gives 1080 / 180 = 6
                // columns; integer division drops any remainder.
                anchor.viewTreeObserver.removeOnGlobalLayoutListener(this)
                (anchor as AvatarPickerEmojisView).layoutManager.setSpanCount(anchor.findViewById<RecyclerView>(emojiList).width / anchor.findViewById<RecyclerView>(
                    emojiList).resources.getDimensionPixelSize(R.dimen.avatar_picker_item_width))
            }
        }
    }

    private fun updateSectionButtons(animate: Boolean) {
        // Maps the first visible adapter position to its section, and touches the buttons only
        // when that section changes, so scroll ticks within one section do nothing.
        val sectionIndex = avatarPickerEmojis.findSectionIndex(layoutManager.findFirstVisibleItemPosition())
        if (this.sectionIndex != sectionIndex) {
            this.sectionIndex = sectionIndex
            findViewById<AvatarPickerSectionButtonsView>(sectionButtons).selectIndex(this.sectionIndex, animate)
        }
    }

    private fun positionSkinTonePicker(anchor: View) {
        val picker = findViewById<AvatarSkinTonePickerView>(skinTonePicker)
        // Positioning waits for the picker's next layout, because it needs the picker's width, and
        // the picker may have only just been made visible.
        picker.viewTreeObserver.addOnGlobalLayoutListener(SkinTonePositioner(picker, anchor, this))
    }

    private class SkinTonePositioner(private val picker: View,
                                     private val anchor: View,
                                     private val owner: AvatarPickerEmojisView
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Runs once: the listener removes itself on the first pass in which the picker has a
            // size.
            if (picker.measuredWidth > 0 && picker.measuredHeight > 0) {
                picker.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val padding = picker.findViewById<AvatarSkinTonePickerView>(skinTonePicker).resources.getDimensionPixelSize(R.dimen.avatar_picker_emojis_padding)
                val pickerWidth = picker.findViewById<AvatarSkinTonePickerView>(skinTonePicker).width
                val pair = with(ViewUtils) { anchor.relativePosition(owner) }
                val x = pair.first
                val y = pair.second.toFloat()
                // Horizontal center of the anchor cell in this view's coordinates.
                val centerX = x + anchor.width / 2
                // The largest translation that keeps the picker's right edge inside this view.
                val maxX = owner.width - pickerWidth
                // Center the picker over the anchor, kept inside the view bounds
                val offsetX = Math.min(Math.max(centerX - pickerWidth / 2, 0), maxX)
                // Example: with this view 1000 px wide, a 400 px picker and the anchor centered at
                // 900, 900 - 200 = 700 is capped to 600; near the left edge, a negative value is
                // raised to 0.
                picker.findViewById<AvatarSkinTonePickerView>(skinTonePicker).translationX = offsetX.toFloat()
                // Measures the anchor center from the picker's left edge, minus its padding, so
                // the indicator stays over the anchor even when the picker is clamped.
                picker.findViewById<AvatarSkinTonePickerView>(skinTonePicker).setIndicatorOffset((centerX - offsetX - padding).toFloat())
                // Places the picker above the anchor by the anchor's height plus 20 dp, less this
                // view's top padding, but never higher than the floor given by dpToPixels(-31f).
                picker.findViewById<AvatarSkinTonePickerView>(skinTonePicker).translationY = Math.max(y - anchor.height - DimensionUtils.dpToPixelsInt(20, picker.findViewById<AvatarSkinTonePickerView>(skinTonePicker).context) - owner.paddingTop, DimensionUtils.dpToPixels(-31f, picker.context))
            }
        }
    }

    private fun setupScrollAndTouch() {
        val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any user drag hides the variant popup.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    findViewById<AvatarSkinTonePickerView>(skinTonePicker).visibility = View.GONE
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && sectionScrollPending) {
                    sectionScrollPending = false
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val verticalOffset = recyclerView.computeVerticalScrollOffset()
                // Shadow alpha rises linearly with the scroll offset up to shadowBuffer and then
                // stays at 1; for example, a 40 px buffer and an offset of 10 give 0.25.
                val shadowOffset = if (verticalOffset > shadowBuffer) 1f else verticalOffset.toFloat() / shadowBuffer
                findViewById<FrameLayout>(topShadow).alpha = shadowOffset
                findViewById<FrameLayout>(bottomShadow).alpha = shadowOffset
                // Refresh the selected section after roughly one row of manual scrolling
                if (!sectionScrollPending) {
                    // dy counts in either direction, so scrolling up and scrolling down both move
                    // toward the next refresh.
                    scrollDistance += abs(dy)
                    if (scrollDistance >= itemHeight) {
                        scrollDistance = 0
                        updateSectionButtons(true)
                    }
                }
            }
        }
        findViewById<RecyclerView>(emojiList).addOnScrollListener(scrollListener)
        // Removes the default item animator, so adapter changes apply without its built-in
        // animations.
        findViewById<RecyclerView>(emojiList).itemAnimator = null

        val touchListener: RecyclerView.OnItemTouchListener = object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                // Records where the press started on down and clears it on up, so a drag is
                // measured from its start.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    touchDownY = event.y
                } else if (event.action == MotionEvent.ACTION_UP) {
                    touchDownY = -1f
                }
                // When no long press is being intercepted, a vertical move of more than 10 pixels
                // from the press start asks the listener to dismiss; this can fire on several
                // moves of one drag.
                if (!touchIntercepting && event.action == MotionEvent.ACTION_MOVE && touchDownY >= 0 && abs(touchDownY - event.y) > 10) {
                    listener?.onDismiss()
                }
                // Returning true while intercepting sends the rest of the gesture to onTouchEvent
                // instead of to the cells.
                return touchIntercepting
            }

            override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {
                // Intercepted events are passed to the popup, so it handles the rest of the
                // long-press gesture.
                findViewById<AvatarSkinTonePickerView>(skinTonePicker).onTouchEvent(event)
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        }
        findViewById<RecyclerView>(emojiList).addOnItemTouchListener(touchListener)
        smoothScroller = SmoothScroller(context)
        // The bottom padding is the sum of three dimension resources; it replaces the layout's
        // bottom padding and keeps the other three sides.
        val bottomPadding = resources.getDimensionPixelSize(R.dimen.floating_search_bar_height) + resources.getDimensionPixelSize(R.dimen.avatar_picker_search_margin_bottom) + resources.getDimensionPixelSize(R.dimen.five_o_margin)
        findViewById<RecyclerView>(emojiList).setPadding(findViewById<RecyclerView>(emojiList).paddingLeft, findViewById<RecyclerView>(emojiList).paddingTop, findViewById<RecyclerView>(emojiList).paddingRight, bottomPadding)
    }

    private fun showSkinTonePicker(anchor: View, item: AvatarPickerItem, position: Int) {
        // The popup gets the item's variants, the adapter's current colors and the cell position
        // before it is shown and positioned.
        findViewById<AvatarSkinTonePickerView>(skinTonePicker).setVariants(item.variants, adapter.currentColors(), position)
        findViewById<RecyclerView>(emojiList).clearFocus()
        findViewById<AvatarSkinTonePickerView>(skinTonePicker).visibility = View.VISIBLE
        positionSkinTonePicker(anchor)
        // The flag is written to preferences only the first time, so later plain taps select
        // directly, even after a restart.
        if (!skinTonePickerShown) {
            skinTonePickerShown = true
            context.getSharedPreferences("Royale", Context.MODE_PRIVATE).edit().putBoolean("skin_tone_picker_shown", true).apply()
        }
    }

    /**
     * Returns the holder for a position only if its view is currently laid out and is an
     * AvatarPickerCellHolder; otherwise it returns null.
     */
    private fun getCellViewHolder(position: Int): AvatarPickerCellHolder? {
        val view = layoutManager.findViewByPosition(position)
        if (view != null) {
            val holder = findViewById<RecyclerView>(emojiList).getChildViewHolder(view)
            if (holder is AvatarPickerCellHolder) {
                return holder
            }
        }
        return null
    }
}
