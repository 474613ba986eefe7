/*
 * A bottom-sheet style upsell screen that renders a list of upsell items from its view model and
 * acts on the navigation events that model emits. The companion factories pack the launch
 * parameters into the fragment arguments, and setUpViews reads them back to either start an action
 * by id or record an analytics source. Once the view model is loaded, two subscriptions drive
 * everything: upsell updates refill the adapter and slide the view into place, and navigation
 * events are dispatched by their type string. The dismissOnBack flag and the inherited ready and
 * refreshNeeded flags are shared between the update handler, the back-stack check and the
 * transition animator.
 */
package com.calvalio.droid.royale

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.about.AboutFragment
import app.ui.royale.UpsellViewModel
import com.calvalio.CAL.R
import com.calvalio.droid.favorite.FavoriteEditorBottomSheet
import com.calvalio.droid.royale.adapter.cells.visual_items.LongValueListener
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.activity.TransitFragmentActivity
import com.calvalio.droid.shared.core.BillingUtilities
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.royale.Upsell
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout
import royale.adapters.UpsellAdapter
import app.touch.ViewUtils.statusBarHeight
import animation.AnimationInterpolator
import java.util.Locale

class UpsellScreen : BasicViewModuleBaseScreen<UpsellViewModel>(R.layout.upsell_screen, 0, UpsellViewModel::class.java) {
    /**
     * Copied from upsell.visible on every update and read by isFullScreen to decide whether to
     * also leave the interstitial screen underneath.
     */
    private var dismissOnBack: Boolean = false
    /**
     * One adapter per fragment instance: attached to the RecyclerView in onViewCreated and
     * refilled in onUpsellUpdated.
     */
    private var adapter: UpsellAdapter = UpsellAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        TransitApp.getComponent().inject(this)
    }

    /**
     * Uses non-null assertions on the view, so it must run after the view exists; onViewCreated
     * calls it as its last step.
     */
    private fun setupDragLayout() {
        view?.findViewById<DragToDismissConstraintLayout>(R.id.dragToDismissLayout)!!.setupMovableViewIds(arrayListOf(R.id.recyclerView, R.id.overlayScreen, R.id.testView))
        view?.findViewById<DragToDismissConstraintLayout>(R.id.dragToDismissLayout)!!.setupCustomOverlayViewIds(arrayListOf(R.id.overlayScreen))
        view?.findViewById<DragToDismissConstraintLayout>(R.id.dragToDismissLayout)!!.setListener { core.showEmptyScreen() }
        // Pushes the offset view down by the status bar height so the content below it clears the
        // status bar.
        view?.findViewById<View>(R.id.statusBarOffsetView)!!.apply {
            translationY = activity.statusBarHeight.toFloat()
        }
    }

    /**
     * Nothing is shown when the view model returns no dialog for the event.
     */
    private fun showErrorDialog(event: NavigationEvent) {
        viewModel.buildAlertDialog(event, context)?.show()
    }

    /**
     * Every event type the view model can emit needs a branch here, because an unknown type
     * throws. For the picker and favorite-icon branches, event.timestamp is passed as the id
     * argument.
     */
    private fun handleNavigationEvent(event: NavigationEvent) {
        when (event.type) {
            "ShowAvatarPicker" -> core.showAvatarPickerById(event.timestamp)
            "ShowAppThemePicker" -> core.showAppThemePickerById(event.timestamp)
            "ShowManageSubscription" -> {
                // When the fragment is detached the request is dropped; otherwise the URL returned
                // by the callback is opened with an ACTION_VIEW intent.
                activity?.let {
                    BillingUtilities.getManageSubscriptionUrl(it) { url ->
                        startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
                    }
                }
            }
            "ShowWebPage" -> {
                ScreenNavigator.openCustomTab(context, viewModel.webPageUrlFromNavigation(event))
            }
            "ShowContactUs" -> {
                val activity = activity ?: return
                // The email string gets a "+" followed by the device language code, so an English
                // device passes "+en".
                AboutFragment.showEmailDialog(activity, activity.resources.getString(R.string.email_royale_contact, "+${Locale.getDefault().language}"), false, true, UpsellScreen::class.java.name, emptyList())
            }
            "ShowFavoriteIcons" -> FavoriteEditorBottomSheet.createWithContext(event.timestamp).show(childFragmentManager, "editorBottomSheet")
            "ShowErrorAlert" -> showErrorDialog(event)
            "Dismiss" -> core.showEmptyScreen()
            "ShowTermsAndConditions" -> AboutFragment.openTerms(activity as TransitActivity?)
            "ShowBuyStoreProduct" -> {
                val activity = activity ?: return
                // After the billing result arrives, completeBuy's stream marks the data as ready
                // and hides the loading state; the list scrolls back to the first item only when
                // the purchase succeeded.
                BillingUtilities.purchase(viewModel.productIdFromNavigation(event), activity) { result ->
                    val future = viewModel.completeBuy(result, event)
                    future.subscribe {
                        TransitLib.getInstance(context).setDataReady(true)
                        hideLoading()
                        if (result == BillingUtilities.BuyCompletionResult.Succeed) {
                            view?.findViewById<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(0)
                        }
                    }
                }
            }
            "ShowRestorePurchases" -> {
                // Unlike purchase, restoring needs no activity, so it also runs when the fragment
                // is detached.
                BillingUtilities.restorePurchases { result ->
                    viewModel.restorePurchase(result)
                }
            }
            else -> throw RuntimeException("Unknown navigation event ${event.type}")
        }
    }

    private fun onUpsellUpdated(upsell: Upsell) {
        if (upsell.dismissable) showLoading() else hideLoading()
        this.dismissOnBack = upsell.visible
        this.hideLoading()
        // Replaces the displayed items with a list copy of the upsell's visual items.
        this.adapter.submitList(upsell.visualItem.toList())
        // Both branches clear ready so the slide-in runs at most once until ready is set again: a
        // skip-anim launch snaps the view to its resting place, otherwise it slides from the
        // topInset offset set in onViewCreated to 0 over 1000 ms, with elevation raised for the
        // motion.
        if (this.arguments?.getBoolean(KEY_SKIP_ANIM, false) == true) {
            ready = false
            view?.elevation = resources.getDimension(R.dimen.elevation_view_animation)
            view?.apply { translationY = 0f }
        } else if (this.ready) {
            this.ready = false
            view?.elevation = resources.getDimension(R.dimen.elevation_view_animation)
            view?.animate()?.translationY(0f)?.setDuration(1000L)?.setInterpolator(AnimationInterpolator())?.start()
        }
    }

    override fun isFullScreen(): Boolean {
        // Leave the screen as well when it was opened on top of the interstitial upsell
        if (dismissOnBack && parentFragmentManager.backStackEntryCount > 1 && parentFragmentManager.getBackStackEntryAt(parentFragmentManager.backStackEntryCount - 2).name == InterstitialUpsellScreen::class.java.simpleName) {
            core.showEmptyScreen()
        }
        return super.isFullScreen()
    }

    /**
     * Exactly one path runs, and an action id in the arguments takes precedence over any analytics
     * source.
     */
    override fun setUpViews() {
        if (this.arguments?.containsKey(KEY_VIPER_CONTEXT) == true) {
            viewModel.performActionAsync(this.arguments?.getLong(KEY_VIPER_CONTEXT))
        } else if (this.arguments?.containsKey(KEY_ANALYTIC_SOURCE) == true) {
            // The source travels as an enum ordinal; when absent it falls back to
            // PROFILE_SMALL_AD.
            val analyticSource = arguments?.getInt(KEY_ANALYTIC_SOURCE) ?: AnalyticSource.PROFILE_SMALL_AD.ordinal
            val button = arguments?.getString(KEY_ANALYTIC_BUTTON_LABEL, "") ?: ""
            // Only createForAnalyticSourceWithSlogan stores a slogan, so the other launches pass
            // an empty string.
            val label = arguments?.getString(KEY_ANALYTIC_SLOGAN_LABEL, "") ?: ""
            // The stored ordinal is mapped back through values(), so a value outside the enum's
            // range throws here.
            viewModel.trackAnalytics(AnalyticSource.values()[analyticSource], button, label)
        } else {
            viewModel.trackAnalytics(AnalyticSource.PROFILE_SMALL_AD)
        }
    }

    override fun onViewModelLoaded() {
        // Both subscriptions are kept in disposables so they can be released together.
        disposables.add(viewModel.upsellEvents().subscribe { onUpsellUpdated(it) })
        disposables.add(viewModel.navigationEvents().subscribe { handleNavigationEvent(it) })
    }

    /**
     * The returned 0-to-0 animator changes nothing and only makes the transition last 500 ms; the
     * visible motion comes from view.animate. A pending refresh only clears its flag, an exit
     * while resumed slides the view down to topInset over 1000 ms, and any other exit drops the
     * elevation and resets the translation after 200 ms.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val view: View = this.view ?: return null
        if (refreshNeeded) {
            refreshNeeded = false
        } else if (resumed && !enter) {
            view.animate().translationY(topInset.toFloat()).setDuration(1000).setInterpolator(AnimationInterpolator()).start()
        } else if (!enter) {
            view.elevation = 0f
            view.postDelayed({ view.translationY = 0f }, 200L)
        }

        return ValueAnimator.ofInt(0, 0).setDuration(500)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the view offset by topInset so that the first upsell update can slide it up to 0.
        if (ready) view.translationY = topInset.toFloat()
        this.view?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = this.adapter
        this.view?.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = UpsellLinearLayoutManager(requireContext())
        // A null item animator turns off the RecyclerView's change animations when a new list is
        // submitted.
        this.view?.findViewById<RecyclerView>(R.id.recyclerView)!!.itemAnimator = null
        // A tapped item reports a long value, which is forwarded to the view model as the new
        // selection.
        this.adapter.setClickListener(object : LongValueListener {
            override fun onValue(value: Long) {
                viewModel.updateSelection(value)
            }
        }
        )
        setupDragLayout()
    }

    /**
     * Values are stored in arguments by ordinal, so reordering or inserting constants changes how
     * existing ordinals map back in setUpViews.
     */
    enum class AnalyticSource {
        VEHICLE_SHEET, AVATAR_PICKER, THEME_PICKER, LEADERBOARD,
        PROFILE_BIG_AD, PROFILE_SMALL_AD, URL_SCHEME, PACKAGE_PURCHASE_FLOW, FAVORITE_EDITOR, NEARBY_PAYWALL,
        SCHEDULE_PAYWALL, NEARBY_CELL, ROYALE_INTERSTITIAL, SETTINGS
    }

    companion object {
        /**
         * Argument keys are prefixed with the fully qualified class name.
         */
        private const val KEY_VIPER_CONTEXT = "com.calvalio.droid.royale.UpsellScreen.viper_context"
        private const val KEY_SKIP_ANIM = "com.calvalio.droid.royale.UpsellScreen.skip_anim"
        private const val KEY_ANALYTIC_SOURCE = "com.calvalio.droid.royale.UpsellScreen.analytic_source"
        private const val KEY_ANALYTIC_BUTTON_LABEL = "com.calvalio.droid.royale.UpsellScreen.analytic_button_label"
        private const val KEY_ANALYTIC_SLOGAN_LABEL = "com.calvalio.droid.royale.UpsellScreen.analytic_slogan_label"

        @JvmStatic
        fun createForViperContext(actionId: Long, skipInitialAnim: Boolean): UpsellScreen {
            val args = Bundle()
            args.putLong(KEY_VIPER_CONTEXT, actionId)
            args.putBoolean(KEY_SKIP_ANIM, skipInitialAnim)
            return UpsellScreen().apply {
                arguments = args
            }
        }

        @JvmStatic
        fun createForAnalyticSource(analyticSource: AnalyticSource, label: String): UpsellScreen {
            val args = Bundle()
            args.putInt(KEY_ANALYTIC_SOURCE, analyticSource.ordinal)
            args.putString(KEY_ANALYTIC_BUTTON_LABEL, label)
            return UpsellScreen().apply {
                arguments = args
            }
        }

        @JvmStatic
        fun createForAnalyticSourceWithSlogan(analyticSource: AnalyticSource, label: String, description: String): UpsellScreen {
            val args = Bundle()
            args.putInt(KEY_ANALYTIC_SOURCE, analyticSource.ordinal)
            args.putString(KEY_ANALYTIC_BUTTON_LABEL, label)
            args.putString(KEY_ANALYTIC_SLOGAN_LABEL, description)
            return UpsellScreen().apply {
                arguments = args
            }
        }

        /**
         * Hosts the screen in its own activity with only the action id, so KEY_SKIP_ANIM reads as
         * false and the slide-in animation runs.
         */
        fun newIntent(context: Context, actionId: Long): Intent {
            val args = Bundle()
            args.putLong(KEY_VIPER_CONTEXT, actionId)
            return TransitFragmentActivity.createIntent(context, UpsellScreen::class.java, args)
        }
    }
}
