/*
 * Shows an interstitial upsell screen driven by InterstitialUpsellViewModel. setUpViews passes the
 * context id from the arguments to the view model, and onViewModelLoaded subscribes to its upsell
 * and navigation streams. Each upsell emission is bound into the header, spinner, buttons and
 * slideshow, while button taps and slide changes report values back through updateSelection.
 * Navigation events either start a purchase or ask core for the next screen. The shared ready flag
 * links onViewCreated to bindUpsell: the view starts shifted down by topInset, and the first bound
 * upsell slides it to zero, after which the drag layout is wired up.
 */
package com.calvalio.droid.royale

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.calvalio.CAL.R
import com.calvalio.droid.nearby.PlacemarkActionSheetFragment
import com.calvalio.droid.royale.adapter.cells.visual_items.ButtonVisualItemCellHolder
import com.calvalio.droid.royale.adapter.cells.visual_items.SpinnerViewHolder
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.BillingUtilities
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.royale.ButtonVisualItem
import com.calvalio.droid.shared.model.cpp.royale.InterstitialUpsell
import com.calvalio.droid.shared.model.cpp.royale.RoyaleHeaderVisualItem
import com.calvalio.droid.shared.model.cpp.royale.SlideshowVisualItem
import com.calvalio.droid.shared.model.cpp.royale.SpinnerVisualItem
import com.calvalio.droid.shared.model.cpp.royale.VisualItem
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import com.calvalio.droid.shared.util.DimensionUtils
import app.touch.ViewUtils
import app.ui.binding.InterstitialUpsellBinding
import com.calvalio.droid.royale.adapter.cells.visual_items.LongValueListener
import app.ui.royale.InterstitialUpsellViewModel
import royale.adapters.SlideshowAdapter
import animation.AnimationInterpolator
import kotlin.math.ceil

class InterstitialUpsellScreen() : BasicViewModuleBaseScreen<InterstitialUpsellViewModel>(R.layout.upsell_interstitial_screen, 0, InterstitialUpsellViewModel::class.java) {
    /**
     * Stays true until the slideshow is built; after that, any upsell carrying slides returns from
     * bindUpsell before the entrance animation.
     */
    private var slidersInitialized = true
	private lateinit var binding: InterstitialUpsellBinding

	// Scales a point value relative to a 788pt reference screen height
	private fun scaleForScreen(basePaddingInPoints: Int): Float {
		var modifiedPaddingInPoints: Float
		val topOffset = with(ViewUtils) { activity.topOffset }
		val idealScreenHeight = 788
		// Above 788 the base simply gains 16; otherwise it scales with the height and rounds up,
		// e.g. base 84 with topOffset 394 gives ceil(394*84/788) = 42, and topOffset 900 gives
		// 100.
		if (topOffset > idealScreenHeight) {
			modifiedPaddingInPoints = basePaddingInPoints + 16f
		} else {
			modifiedPaddingInPoints = ceil((topOffset * (basePaddingInPoints.toFloat() / idealScreenHeight)).toDouble()).toFloat()
		}
		return modifiedPaddingInPoints
	}

	/**
	 * Event types other than the four handled below are ignored.
	 */
	private fun handleNavigationEvent(navigationEvent: NavigationEvent) {
		when (navigationEvent.type) {
			"ShowBuyStoreProduct" -> {
				val activity = this.activity ?: return

				val productId = viewModel.getProductId(navigationEvent)
				// Loading is shown only once the purchase callback fires; data is marked ready and
				// loading is hidden when the view model's completion observable emits.
				BillingUtilities.purchase(productId, activity) { purchaseState ->
					showLoading()
					viewModel.onBuyCompleted(purchaseState, navigationEvent).subscribe {
						TransitLib.getInstance(this.context).setDataReady(true)
                        hideLoading()
					}
				}
			}
			"Dismiss" -> core.showEmptyScreen()
			"ShowUpsell" -> core.showUpsellForUser(navigationEvent.timestamp, false)
			"ShowThankYou" -> core.showUpsellForUser(navigationEvent.timestamp, true)
		}
	}

	override fun setUpViews() {
		// Only instances built through newInstance carry the context id, so other instances start
		// no view model action here.
		if (arguments?.containsKey(VIPER_CONTEXT_KEY) == true) {
			arguments?.getLong(VIPER_CONTEXT_KEY).let { viewModel.performActionAsync(it) }
		}
	}

	override fun onViewModelLoaded() {
		disposables.add(viewModel.getUpsellObservable().subscribe(this::bindUpsell))
		disposables.add(viewModel.getUpsellNavigationObservable().subscribe(this::handleNavigationEvent))
	}

	/**
	 * Every branch returns the same 500 ms animator from 0 to 0, so the visible motion comes from
	 * view.animate() or direct view changes; with no view, null is returned.
	 */
	override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val view = this.view ?: return null
        // The flag is consumed here, so only the next transition after it is set skips the exit
        // handling.
        val animator = if (this.refreshNeeded) {
            refreshNeeded = false
            ValueAnimator.ofInt(0, 0).setDuration(500)

        } else if (resumed && !enter) {
            // A resumed screen that is leaving slides down by topInset over 1000 ms.
            view.animate().translationY(topInset.toFloat()).setDuration(1000).setInterpolator(AnimationInterpolator()).start()
            ValueAnimator.ofInt(0, 0).setDuration(500)

        } else if (!enter) {
            // Other exits drop the elevation and snap the translation back to zero 200 ms later.
            view.elevation = 0f
            view.postDelayed({ resetTranslationY(view) }, 200L)
            ValueAnimator.ofInt(0, 0).setDuration(500)

        } else {
            ValueAnimator.ofInt(0, 0).setDuration(500)
        }
        return animator
	}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

		val fragmentManager = requireActivity().supportFragmentManager
		val fragments = fragmentManager.fragments
		fragments.forEach {
			if (it is PlacemarkActionSheetFragment) it.collapse(true)
		}

		binding = InterstitialUpsellBinding.bind(view)
		// When ready, the view starts pushed down by topInset, and bindUpsell later animates it to
		// zero.
		if (ready) {
			view.translationY = topInset.toFloat()
		}
	}

	private fun bindUpsell(upsell: InterstitialUpsell) {
		val slides = upsell.slideshowItems
		// The top margin is 84 pt passed through scaleForScreen, then converted from dp to pixels;
		// the same params object is also given to raysView, so both get that margin.
		val headerLayoutParams = binding.upsellHeader.layoutParams as ConstraintLayout.LayoutParams
		headerLayoutParams.topMargin = DimensionUtils.dpToPixels(scaleForScreen(84), activity).toInt() // pt scale
		binding.upsellHeader.layoutParams = headerLayoutParams
		binding.raysView.layoutParams = headerLayoutParams
		// Each optional item is shown only when it has the expected type; otherwise its view is
		// hidden.
		if (upsell.legalNote is SpinnerVisualItem) {
			SpinnerViewHolder(binding.upsellLoadingSpinner.root).bind(upsell.legalNote as SpinnerVisualItem)
			binding.upsellLoadingSpinner.root.visibility = View.VISIBLE

		} else {
			binding.upsellLoadingSpinner.root.visibility = View.GONE
		}

		if (upsell.subheader is ButtonVisualItem) {
			ButtonVisualItemCellHolder(binding.productButton).apply {
				bind(upsell.subheader as ButtonVisualItem, upsell.discount, upsell.currency)
				// Taps forward the button's value to updateSelection.
				clickListener = object : LongValueListener { override fun onValue(value: Long) = viewModel.updateSelection(value) }
			}
			binding.productButton.visibility = View.VISIBLE

		} else {
			binding.productButton.visibility = View.GONE
		}

		if (upsell.plansButton is ButtonVisualItem) {
			ButtonVisualItemCellHolder(binding.plansButton).apply {
				bind(upsell.plansButton as ButtonVisualItem)
				clickListener = object : LongValueListener { override fun onValue(value: Long) = viewModel.updateSelection(value) }
			}
			binding.plansButton.visibility = View.VISIBLE

		} else {
			binding.plansButton.visibility = View.GONE
		}

		(upsell.royaleHeader as? RoyaleHeaderVisualItem)?.let { header ->
			context?.let { binding.raysView.setColorBlend(header.spinningRaysColor.get(it)) }
		}

		if (slides != null) {
			// A later upsell with slides stops here, so neither the slideshow setup nor the
			// entrance animation runs again.
			if (!slidersInitialized) {
				return
			}
			setUpSlideshow(upsell, slides)
			slidersInitialized = false
		}

		if (ready) {
			// Clearing ready first means only the first bound upsell plays the entrance; elevation
			// is raised while the view slides up.
			ready = false
			view?.elevation = resources.getDimension(R.dimen.elevation_view_animation)
			view?.animate()
                ?.translationY(0f)
                ?.setDuration(1000)
                ?.setInterpolator(AnimationInterpolator())
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Drag handling is wired only after the slide-in finishes.
                        setupViews()
                        view?.announceForAccessibility(upsell.accessibilityTitle)
                    }
                })
                ?.start()
		}
	}

	private fun setupViews() {
		binding.dragLayout.setupMovableViewIds(arrayListOf(R.id.interstitialUpsellScrollView))
		binding.dragLayout.setupCustomOverlayViewIds(arrayListOf(R.id.overlayScreen))
		// Dragging the layout dismisses to the empty screen.
		binding.dragLayout.setListener { core.showEmptyScreen() }
		binding.overlayScreen.translationY = with(ViewUtils) { activity.statusBarHeight }.toFloat()
	}

	private fun setUpSlideshow(upsell: InterstitialUpsell, slides: Array<VisualItem>) {
		// Nothing is set up unless the host is a TransitActivity.
		val activity = activity as? TransitActivity
		if (activity != null) {
			// Every slide must be a SlideshowVisualItem, or the cast throws.
			val items = slides.map { it as SlideshowVisualItem }
			val offset = scaleForScreen(56).toInt()
			binding.dotIndicator.setPadding(0, offset, 0, 0)
			binding.upsellPager.setPadding(0, offset, 0, 0)
			binding.upsellPager.adapter = SlideshowAdapter(activity, ArrayList(items))
			// Progress moves the dots to selectingPosition and reports that slide's handle to the
			// view model; progressPercentage is not used.
			binding.upsellPager.setOnIndicatorProgress { selectingPosition, progressPercentage ->
				binding.dotIndicator.onPageScrolled(selectingPosition, 0f)
				viewModel.updateSelection((slides[selectingPosition] as SlideshowVisualItem).nativeHandle)
			}
			binding.upsellPager.setPageTransformer(false) { page, position: Float ->
				when {
					// Pages fade linearly with their distance from the centre, e.g. position -0.25
					// gives alpha 0.75 and 0.4 gives 0.6; centred pages and pages at or beyond
					// ±0.999 stay fully opaque.
					position >= -0.999f && position < 0 -> page.alpha = position + 1
					position <= 0.999f && position > 0 -> page.alpha = 1 - position
					else -> page.alpha = 1f
				}
			}

			// Both kinds of dot are 8 dp squares and differ only by their background drawable.
			val dimSize = DimensionUtils.dpToPixels(8f, context).toInt()
			binding.dotIndicator.setHighlighterViewDelegate {
				return@setHighlighterViewDelegate View(context).apply {
					layoutParams = FrameLayout.LayoutParams(dimSize, dimSize)
					setBackgroundResource(R.drawable.selected_dot)
				}
			}

			binding.dotIndicator.setUnselectedViewDelegate {
				return@setUnselectedViewDelegate View(context).apply {
					layoutParams = FrameLayout.LayoutParams(dimSize, dimSize)
					setBackgroundResource(R.drawable.default_dot)
				}
			}

			binding.dotIndicator.updateIndicatorCounts(binding.upsellPager.indicatorCount)
			// The current slide is found by reference identity; the pager is set one position past
			// its index, while the dot indicator gets the index itself.
			items.forEachIndexed { index, it ->
				if (it.upsellSlide === upsell.currentSlide) {
					binding.upsellPager.currentItem = index + 1
					binding.dotIndicator.onPageSelected(index)
				}
			}
		}
	}

	companion object {
		private const val VIPER_CONTEXT_KEY = "com.calvalio.droid.royale.InterstitialUpsellScreen.viper_context"

		/**
		 * Stores contextId in the arguments under VIPER_CONTEXT_KEY, which setUpViews reads back.
		 */
		@JvmStatic
		fun newInstance(contextId: Long): InterstitialUpsellScreen {
			return createInstance(contextId)
		}

		private fun createInstance(contextId: Long): InterstitialUpsellScreen {
			val arguments = Bundle().apply {
				putLong(VIPER_CONTEXT_KEY, contextId)
			}

			return InterstitialUpsellScreen().apply {
				this.arguments = arguments
			}
		}

		/**
		 * Called by the delayed exit step in onCreateAnimator.
		 */
		private fun resetTranslationY(view: View) {
			view.translationY = 0f
		}
	}
}
