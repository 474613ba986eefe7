/*
 * Wraps a ViewPager with an optional row of indicator views that mirror and control the current
 * page. setPages clears the indicator container and passes the pages to setupPages, which creates
 * a view or fragment adapter on the first non-empty call and afterwards hands new pages to that
 * same adapter, then wires up the pager and the indicators. The slider listens to its own pager: a
 * page selection updates the indicators, is forwarded to onPageChangeListener and scrolls that
 * indicator into view, and a tap on an indicator moves the pager to its page.
 */
package com.calvalio.droid.shared.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.binding.SliderBinding
import com.calvalio.CAL.R
import pager.FragmentListAdapter
import app.routes.ViewListSource
import app.routes.ViewListPagerAdapter

@SuppressLint("CustomViewStyleable", "Recycle")
class Slider
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : FrameLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {
        private var indicators: List<SelectableLinearLayout>? = null
        // Set on the first non-empty setupPages call; isEmpty checks isInitialized so it can be
        // called before then.
        lateinit var adapter: ViewListSource
        // Stays false when the view is built without attributes; when attributes are given, it
        // defaults to true.
        private var autoHeight = false

        val binding: SliderBinding = SliderBinding.inflate(LayoutInflater.from(context), this, true)

        var onPageChangeListener: ViewPager.OnPageChangeListener? = null

        private fun updateIndicators(position: Int) {
            // Only a null list returns without a relayout; an empty list still requests layout.
            // position must be a valid index into the list.
            indicators?.also {
                if (it.isNotEmpty()) {
                    it.forEach { view -> view.onSelectionChanged(false) }
                    it[position].onSelectionChanged(true)
                }
            } ?: return
            binding.indicatorContainer.requestLayout()
        }

        private fun scrollTabIntoView(position: Int) {
            val indicators = indicators ?: return
            val view = indicators[position]
            val rect = Rect(0, 0, view.width, view.height)
            view.requestRectangleOnScreen(rect, true)
            // If rect.right is 500 and the tabs are 400 wide, the tabs scroll 100 px to the right;
            // a negative left edge scrolls them left by that amount instead.
            if (rect.left < 0) {
                binding.horizontalTabs.smoothScrollBy(-rect.left, 0)
            } else if (rect.right > binding.horizontalTabs.width) {
                binding.horizontalTabs.smoothScrollBy(
                    rect.right - binding.horizontalTabs.width,
                    0,
                )
            }
        }

        private fun isFragmentList(
            pageItems: List<Any?>,
            vararg parentFragment: Fragment,
        ): Boolean = pageItems.first() is Fragment && parentFragment.isNotEmpty()

        private fun setupPages(
            pageItems: List<*>,
            vararg parentFragment: Fragment,
        ) {
            if (pageItems.isNotEmpty()) {
                // The first page list fixes the adapter kind; later lists go to setViews on the
                // existing adapter whatever their item type.
                if (this::adapter.isInitialized) {
                    adapter.setViews(pageItems)
                } else {
                    when (pageItems.first()) {
                        is View -> {
                            adapter = ViewListPagerAdapter(pageItems)
                        }
                        else -> {
                            if (!isFragmentList(pageItems, *parentFragment)) {
                                throw UnsupportedOperationException(
                                    String.format(
                                        "Pages must be either a View or a Fragment but you provided %s",
                                        pageItems.first()!!.javaClass.simpleName,
                                    ),
                                )
                            }

                            adapter = FragmentListAdapter(pageItems, parentFragment.first().childFragmentManager)
                        }
                    }
                }
            }
            val layoutParams = this.layoutParams
            // A MATCH_PARENT height on the slider is copied to the pager only when autoHeight is
            // off.
            if (!autoHeight && layoutParams != null && layoutParams.height == LayoutParams.MATCH_PARENT) {
                binding.viewPager.layoutParams.height = layoutParams.height
            }

            binding.viewPager.setWrapContent(autoHeight)
            // Removing before adding keeps a single registration when setPages is called more than
            // once.
            binding.viewPager.removeOnPageChangeListener(this)
            binding.viewPager.addOnPageChangeListener(this)
            // The adapter is attached only once; later page lists rely on setViews updating it in
            // place.
            if (binding.viewPager.adapter == null && this::adapter.isInitialized) {
                binding.viewPager.adapter = adapter as PagerAdapter
            }
            indicators
                ?.also {
                    // An empty page list with a non-empty indicator list also fails here; for
                    // example, three pages and two indicators throw with both counts in the
                    // message.
                    if (it.size != pageItems.size) {
                        throw IndexOutOfBoundsException(
                            String.format(
                                "The number of indicators and pages should be identical. \nIndicators: %d\nPages: %d",
                                it.size,
                                pageItems.size,
                            ),
                        )
                    }
                    it.forEach { indicator ->
                        if (indicator.parent != null) {
                            (indicator.parent as ViewGroup).removeView(indicator)
                        }
                        binding.indicatorContainer.addView(indicator)
                        // The tag holds the list index, which onIndicatorClick reads back as the
                        // target page.
                        indicator.tag = it.indexOf(indicator)
                        indicator.setOnClickListener { view -> onIndicatorClick(binding, view) }
                    }
                    // Only the first indicator is marked selected, whatever page the pager
                    // currently shows.
                    it.firstOrNull()?.onSelectionChanged(true)
                }
        }

        private fun onIndicatorClick(
            binding: SliderBinding,
            v: View,
        ) {
            binding.viewPager.setCurrentItem((v.tag as Int), true)
        }

        override fun onPageScrollStateChanged(state: Int) {
            onPageChangeListener?.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int,
        ) {
            onPageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        fun isEmpty(): Boolean = !this::adapter.isInitialized || adapter.getViewCount() == 0

        fun getPage() = binding.viewPager.currentItem

        fun getPagerAdapter() = binding.viewPager.adapter

        fun setPages(
            pages: List<*>,
            indicators: List<SelectableLinearLayout>? = null,
            vararg parentFragment: Fragment,
        ) {
            binding.indicatorContainer.removeAllViews()
            this.indicators = indicators
            setupPages(pages, *parentFragment)
        }

        fun setPage(position: Int) {
            binding.viewPager.setCurrentItem(position)
        }

        override fun onPageSelected(position: Int) {
            updateIndicators(position)
            onPageChangeListener?.onPageSelected(position)
            scrollTabIntoView(position)
        }

        fun setOffscreenPageLimit(limit: Int) {
            binding.viewPager.offscreenPageLimit = limit
        }

        fun setViewPagerBackground(
            @ColorInt color: Int,
        ) {
            binding.viewPager.setBackgroundColor(color)
        }

        init {
            attrs?.also {
                val a = context.obtainStyledAttributes(it, R.styleable.Slider)
                // Index 5 is a position within R.styleable.Slider, and the value is true when the
                // attribute is missing.
                autoHeight = a.getBoolean(5, true)
                a.recycle()
            }
            elevation = context.resources.getDimension(R.dimen.elevation_list_over_card)
            // When the tab strip is found, it is sized to its content and centred in its
            // LinearLayout parent.
            if (findViewById<HorizontalScrollView?>(R.id.horizontalTabs) != null) {
                val params = binding.horizontalTabs.layoutParams as LinearLayout.LayoutParams
                params.width = LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.CENTER_HORIZONTAL
                binding.horizontalTabs.layoutParams = params
            }
        }
    }
