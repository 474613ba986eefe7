/*
 * Shows one banner at a time in a sliding strip, picking it from banners that arrive over the
 * EventBus grouped by filter. onBannerChanged stores each filter's set in the two-level
 * SparseArray, and showBestBanner scans them through isDisplayable. showBanner then binds the
 * winner to either the Royale child or the standard title/message/image layout and wires the click
 * handler. currentBanner and bannerClickListener are the shared state, and hide clears both. Size
 * changes, shows and hides post an IndexedEvent with the strip's height, which is 0 when hidden.
 * shouldUpdate must not change while attached, because detach checks it again before
 * unregistering.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.calvalio.droid.banner.service.BannerBusinessService
import com.calvalio.droid.royale.UpsellScreen
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.events.BannerEventBus
import com.calvalio.droid.shared.model.cpp.Banner
import com.calvalio.droid.shared.model.cpp.BannerFlagship
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.riding.BannerViewModel
import com.calvalio.droid.shared.model.cpp.riding.TransitRide
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.QueryStringBuilder
import com.calvalio.droid.shared.util.SmartStringFormatter
import app.ui.binding.TransitBannerBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TransitBanner : FrameLayout, View.OnClickListener {
    lateinit var binding: TransitBannerBinding
    lateinit var navigator: ScreenNavigator

    init {
        // Init blocks run before the secondary constructor body, so this injection happens before
        // the binding is inflated.
        TransitApp.getComponent().inject(this)
    }

    /**
     * The banner on screen, or null when hidden. containsCurrentBanner and showBestBanner compare
     * it by equality, while showBanner compares it by identity.
     */
    var currentBanner: Banner? = null

    /**
     * onClick calls this with the whole banner view rather than the tapped child. showBanner
     * replaces it for each banner, and hide resets it to null.
     */
    var bannerClickListener: OnClickListener? = null

    /**
     * The outer key is the Banner.Filter ordinal. The inner array is the set an ADD event
     * delivered for that filter, replaced whole on every ADD.
     */
    var banners = SparseArray<SparseArray<Banner>>()

    /**
     * Gates EventBus registration and the refresh on attach. Flipping it while attached would
     * leave register and unregister unbalanced.
     */
    var shouldUpdate: Boolean = true

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        binding = TransitBannerBinding.inflate(LayoutInflater.from(context), this)
        binding.bannerDismiss.setOnClickListener { onDismissClicked(it) }
        // Taps go through onClick, so a listener that showBanner swaps in takes effect without
        // rebinding the view.
        binding.bannerContent.setOnClickListener(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode && shouldUpdate) {
            EventBus.getDefault().register(this)
            // Registration comes first, so any event this refresh posts is not missed.
            BannerBusinessService.refreshBanners()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode && shouldUpdate) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Lets listeners offset their content by the banner's current height.
        EventBus.getDefault().post(BannerEventBus.IndexedEvent(h))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBannerChanged(event: BannerEventBus.BannerEvent): Boolean {
        var refresh = false
        val filterValue = event.filter ?: return false
        val action = event.action
        if (action != null) {
            when (action) {
                BannerEventBus.Action.ADD -> {
                    banners.put(filterValue.ordinal, event.banners)
                    // A current banner from another filter is left in place; showBestBanner still
                    // weighs it through isMoreImportant.
                    if (currentBanner?.filter == null || currentBanner?.filter == event.filter) {
                        if (!containsCurrentBanner(event.banners!!)) {
                            currentBanner = null
                        }
                    }
                    refresh = true
                }
                BannerEventBus.Action.REMOVE -> {
                    banners.remove(filterValue.ordinal)
                    if (currentBanner != null) {
                        if (filterValue == currentBanner?.filter) currentBanner = null
                    }
                    refresh = true
                }
                BannerEventBus.Action.REMOVE_ALL -> {
                    banners.clear()
                    hide()
                }
            }
        }
        if (refresh) {
            // Reassigned here, so an ADD that leaves the same banner on screen still returns
            // false.
            refresh = showBestBanner()
        }
        return refresh
    }

    fun hasCurrentBanner(): Boolean {
        return currentBanner != null
    }

    override fun onClick(v: View) {
        if (bannerClickListener != null) {
            bannerClickListener?.onClick(this)
        }
    }

    private fun onDismissClicked(view: View) {
        dismissCurrentBanner()
    }

    fun setImage(imageViewModel: ImageViewModel?) {
        if (imageViewModel != null) {
            binding.bannerImage.visibility = View.VISIBLE
            binding.bannerImage.setImageModel(imageViewModel)
        } else {
            // With no model the image slot collapses, and the text keeps the freed space.
            binding.bannerImage.visibility = GONE
        }
    }

    fun setBackground(color: Int) {
        // Tints the content's existing background drawable in place rather than setting a new one.
        ImageLoader.tintDrawable(binding.bannerContent.background, color)
    }

    fun setTextColor(color: Int) {
        binding.bannerTitle.setTextColor(color)
        binding.bannerMessage.setTextColor(color)
        binding.bannerDismiss.setColorFilter(color)
    }

    private fun hideBanner() {
        // Runs as the end action of hide's slide-up, so visibility changes only after the 200 ms
        // animation.
        visibility = View.GONE
    }

    fun isBannerVisible(): Boolean {
        return visibility == VISIBLE
    }

    private fun refreshBanner() {
        showBestBanner()
    }

    private fun setUrlClickListener(banner: Banner) {
        val bannerUrl = banner.parsedBannerUrl
        // parsedBannerUrl is read once and captured by the listener.
        bannerClickListener = OnClickListener { view -> onUrlClicked(banner, bannerUrl, view) }
    }

    private fun onUrlClicked(banner: Banner, bannerUrl: String?, view: View) {
        banner.logTapped()
        val bUrl = banner.url
        openUrl(bUrl, bannerUrl)
    }

    /**
     * Does nothing for an empty URL. A URL not starting with "transit", or a missing parsed URL,
     * opens in a custom tab using the parsed URL when present. Otherwise the parsed URL gets
     * source=banner added and is launched as an ACTION_VIEW intent.
     */
    fun openUrl(bUrl: String, bannerUrl: String?) {
        if (bUrl.isNotEmpty()) {
            if (!bUrl.startsWith("transit") || bannerUrl == null) ScreenNavigator.openCustomTab(context, bannerUrl ?: bUrl)
            else {
                val url = QueryStringBuilder.addParameter(bannerUrl, "source", "banner")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
            }
        }
    }

    private fun onUpsellClicked(view: View) {
        dismissCurrentBanner()
        // The banner is dismissed before navigating, so it is gone when the user returns.
        navigator.showUpsell(UpsellScreen.AnalyticSource.URL_SCHEME)
    }

    private fun onCloseClicked(view: View) {
        dismissCurrentBanner()
    }

    /**
     * Dismisses the permissions banner, then asks the hosting activity to re-evaluate riding mode.
     */
    private fun onPermissionsClicked(banner: Banner, v: View) {
        banner.dismiss()
        (v.context as TransitActivity).refreshRidingMode()
    }

    /**
     * Riding-mode view models are also dismissed through TransitRide. Banners with id 0 have no
     * stored dismissal, which isDisplayable skips for them, so their whole filter group is emptied
     * instead. After hiding, a re-selection runs 250 ms later if any filter group remains; an
     * emptied group still counts toward size().
     */
    fun dismissCurrentBanner() {
        val toDismiss = currentBanner
        if (toDismiss != null) {
            if (toDismiss.filter == Banner.Filter.RIDING_MODE) {
                if (toDismiss is BannerViewModel) TransitRide.dismissBanner(toDismiss)
            }
            if (toDismiss.id == 0) {
                if (toDismiss.filter != null) {
                    val filterBanners = banners[toDismiss.filter.ordinal]
                    filterBanners?.clear()
                }
            }
            else toDismiss.dismiss()
        }
        hide()
        if (banners.size() != 0) {
            postDelayed({ this.refreshBanner() }, 250)
        }
    }

    /**
     * Equality scan over the set's values. Returns false when nothing is showing or the set is
     * empty.
     */
    private fun containsCurrentBanner(banners: SparseArray<Banner>): Boolean {
        if (currentBanner != null) {
            val size = banners.size()
            if (size > 0) {
                var i = 0
                do {
                    if (currentBanner == banners[banners.keyAt(i)]) {
                        return true
                    }
                } while (++i < size)
            }
        }
        return false
    }

    /**
     * Slides the strip up by its own height, then clears the current banner and its listener and
     * posts height 0.
     */
    fun hide() {
        var height = height
        if (height == 0) {
            // Not laid out yet: measure to know how far to slide up
            measureForSlide()
            height = measuredHeight
        }
        // A negative y means the strip already sits above its slot, so it is simply made GONE
        // without animating.
        if (y >= 0) {
            val viewPropertyAnimatorCompat = ViewCompat.animate(this)
            viewPropertyAnimatorCompat.translationY(-height.toFloat())
            viewPropertyAnimatorCompat.setDuration(200)
            viewPropertyAnimatorCompat.withEndAction { hideBanner() }
            viewPropertyAnimatorCompat.start()
        } else visibility = GONE
        currentBanner = null
        bannerClickListener = null
        EventBus.getDefault().post(BannerEventBus.IndexedEvent(0))
    }

    /**
     * Walks filters in declaration order and each set in key order. Every displayable banner, and
     * the current one when met, overwrites bestBanner, so the last match wins. For example, with
     * filter A holding the current banner and filter B holding a displayable one, B's banner is
     * chosen. The method returns false when the winner equals the current banner, and it hides the
     * strip when nothing qualifies.
     */
    fun showBestBanner(): Boolean {
        var bestBanner: Banner? = null
        for (bannerFilter in Banner.Filter.values()) {
            val filterBanners = banners[bannerFilter.ordinal]
            if (filterBanners == null || filterBanners.size() == 0) continue
            val size = filterBanners.size()
            if (size > 0) {
                var i = 0
                do {
                    val newBanner: Banner? = filterBanners.valueAt(i)
                    if (newBanner != null) {
                        if (isDisplayable(newBanner)) bestBanner = newBanner
                        if (currentBanner != null && currentBanner == newBanner) {
                            bestBanner = newBanner
                        }
                    }
                } while (++i < size)
            }
        }

        if (bestBanner != null) {
            if (currentBanner == null || currentBanner != bestBanner) {
                return showBanner(bestBanner)
            }
        }
        if (bestBanner == null) {
            hide()
        }
        return false
    }

    /**
     * Rejects null, banners outside this view's filter (a null filter accepts all) and banners the
     * current banner outranks. Banners with id 0 bypass the dismissal check.
     */
    fun isDisplayable(newBanner: Banner?): Boolean {
        return newBanner != null && (this.filter == null || this.filter == newBanner.filter)
                && currentBanner?.isMoreImportant(newBanner) != true
                && (newBanner.id == 0 || !newBanner.wasDismissed())
    }

    /**
     * BannerFlagship is loaded before the title check, so a flagship gets its load call even when
     * no title follows. toUpdate uses identity, so an equal but distinct object still restarts the
     * slide.
     */
    fun showBanner(banner: Banner?): Boolean {
        if (banner is BannerFlagship) banner.load(context)
        if (banner == null || banner.title == null) return false
        val toUpdate = currentBanner !== banner
        currentBanner = banner

        // Royale banners use their own child view. Those with a URL reuse the URL handler; the
        // rest open the upsell screen.
        if (banner.bannerLayout == Banner.BannerLayout.Royale) {
            binding.bannerContent.visibility = GONE
            binding.royaleBanner.visibility = VISIBLE
            binding.royaleBanner.setBannerTitle(banner.title)
            binding.royaleBanner.setTextColor(banner.textColor.light)
            binding.royaleBanner.setBackgroundBannerColor(banner.color.light)
            val bannerUrl = banner.url
            if (bannerUrl.isNotEmpty()) {
                setUrlClickListener(banner)
                // setUrlClickListener has just set the listener, so the null check always passes
                // here.
                if (bannerClickListener != null) binding.royaleBanner.setOnBannerClickListener(bannerClickListener!!)
            } else binding.royaleBanner.setOnBannerClickListener { onUpsellClicked(it) }
            binding.royaleBanner.setDismissClickListener { onCloseClicked(it) }
        } else {
            binding.royaleBanner.visibility = GONE
            binding.bannerContent.visibility = VISIBLE

            // A null title already returned false above, so only an empty title hides the view
            // here.
            if (banner.title.isNullOrEmpty()) binding.bannerTitle.visibility = GONE
            else {
                SmartStringFormatter.setSmartText(banner.title, binding.bannerTitle)
                binding.bannerTitle.visibility = VISIBLE
            }

            if (banner.message.isNullOrEmpty()) binding.bannerMessage.visibility = GONE
            else {
                SmartStringFormatter.setSmartText(banner.message, binding.bannerMessage)
                binding.bannerMessage.visibility = VISIBLE
            }

            setImage(banner.image)
            setTextColor(banner.textColor.light)
            setBackground(banner.color.light)

            val bannerUrl = banner.url
            if (bannerUrl.isNullOrEmpty()) {
                // Precedence is the banner's own listener, then the permissions handler, then no
                // click action.
                if (banner.onClickListener != null) bannerClickListener = banner.onClickListener
                else if (banner.type == Banner.Type.Permissions) bannerClickListener = OnClickListener { v -> onPermissionsClicked(banner, v) }
                else bannerClickListener = null

            } else setUrlClickListener(banner)

            // Banners with id 0 never show a dismiss button.
            if (banner.id == 0 || !banner.dismissible) binding.bannerDismiss.visibility = GONE
            else binding.bannerDismiss.visibility = VISIBLE
        }

        var height = this.height
        if (height == 0) {
            // Not laid out yet: measure to know how far to slide in from
            measureForSlide()
            height = measuredHeight
        }
        slideIn(height, toUpdate)

        visibility = VISIBLE
        // Height is still 0 before the first layout, so nothing is posted here; onSizeChanged
        // posts it later.
        if (this.height != 0) EventBus.getDefault().post(BannerEventBus.IndexedEvent(this.height))
        // Shown events are logged only for banners with a nonzero id.
        if (banner.id != 0) banner.logShown()
        return true
    }

    /**
     * Uses the parent's width exactly when known, else leaves width unconstrained. Height is
     * always unconstrained, so measuredHeight is the natural height.
     */
    private fun measureForSlide() {
        val parentWidth = (parent as? View)?.width ?: 0
        val widthSpec = if (parentWidth > 0) View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
        else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    }

    /**
     * If the strip is hidden or the banner changed, it snaps to -height first. It then animates to
     * 0 over 200 ms whenever it is above its slot. Example: height 120 while hidden gives
     * translationY -120, which then slides to 0. The same banner already visible and settled does
     * not move.
     */
    fun slideIn(height: Int, priority: Boolean) {
        if (visibility != VISIBLE || priority) {
            translationY = -height.toFloat()
        }
        if (translationY < 0) {
            val viewPropertyAnimatorCompat = ViewCompat.animate(this)
            viewPropertyAnimatorCompat.translationY(0f)
            viewPropertyAnimatorCompat.setDuration(200)
            viewPropertyAnimatorCompat.start()
        }
    }

    /**
     * Setting the filter drops a current banner of another filter and re-selects. It hides only
     * when that drop happened and nothing new was shown.
     */
    var filter: Banner.Filter? = null
        set(value) {
            field = value
            var hasBeenUpdated = false
            if (currentBanner?.filter != value) {
                currentBanner = null
                hasBeenUpdated = true
            }
            if (!showBestBanner() && hasBeenUpdated) hide()
        }
}
