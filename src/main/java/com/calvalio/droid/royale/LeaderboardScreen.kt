/*
 * Shows a leaderboard as a swipeable set of pages, with a bottom strip for the current user's rank
 * and a header colored from the leaderboard or the route. setUpViews reads the context id and
 * optional route from the arguments and hands the id to the view model. onViewModelLoaded then
 * subscribes to the leaderboard and navigation streams. Each leaderboard emission rebuilds or
 * rebinds one LeaderboardPageView per page and reselects the pager's current item. selectPage
 * makes that page current and wires its current user, shadow alpha and padding into the shared
 * strip and overlay. The companion builds instances and intents under the same argument keys that
 * setUpViews reads.
 */
package com.calvalio.droid.royale

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.calvalio.CAL.R
import com.calvalio.droid.royale.service.LeaderboardBusinessService
import com.calvalio.droid.shared.activity.TransitFragmentActivity
import com.calvalio.droid.shared.model.cpp.Banner
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.model.cpp.royale.CurrentUserEntry
import com.calvalio.droid.shared.model.cpp.royale.Leaderboard
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import com.calvalio.droid.shared.ui.AvatarView
import com.calvalio.droid.shared.ui.LeaderboardPageView
import com.calvalio.droid.shared.ui.RoyaleBanner
import com.calvalio.droid.shared.ui.ServiceNameView
import com.calvalio.droid.shared.ui.Slider
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissOverlay
import com.calvalio.droid.shared.ui.PagerSelectionTracker
import com.calvalio.droid.shared.ui.PageChangeCallback
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.ScrollPagingDirection
import com.calvalio.droid.shared.util.SmartStringFormatter
import com.calvalio.droid.shared.util.ThemeHelper
import app.ui.royale.LeaderboardViewModel
import extensions.onClick
import app.touch.ViewUtils
import animation.AnimationInterpolator

class LeaderboardScreen : BasicViewModuleBaseScreen<LeaderboardViewModel>(R.layout.leaderboard_screen, 0, LeaderboardViewModel::class.java) {
	private var leaderboard: Leaderboard? = null
	private var nearbyRoute: NearbyRoute? = null
	/**
	 * Written by SliderMeasureListener once the slider is laid out, as slider height divided by
	 * rank cell height, so 900 px over 60 px cells gives 15. It stays 0 until then and is passed
	 * to each page in selectPage.
	 */
	internal var visibleRowCount: Int = 0
	/**
	 * Page made current by selectPage, or null when the pager index has no page view yet; tapping
	 * the bottom strip scrolls this page to the current user.
	 */
	private var currentPage: LeaderboardPageView? = null
	/**
	 * Every assignment refreshes the strip, even with the same value; assigning null leaves the
	 * strip's previous content, because updateCurrentUserView does nothing on null.
	 */
	private var currentUser: CurrentUserEntry? = null
		set(value) {
			field = value
			updateCurrentUserView()
		}

	/**
	 * Nullable so that the first assignment of either true or false differs from null and always
	 * triggers the strip animation; repeating a value is ignored.
	 */
	private var currentUserVisible: Boolean? = null
		set(value) {
			if (field != value) {
				field = value
				setBottomUserRankVisibility(value ?: false, true)
			}
		}

	/**
	 * During swipes, onPageOffset writes alpha straight to the view without touching this field,
	 * so the field holds only what selectPage or a page's shadow callback last set.
	 */
	private var overlayAlpha: Float = 0f
		set(value) {
			if (field != value) {
				field = value
				applyOverlayAlpha(value)
			}
		}

	/**
	 * Natural height of the bottom strip from updateCurrentUserView; it is the hidden offset in
	 * setBottomUserRankVisibility and the space each page reserves.
	 */
	private var bottomUserRankHeight: Int = 0

	/**
	 * Indexes match leaderboard.pages, so pages[i] shows page i of the last bound leaderboard.
	 */
	private val pages: ArrayList<LeaderboardPageView> = arrayListOf()
	private var primaryTextColor = Color.WHITE
	private var secondaryTextColor = Color.WHITE

	override fun onViewRecreated(recreated: Boolean?) {
		super.onViewRecreated(recreated)
		// The old page views belong to the discarded view hierarchy, so the list is emptied and
		// showLeaderboard creates fresh ones.
		pages.clear()
	}

	override fun setUpViews() {
		// Both arguments are optional; the view model is only started when the context id is
		// present.
		if (arguments?.containsKey("com.calvalio.droid.royale.Leaderboard.viper_context") == true) {
			val viperContext = arguments?.getLong("com.calvalio.droid.royale.Leaderboard.viper_context")
			viewModel.performActionAsync(viperContext)
		}

		if (arguments?.containsKey("com.calvalio.droid.royale.Leaderboard.nearby_route") == true) {
			// The route is only read by applyLeaderboardHeader(null), which colors the header
			// before any leaderboard arrives.
			nearbyRoute = arguments?.getSerializable("com.calvalio.droid.royale.Leaderboard.nearby_route") as NearbyRoute
		}
	}

	override fun onViewModelLoaded() {
		// Loading is shown only while no leaderboard has been bound; the field survives view
		// recreation, so a rebuilt view skips it.
		if (leaderboard == null) {
			showLoading()
		}

		// Both subscriptions go into disposables; every emission rebinds the whole screen.
		disposables.add(viewModel.getLeaderboardObservable().subscribe {
			showLeaderboard(it)
		})

		disposables.add(viewModel.getLeaderboardNavigationObservable().subscribe {
			handleNavigationEvent(it)
		})
	}

	private fun showLeaderboard(leaderboard: Leaderboard) {
		this.leaderboard = leaderboard
		applyLeaderboardHeader(leaderboard)

		// Without a context, no page is built or bound and the banner and tabs stay as they were.
		context?.let { context ->
			for (i in (0..leaderboard.pages.size - 1)) {
				val page: LeaderboardPageView
				// Existing views are reused by index. Each new view is appended and the slider
				// gets the full list again, so going from none to two pages calls setPages twice,
				// with one and then two views.
				if (i in pages.indices) {
					page = pages[i]
				} else {
					page = LeaderboardPageView(context)
					pages.add(page)
					requireView().findViewById<Slider>(R.id.leaderboardSlider).setPages(pages, null, this)
				}

				page.bindPage(leaderboard.pages[i], primaryTextColor)
			}
			// Reselecting the current item refreshes the loading state, current user and overlay
			// from the new data.
			selectPage(requireView().findViewById<Slider>(R.id.leaderboardSlider).binding.viewPager.currentItem)

			val banner: Banner? = leaderboard.banner
			if (banner == null) {
				requireView().findViewById<RoyaleBanner>(R.id.royaleBanner).visibility = View.GONE
			} else {
				requireView().findViewById<RoyaleBanner>(R.id.royaleBanner).bindBanner(banner)
				requireView().findViewById<RoyaleBanner>(R.id.royaleBanner).visibility = View.VISIBLE

				// The banner is clickable only when the leaderboard has an expiry, which is read
				// again at click time.
				if (leaderboard.expiry != null) {
					requireView().findViewById<RoyaleBanner>(R.id.royaleBanner).onClick {
						leaderboard.expiry?.let { expiry ->
							viewModel.updateSelection(expiry)
						}
					}
				} else {
					// Clearing both the listener and the clickable flag drops a listener left by
					// an earlier binding that had an expiry.
					requireView().findViewById<RoyaleBanner>(R.id.royaleBanner).setOnClickListener(null)
					requireView().findViewById<RoyaleBanner>(R.id.royaleBanner).isClickable = false
				}
			}

			// The first tab shows the first page's formatted date and the second tab a fixed
			// lifetime label; a tab is left unchanged when its page is absent.
			leaderboard.pages.getOrNull(0)?.let {
				requireView().findViewById<TextView>(R.id.primaryTab).text = SmartStringFormatter.getPlainText(it.date, false, context)
			}

			leaderboard.pages.getOrNull(1)?.let { _ ->
				requireView().findViewById<TextView>(R.id.secondaryTab).text = getString(R.string.go_stats_lifetime)
			}
		}

		// The entrance runs once: clearing ready stops later emissions from repeating it. The view
		// starts offset by topInset from onViewCreated and slides to 0 after the next layout, when
		// the bound pages are measured; the listener removes itself so it fires once.
		if (ready) {
			ready = false
			view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
				override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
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
	}

	/**
	 * The returned animator does nothing for 500 ms, keeping the transaction alive while the view
	 * animates itself. A pending refresh consumes its flag without motion. A resumed screen that
	 * exits slides down by topInset over 1000 ms. Any other exit drops elevation and resets
	 * translation after 200 ms.
	 */
	override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
		val view = view ?: return null
		if (refreshNeeded) {
			refreshNeeded = false
		} else if (resumed && !enter) {
			view.animate()
				.translationY(topInset.toFloat())
				.setDuration(1000)
				.setInterpolator(AnimationInterpolator())
				.start()
		} else if (!enter) {
			view.elevation = 0f
			view.postDelayed({ view.translationY = 0f }, 200)
		}
		return ValueAnimator.ofInt(0, 0).setDuration(500)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		view.findViewById<Slider>(R.id.leaderboardSlider).overScrollMode = View.OVER_SCROLL_NEVER

		// Only a ready screen starts pushed down for the entrance in showLeaderboard and gets
		// drag-to-dismiss.
		if (ready) {
			view.translationY = topInset.toFloat()
			setupDragToDismiss()
		}
		view.setPadding(view.paddingLeft, cachedInsetTop, view.paddingRight, view.paddingBottom)

		view.findViewById<View>(R.id.bottomUserRank).onClick {
			currentPage?.scrollToCurrentUser()
		}

		// With null, the header takes its colors from nearbyRoute. It must run before the
		// setTextColor calls below, which read the colors it sets; with neither route nor
		// leaderboard, the colors stay white.
		applyLeaderboardHeader(null)
		view.findViewById<TextView>(R.id.rankTitle).setTextColor(primaryTextColor)
		view.findViewById<TextView>(R.id.primaryTab).setTextColor(primaryTextColor)
		view.findViewById<TextView>(R.id.secondaryTab).setTextColor(secondaryTextColor)

		context?.also { context ->
			PagerSelectionTracker(view.findViewById<Slider>(R.id.leaderboardSlider).binding.viewPager, object : PageChangeCallback {
				// After a settled swipe, sorting follows the new position, the previous page's
				// rays fade out, and the selected tab gets the primary color while the other gets
				// the secondary color.
				override fun onSelectedPageChanged(position: Int, lastPosition: Int) {
					viewModel.setSortOrder(position)
					pages[lastPosition].setRaysAlpha(0f)
					selectPage(position)

					if (position == 0) {
						requireView().findViewById<TextView>(R.id.primaryTab).setTextColor(primaryTextColor)
						requireView().findViewById<TextView>(R.id.secondaryTab).setTextColor(secondaryTextColor)
					} else {
						requireView().findViewById<TextView>(R.id.secondaryTab).setTextColor(primaryTextColor)
						requireView().findViewById<TextView>(R.id.primaryTab).setTextColor(secondaryTextColor)
					}
				}

				// Rays cross-fade with the offset, so at 0.3 the current page shows 0.7 and the
				// next 0.3. The overlay only changes when shadows differ. If the next page has
				// none, the current shadow fades, 0.8 at offset 0.25 giving 0.6. Otherwise the
				// larger of the current shadow and the scaled next one wins: current 0.2, next
				// 0.8, offset 0.5 gives max(0.2, 0.4) = 0.4.
				override fun onPageOffset(position: Int, positionOffset: Float, positionOffsetPixels: Int, nextPosition: Int?, scrollDirection: ScrollPagingDirection) {
					if (nextPosition != null) {
						viewModel.setFilter(nextPosition)
						val currentPage = pages[position]
						val nextPage = pages[nextPosition]

						currentPage.setRaysAlpha(1f - positionOffset)
						nextPage.setRaysAlpha(positionOffset)

						if (currentPage.shadowAlpha != nextPage.shadowAlpha) {
							applyOverlayAlpha(if (nextPage.shadowAlpha == 0f) {
								currentPage.shadowAlpha * (1f - positionOffset)
							} else {
								currentPage.shadowAlpha.coerceAtLeast(nextPage.shadowAlpha * positionOffset)
							})
						}
					}
				}
			})

			// The tabs jump to the first or second page.
			view.findViewById<TextView>(R.id.primaryTab).setOnClickListener {
				view.findViewById<Slider>(R.id.leaderboardSlider).setPage(0)
			}

			view.findViewById<TextView>(R.id.secondaryTab).setOnClickListener {
				view.findViewById<Slider>(R.id.leaderboardSlider).setPage(1)
			}
		}

		// The row count is taken from a layout listener because the slider has no height yet at
		// this point.
		setupSliderMeasurement()

		requireView().findViewById<Slider>(R.id.leaderboardSlider).elevation = 0f
	}

	/**
	 * Pinned pages keep the loading indicator shown. When no view exists at the index, the strip
	 * hides and the overlay clears; otherwise the page's shadow changes feed overlayAlpha from now
	 * on.
	 */
	fun selectPage(index: Int) {
		leaderboard?.pages?.get(index)?.let {
			if (it.isPinned) {
				showLoading()
			} else {
				hideLoading()
			}
		}

		val page = pages.getOrNull(index)
		currentPage = page
		if (page != null) {
			currentUser = page.currentUser
			currentUserVisible = true
			overlayAlpha = page.shadowAlpha
			page.onShadowAlphaChange = {
				overlayAlpha = it
			}
			// Padding uses the last measured row count, which is 0 if the slider has not been laid
			// out yet.
			page.setupShouldAddPadding(visibleRowCount)
			page.setRaysAlpha(1f)
			page.startRaysAnimation()
			page.setupBottomCurrentUserHeight(bottomUserRankHeight)
		} else {
			currentUser = null
			currentUserVisible = false
			overlayAlpha = 0f
		}
	}

	/**
	 * Drag-to-dismiss moves the list and rays, fades the listed overlays, accepts touches on the
	 * screen root, and shows the empty screen when dismissed.
	 */
	private fun setupDragToDismiss() {
		requireView().findViewById<DragToDismissConstraintLayout>(R.id.dragToDismissLayout).setupMovableViewIds(arrayListOf(R.id.leaderboardRecyclerView, R.id.raysView))
		requireView().findViewById<DragToDismissConstraintLayout>(R.id.dragToDismissLayout).setupCustomOverlayViewIds(arrayListOf(R.id.dismissLeaderboardPage, R.id.leaderboardCustomOverlay))
		requireView().findViewById<DragToDismissConstraintLayout>(R.id.dragToDismissLayout).setupTouchableViewIds(arrayListOf(R.id.leaderboardScreen))
		requireView().findViewById<DragToDismissConstraintLayout>(R.id.dragToDismissLayout).setListener { core.showEmptyScreen() }

		// The overlay spans the space above the sheet so it can be dragged down from there
		view?.findViewById<DragToDismissOverlay>(R.id.dragOverlay)?.context?.let { context ->
			if (context is Activity) {
				view?.findViewById<DragToDismissOverlay>(R.id.dragOverlay)?.apply {
					// The overlay height is set from ViewUtils' topOffset only when its context is
					// an Activity.
					layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
						height = with(ViewUtils) { context.topOffset }
						bottomMargin = 1
					}
				}
			}
		}
	}

	/**
	 * The page shadow level is shown as the opacity of the rays container.
	 */
	private fun applyOverlayAlpha(alpha: Float) {
		requireView().findViewById<FrameLayout>(R.id.raysContainer).alpha = alpha
	}

	/**
	 * With a leaderboard, its colors are used and the secondary color is the foreground at 50%
	 * alpha. Without one, the route decides: dark mode uses white shades, routes asking for white
	 * text use their text color at full and half alpha, and all others use fixed dark colors. New
	 * colors reach the tabs only through later setTextColor calls and reach the pages through
	 * bindPage.
	 */
	private fun applyLeaderboardHeader(leaderboard: Leaderboard?) {
		val context = context ?: return
		if (leaderboard != null) {
			leaderboard.service?.also {
				requireView().findViewById<ServiceNameView>(R.id.serviceNameView).updateServiceName(it)
				requireView().findViewById<ServiceNameView>(R.id.serviceNameView).contentDescription = it.shortName
			}
			requireView().findViewById<DragToDismissConstraintLayout>(R.id.dragToDismissLayout).setBackgroundColor(leaderboard.backgroundColor.get(context))
			primaryTextColor = leaderboard.foregroundColor.get(context)
			secondaryTextColor = ColorUtils.withAlphaPercent(50, leaderboard.foregroundColor.get(context))
		} else {
			nearbyRoute?.also {
				requireView().findViewById<ServiceNameView>(R.id.serviceNameView).updateServiceName(ServiceName(it))
				requireView().findViewById<DragToDismissConstraintLayout>(R.id.dragToDismissLayout).setBackgroundColor(it.getBackgroundColor(context))
				if (ThemeHelper.isDarkMode) {
					primaryTextColor = ContextCompat.getColor(requireView().findViewById<TextView>(R.id.primaryTab).context, R.color.white)
					secondaryTextColor = ContextCompat.getColor(requireView().findViewById<TextView>(R.id.secondaryTab).context, R.color.white_trans_50)
				} else if (it.shouldUseWhiteAsTextColor()) {
					primaryTextColor = it.getTextColor(context)
					secondaryTextColor = ColorUtils.withAlphaPercent(50, primaryTextColor)
				} else {
					primaryTextColor = ContextCompat.getColor(requireView().findViewById<TextView>(R.id.primaryTab).context, R.color.raw_blackPearl)
					secondaryTextColor = ContextCompat.getColor(requireView().findViewById<TextView>(R.id.primaryTab).context, R.color.black_trans_60)
				}
			}
		}
	}

	private fun updateCurrentUserView() {
		currentUser?.let { entry ->
			requireView().findViewById<AvatarView>(R.id.currentUserAvatar).bind(entry.avatar)
			requireView().findViewById<AvatarView>(R.id.currentUserAvatar).setOnClickListener {
				viewModel.updateSelection(entry.avatar.userAction)
			}
			SmartStringFormatter.setSmartText(entry.title, requireView().findViewById(R.id.currentUserName))

			// The strip is measured at the full screen width exactly and with an unbounded height
			// to get its natural height before layout; on a 1080 px wide screen it is measured at
			// exactly 1080 px.
			val wms = View.MeasureSpec.makeMeasureSpec(requireView().findViewById<View>(R.id.bottomUserRank).resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
			val hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
			requireView().findViewById<ConstraintLayout>(R.id.bottomUserRank).measure(wms, hms)
			bottomUserRankHeight = requireView().findViewById<ConstraintLayout>(R.id.bottomUserRank).measuredHeight
			currentPage?.setupBottomCurrentUserHeight(bottomUserRankHeight)
		}
	}

	private fun setupSliderMeasurement() {
		val slider = requireView().findViewById<View>(R.id.leaderboardSlider)
		slider.viewTreeObserver.addOnGlobalLayoutListener(SliderMeasureListener(slider, this))
	}

	/**
	 * Showing makes the strip VISIBLE and slides it to 0; hiding slides it down by its measured
	 * height but leaves it VISIBLE. It returns early when already at the target. A damping ratio
	 * of 1 lets the spring settle without bounce.
	 */
	private fun setBottomUserRankVisibility(visible: Boolean, animate: Boolean) {
		requireView().findViewById<ConstraintLayout>(R.id.bottomUserRank).let {
			if (visible) {
				it.visibility = View.VISIBLE
			}

			val targetTranslationY = if (visible) 0f else bottomUserRankHeight.toFloat()
			if (targetTranslationY == it.translationY) {
				return
			} else if (animate) {
				SpringAnimation(it, DynamicAnimation.TRANSLATION_Y, targetTranslationY).apply {
					spring.stiffness = 1500f
					spring.dampingRatio = 1f
					start()
				}
			} else {
				it.translationY = targetTranslationY
			}
		}
	}

	/**
	 * Only the two known types navigate; any other type throws inside the subscriber.
	 */
	private fun handleNavigationEvent(vo: NavigationEvent) {
		when (vo.type) {
			"ShowUpsell" -> core.showUpsell(UpsellScreen.AnalyticSource.LEADERBOARD)
			"ShowAvatarPicker" -> core.showAvatarPicker(AvatarPickerScreen.AnalyticSource.LEADERBOARD)
			else -> throw RuntimeException("Unknown navigation event " + vo.type)
		}
	}

	/**
	 * The ordinal is passed to createContextForRoute, so reordering these entries changes the
	 * value sent.
	 */
	enum class AnalyticSource {
		/**
		 * Ordinals run from 0 for VEHICLE_SHEET to 3 for PROFILE_ROUTE.
		 */
		VEHICLE_SHEET,
		GO_STATS,
		ROUTE_DETAILS,
		PROFILE_ROUTE,
	}

	/**
	 * newInstance stores only the context id, so such a screen has no route for header colors
	 * before data arrives. The route variants build the id from the route and the source ordinal
	 * and store both; createIntent hosts the screen in TransitFragmentActivity with the same
	 * arguments.
	 */
	companion object {
		@JvmStatic
		fun newInstance(viperContext: Long): LeaderboardScreen =
			LeaderboardScreen().also {
				it.arguments = Bundle().apply {
					putLong("com.calvalio.droid.royale.Leaderboard.viper_context", viperContext)
				}
			}

		@JvmStatic
		fun newInstanceForRoute(nearbyRoute: NearbyRoute, analyticSource: AnalyticSource): LeaderboardScreen {
			val viperContext = LeaderboardBusinessService.createContextForRoute(nearbyRoute, analyticSource.ordinal)
			return LeaderboardScreen().also {
				it.arguments = Bundle().apply {
					putSerializable("com.calvalio.droid.royale.Leaderboard.nearby_route", nearbyRoute)
					putLong("com.calvalio.droid.royale.Leaderboard.viper_context", viperContext)
				}
			}
		}

		fun createIntent(context: Context, nearbyRoute: NearbyRoute, analyticSource: AnalyticSource): Intent {
			val viperContext = LeaderboardBusinessService.createContextForRoute(nearbyRoute, analyticSource.ordinal)
			val arguments = Bundle().apply {
				putLong("com.calvalio.droid.royale.Leaderboard.viper_context", viperContext)
				putSerializable("com.calvalio.droid.royale.Leaderboard.nearby_route", nearbyRoute)
			}
			return TransitFragmentActivity.createIntent(context, LeaderboardScreen::class.java, arguments)
		}
	}
}
