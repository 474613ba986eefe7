/*
 * Shows a two-page picker, with icons on page 0 and colors on page 1, and recolors a preview
 * backdrop, spinning rays and a layered icon each time the view model emits an AppTheme. The
 * fragment arguments pick what setUpViews tells the view model, either a long context id or an
 * analytic source. onViewCreated builds the pages, the slider, the page tracker and the
 * drag-to-dismiss layer. onViewModelLoaded then subscribes to theme emissions and indexes those
 * pages, so it depends on onViewCreated having filled them. currentTheme is shared between the
 * theme subscription, which animates from the old colors to the new ones, and onStop, which sends
 * its handle back to the view model.
 */
package com.calvalio.droid.royale

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import animation.AnimationInterpolator
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.AppTheme
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import com.calvalio.droid.shared.ui.AppThemePageView
import com.calvalio.droid.shared.ui.PageChangeCallback
import com.calvalio.droid.shared.ui.PagerSelectionTracker
import com.calvalio.droid.shared.ui.RaysView
import com.calvalio.droid.shared.ui.RoyaleBanner
import com.calvalio.droid.shared.ui.Slider
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout
import com.calvalio.droid.shared.util.ViewAnimations
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.ScrollPagingDirection
import app.ui.royale.AppThemePickerViewModel

/**
 * The layout resource plus the view model class are handed to the base screen, which supplies
 * viewModel, disposables, ready, refreshNeeded, topInset and the other inherited members used
 * below.
 */
class AppThemePickerScreen :
    BasicViewModuleBaseScreen<AppThemePickerViewModel>(
        R.layout.app_theme_picker_screen,
        0,
        AppThemePickerViewModel::class.java,
    ) {
    /**
     * Only the ordinal is stored in the arguments by createForSource and read back by position in
     * setUpViews, so reordering these constants changes how existing arguments decode.
     */
    enum class AnalyticSource {
        UPSELL,
        MANAGE_ROYALE,
        SETTINGS,
    }

    /**
     * Holds exactly two pages once onViewCreated has run with a context: index 0 is the icon page
     * and index 1 is the color page, matching the left and right titles.
     */
    private val pages = ArrayList<AppThemePageView>()
    /**
     * Stays null until the first emission, which makes every color below apply instantly instead
     * of animating; it is also the source of the handle sent in onStop.
     */
    private var currentTheme: AppTheme? = null

    /**
     * The context id takes precedence over the analytic source, and with neither key present the
     * source defaults to UPSELL.
     */
    override fun setUpViews() {
        if (arguments?.containsKey(ARG_VIPER_CONTEXT) == true) {
            viewModel.performActionAsync(arguments?.getLong(ARG_VIPER_CONTEXT))
        } else if (arguments?.containsKey(ARG_ANALYTIC_SOURCE) == true) {
            // The stored int indexes values() directly, so 1 yields MANAGE_ROYALE; the ?: 0 branch
            // is unreachable here because containsKey already proved that arguments is non-null.
            viewModel.recordAnalyticSource(
                AnalyticSource.values()[arguments?.getInt(ARG_ANALYTIC_SOURCE) ?: 0],
            )
        } else {
            viewModel.recordAnalyticSource(AnalyticSource.UPSELL)
        }
    }

    override fun onViewModelLoaded() {
        // A non-empty list means onViewCreated already built the pages, and the spinner is skipped
        // then; hideLoading further down always clears it after an emission.
        if (pages.isEmpty()) {
            showLoading()
        }

        // Each emission updates the titles, banner, colors and page sections in that order, and
        // only stores the theme at the very end so the next emission animates from these colors.
        disposables.add(viewModel.observeAppTheme().subscribe {
            requireView().findViewById<TextView>(R.id.pageSliderLeftTitle).text = it.appIconSectionName
            requireView().findViewById<TextView>(R.id.pageSliderRightTitle).text = it.appColorSectionName

            val banner = it.banner
            if (banner == null) {
                requireView().findViewById<RoyaleBanner>(R.id.royaleBanner).visibility = View.GONE
            } else {
                requireView().findViewById<RoyaleBanner>(R.id.royaleBanner).bindBanner(banner)
                requireView().findViewById<RoyaleBanner>(R.id.royaleBanner).visibility = View.VISIBLE
            }

            // All color work is skipped while the fragment has no context, and currentTheme is
            // still replaced afterwards in that case.
            context?.let { context ->
                val iconBackgroundColor = it.iconBackgroundColor.get(context)
                val iconForegroundColor = it.iconForegroundColor.get(context)
                val accentColor = it.accentColor.get(context)
                val foregroundColor = it.foregroundColor.get(context)
                val backgroundColor = it.backgroundColor.get(context)
                val spinningRaysColor = it.spinningRaysColor.get(context)

                // The cast assumes the preview icon's drawable is a LayerDrawable; layers 1 and 4
                // are animated, while layers 3 and 5 are always set instantly.
                val appThemeIconDrawable =
                    requireView().findViewById<ImageView>(R.id.previewIcon).drawable as LayerDrawable

                // Each of these is null on the first emission, which sends every pair below into
                // its ?: branch and applies the new color without animation.
                val oldAccentColor = currentTheme?.accentColor?.get(context)
                val oldIconBackgroundColor = currentTheme?.iconBackgroundColor?.get(context)
                val oldBackgroundColor = currentTheme?.backgroundColor?.get(context)
                val oldSpinningRaysColor = currentTheme?.spinningRaysColor?.get(context)

                // Animate from the previous theme's colors when there is one, otherwise apply directly
                oldBackgroundColor?.let { oldBackgroundColor ->
                    ViewAnimations.createBackgroundColorAnimator(
                        requireView().findViewById(R.id.dragLayer),
                        oldBackgroundColor,
                        backgroundColor,
                    ).start()
                } ?: requireView().findViewById<DragToDismissConstraintLayout>(R.id.dragLayer).setBackgroundColor(
                    backgroundColor,
                )

                // The rays either tween from the old tint or, the first time, take the new tint
                // directly through setColorBlend.
                oldSpinningRaysColor?.let { oldSpinningRaysColor ->
                    requireView().findViewById<RaysView>(R.id.raysView)
                        .animateTintTo(oldSpinningRaysColor, spinningRaysColor)
                } ?: requireView().findViewById<RaysView>(R.id.raysView).setColorBlend(spinningRaysColor)

                oldAccentColor?.let { oldAccentColor ->
                    ViewAnimations.createDrawableColorAnimator(appThemeIconDrawable.getDrawable(1), oldAccentColor, accentColor).start()
                } ?: appThemeIconDrawable.getDrawable(1).setColorFilter(PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN))

                oldIconBackgroundColor?.let { oldIconBackgroundColor ->
                    ViewAnimations.createDrawableColorAnimator(appThemeIconDrawable.getDrawable(4), oldIconBackgroundColor, iconBackgroundColor).start()
                } ?: appThemeIconDrawable.getDrawable(4).setColorFilter(PorterDuffColorFilter(iconBackgroundColor, PorterDuff.Mode.SRC_IN))

                // No previous value is read for these two layers, so they jump straight to the new
                // colors even on later emissions.
                appThemeIconDrawable.getDrawable(3).setColorFilter(PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN))
                appThemeIconDrawable.getDrawable(5).setColorFilter(PorterDuffColorFilter(iconForegroundColor, PorterDuff.Mode.SRC_IN))
            }

            // Both pages route a tapped item's Long id to the same handler, which forwards it to
            // viewModel.updateSelection.
            pages[0].setSections(it.appIconSections) { iconSection ->
                userSelectedAnItem(iconSection)
            }
            pages[1].setSections(it.appColorSections) { iconSection ->
                userSelectedAnItem(iconSection)
            }

            hideLoading()

            // ready is consumed here, so the entrance slide runs once per flag; it waits for the
            // next layout pass and lifts the view from the topInset offset set in onViewCreated to
            // 0 over 1000 ms.
            if (ready) {
                ready = false

                view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // The listener removes itself first so later layout passes do not restart
                        // the slide.
                        v.removeOnLayoutChangeListener(this)
                        view?.elevation = resources.getDimension(R.dimen.elevation_view_animation)
                        view?.animate()
                            ?.translationY(0f)
                            ?.setDuration(1000)
                            ?.setInterpolator(AnimationInterpolator())
                            ?.start()
                    }
                })
            }

            currentTheme = it
        })
    }

    /**
     * The result depends on state. If refreshNeeded is set, it is cleared with no motion; a
     * resumed exit slides the view down by topInset; any other exit drops the elevation and resets
     * translation after 200 ms; an enter does nothing.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val v = view ?: return null
        if (refreshNeeded) {
            refreshNeeded = false
        } else if (resumed && !enter) {
            v.animate()
                .translationY(topInset.toFloat())
                .setDuration(1000)
                .setInterpolator(AnimationInterpolator())
                .start()
        } else if (!enter) {
            v.elevation = 0f
            v.postDelayed({
                resetTranslationY(v)
            }, 200)
        }

        // The view animates itself above; this only keeps the fragment transition alive
        return ValueAnimator.ofInt(0, 0).setDuration(500L)
    }

    /**
     * The last applied theme's nativeHandle is pushed back as the selection when the screen stops,
     * and nothing is sent if no theme ever arrived.
     */
    override fun onStop() {
        super.onStop()

        currentTheme?.nativeHandle?.let {
            viewModel.updateSelection(it.toLong())
        }
    }

    private fun resetTranslationY(view: View) {
        view.translationY = 0f
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Slider>(R.id.pageSlider).overScrollMode = View.OVER_SCROLL_NEVER
        // The primary theme color at alpha 170 of 255 gives the starting backdrop and ray tint;
        // because currentTheme is null, the first theme emission replaces them without animation.
        val pageSliderSelectedColor = androidx.core.graphics.ColorUtils.setAlphaComponent(
            ColorUtils.resolveThemeColor(view.context, R.attr.colorPrimary),
            170,
        )
        requireView().findViewById<DragToDismissConstraintLayout>(R.id.dragLayer).setBackgroundColor(pageSliderSelectedColor)
        requireView().findViewById<RaysView>(R.id.raysView).setColorBlend(pageSliderSelectedColor)
        requireView().findViewById<RaysView>(R.id.raysView).startSpinningIfIdle()

        view.setPadding(view.paddingLeft, cachedInsetTop, view.paddingRight, view.paddingBottom)

        // The view starts pushed down by topInset so that the entrance animation in
        // onViewModelLoaded can slide it to 0.
        if (ready) {
            view.translationY = topInset.toFloat()
        }

        context?.let { ctx ->
            pages.clear()
            pages.add(AppThemePageView(ctx))
            pages.add(AppThemePageView(ctx))

            // Either page reports shadow changes straight to the curtain, even when that page is
            // not the selected one.
            pages[0].onShadowAlphaChange = { alpha ->
                updateShadowAlpha(alpha)
            }
            pages[1].onShadowAlphaChange = { alpha ->
                updateShadowAlpha(alpha)
            }

            requireView().findViewById<Slider>(R.id.pageSlider).setPages(pages, null, this)

            // The selected title is shown at full alpha and the other at 0.2, and the curtain
            // takes the newly selected page's own shadow value.
            PagerSelectionTracker(requireView().findViewById<Slider>(R.id.pageSlider).binding.viewPager, object : PageChangeCallback {
                override fun onSelectedPageChanged(position: Int, previousPosition: Int) {
                    if (position == 0) {
                        requireView().findViewById<TextView>(R.id.pageSliderLeftTitle).alpha = 1f
                        requireView().findViewById<TextView>(R.id.pageSliderRightTitle).alpha = 0.2f
                    } else {
                        requireView().findViewById<TextView>(R.id.pageSliderLeftTitle).alpha = 0.2f
                        requireView().findViewById<TextView>(R.id.pageSliderRightTitle).alpha = 1f
                    }

                    updateShadowAlpha(pages[position].shadowAlpha)
                }

                override fun onPageOffset(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                    nextPosition: Int?,
                    scrollDirection: ScrollPagingDirection,
                ) {
                    nextPosition?.let {
                        val pageLeft = pages[position]
                        val pageRight = pages[nextPosition]
                        // The offset is normalized so that 0 means the view is fully on
                        // pages[position] and 1 means it is fully on pages[nextPosition],
                        // whichever way the swipe runs.
                        val offset = if (scrollDirection == ScrollPagingDirection.NEXT) {
                            positionOffset
                        } else {
                            1 - positionOffset
                        }

                        // Blend the curtain shadow between the two pages while swiping
                        if (pageLeft.shadowAlpha != pageRight.shadowAlpha) {
                            // If the target page has no shadow, the curtain fades linearly, so a
                            // left shadow of 0.6 at offset 0.25 gives 0.6 × 0.75 = 0.45. Otherwise
                            // it never drops below the left value: 0.2 and 0.8 at offset 0.5 give
                            // max(0.2, 0.4) = 0.4.
                            val shadowAlpha = if (pageRight.shadowAlpha == 0f) {
                                pageLeft.shadowAlpha * (1 - offset)
                            } else {
                                maxOf(pageLeft.shadowAlpha, pageRight.shadowAlpha * offset)
                            }

                            updateShadowAlpha(shadowAlpha)
                        }
                    }
                }
            })

            // Tapping a title jumps to its page, and the tracker above then updates the alphas and
            // the curtain.
            requireView().findViewById<TextView>(R.id.pageSliderLeftTitle).setOnClickListener {
                requireView().findViewById<Slider>(R.id.pageSlider).setPage(0)
            }
            requireView().findViewById<TextView>(R.id.pageSliderRightTitle).setOnClickListener {
                requireView().findViewById<Slider>(R.id.pageSlider).setPage(1)
            }
        }

        setupDragLayer()
    }

    /**
     * Registers which views move with a drag, which accept the touch, and which one serves as the
     * overlay; completing a dismiss calls core.showEmptyScreen().
     */
    private fun setupDragLayer() {
        requireView().findViewById<DragToDismissConstraintLayout>(R.id.dragLayer).let { dragLayer ->
            dragLayer.setupMovableViewIds(
                arrayListOf(
                    R.id.pageSlider,
                    R.id.previewImage,
                    R.id.appIconView,
                    R.id.accentColorView,
                    R.id.whiteBackground,
                    R.id.shadowView,
                    R.id.raysView,
                    R.id.overlayScreen,
                    R.id.avatarPickerEmojisView,
                    R.id.cancelButton,
                    R.id.doneButton,
                    R.id.royaleBanner,
                ),
            )
            dragLayer.setupTouchableViewIds(
                arrayListOf(
                    R.id.appThemePickerScreen,
                    R.id.previewImage,
                    R.id.appIconView,
                    R.id.accentColorView,
                    R.id.whiteBackground,
                    R.id.shadowView,
                ),
            )
            dragLayer.setupCustomOverlayViewIds(
                arrayListOf(
                    R.id.overlayScreen,
                ),
            )
            dragLayer.setListener { core.showEmptyScreen() }
        }
    }

    private fun userSelectedAnItem(id: Long) {
        viewModel.updateSelection(id)
    }

    /**
     * This is the single place the curtain's alpha is written, used by the page callbacks, the
     * tracker and the swipe blending alike.
     */
    private fun updateShadowAlpha(alpha: Float) {
        requireView().findViewById<FrameLayout>(R.id.sliderCurtain).alpha = alpha
    }

    /**
     * Each factory puts exactly one key into the arguments, and that key selects the matching
     * branch in setUpViews.
     */
    companion object {
        private const val ARG_VIPER_CONTEXT = "com.calvalio.droid.royale.AppThemePicker.viper_context"
        private const val ARG_ANALYTIC_SOURCE = "com.calvalio.droid.royale.AppThemePickerScreen.analytic_source"

        @JvmStatic
        fun createForId(id: Long): AppThemePickerScreen {
            return AppThemePickerScreen().apply {
                arguments =
                    Bundle().apply {
                        putLong(ARG_VIPER_CONTEXT, id)
                    }
            }
        }

        @JvmStatic
        fun createForSource(analyticSource: AnalyticSource): AppThemePickerScreen {
            return AppThemePickerScreen().apply {
                arguments =
                    Bundle().apply {
                        // The ordinal is what gets stored, and setUpViews turns it back into a
                        // constant by indexing values().
                        putInt(ARG_ANALYTIC_SOURCE, analyticSource.ordinal)
                    }
            }
        }
    }
}
