/*
 * Renders a route or sharing-service row and shows whether the user is connected to the feed's
 * service, with a tap that signs in, signs out or runs a profile action. bind stores the feed, the
 * placemark and an overlay service looked up by feed identifier, then bindClickListener picks the
 * click path and refreshAuthState restyles the subscription label; both read the properties bind
 * has just set, so that order matters. The path is chosen by feed.packageType ("rideshare-legacy",
 * "web-flow") or else by the runtime type of the service. Sign-in callbacks, action results and
 * sign-out confirmations all call refreshAuthState(true), which notifies the weakly held
 * SignInListener only when the connected state flips.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.content.DialogInterface
import android.icu.text.MessageFormat
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.graphics.BlendModeCompat
import app.rideshare.RideshareAuth
import app.ui.binding.TransitRouteCellBinding
import com.cocosw.bottomsheet.BottomSheet
import com.calvalio.CAL.R
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.data.js_package.JsPackageService
import com.calvalio.droid.shared.layer.CarActionResult
import com.calvalio.droid.shared.layer.MapLayerActionHandler
import com.calvalio.droid.shared.layer.MapLayerActionProvider
import com.calvalio.droid.shared.layer.SharingLoginLayer
import com.calvalio.droid.shared.model.cpp.ActionType
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier
import com.calvalio.droid.shared.util.DeviceChecks
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.NumberFormatUtility
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import java.lang.ref.WeakReference

class TransitRouteCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), RideshareAuth.SignInListener, RideshareAuth.SignOutListener, MapLayerActionProvider.ActionListener {
    private val binding = TransitRouteCellBinding.inflate(LayoutInflater.from(getContext()), this, true)
    /**
     * The route color is kept here so applyConnectedStyle can restore the container tint after
     * applyDisconnectedStyle has greyed it out.
     */
    private var color = 0
    private var placemark: Placemark? = null
    /**
     * The listener is held weakly so the cell does not keep it alive; once it has been collected,
     * notifications are silently dropped.
     */
    private var listener: WeakReference<SignInListener>? = null
    /**
     * This is the connected state from the last refreshAuthState. It starts false and is compared
     * with the new value to decide whether to notify.
     */
    private var signedIn = false
    /**
     * The overlay from MapBusinessService.getIdentifierOverlay for the bound feed. Its runtime
     * type (JsPackageService or SharingLoginLayer) decides the click and label behaviour.
     */
    private var service: MapLayerActionHandler? = null
    private var feed: SharingSystemFeed? = null
    /**
     * A spoken hint that updateContentDescription appends after a comma. refreshAuthState resets
     * it to empty on every run.
     */
    private var accessibilityHint = ""

    /**
     * This only shows or hides the alarm icon and never displays the count, so a count of 3 looks
     * the same as 1, and 0 or any negative value hides it.
     */
    fun setBadgeCount(count: Int): TransitRouteCell {
        if (count > 0) {
            binding.alarm.visibility = VISIBLE
        } else {
            binding.alarm.visibility = GONE
        }
        return this
    }

    fun setAlertSubscription(alertType: NearbyRoute.AlertSubscriptionType): TransitRouteCell {
        // Any subscription type other than NEVER shows the alerts icon.
        if (alertType != NearbyRoute.AlertSubscriptionType.NEVER) {
            binding.alerts.visibility = VISIBLE
        } else {
            binding.alerts.visibility = GONE
        }
        return this
    }

    fun setListener(listener: SignInListener): TransitRouteCell {
        this.listener = WeakReference(listener)
        return this
    }

    fun setColor(color: Int): TransitRouteCell {
        this.color = color
        binding.container.background.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN))
        return this
    }

    /**
     * The description is built from the service name plus each indicator that is visible right
     * now, in a fixed order, then the hint after a comma. Nothing in this class calls it, so
     * callers must invoke it after the visibility setters and bind.
     */
    fun updateContentDescription(): TransitRouteCell {
        val contentDescription: StringBuilder = StringBuilder()
        contentDescription.append(binding.serviceNameView.contentDescription)
        if (binding.favStar.visibility == VISIBLE) {
            contentDescription.append(" ").append(binding.favStar.contentDescription)
        }
        if (binding.alerts.visibility == VISIBLE) {
            contentDescription.append(" ").append(binding.alerts.contentDescription)
        }
        if (binding.alarm.visibility == VISIBLE) {
            contentDescription.append(" ").append(binding.alarm.contentDescription)
        }
        if (binding.rankText.visibility == VISIBLE) {
            contentDescription.append(" ").append(binding.rankText.contentDescription)
        }
        if (binding.subscription.visibility == VISIBLE) {
            contentDescription.append(" ").append(binding.subscription.contentDescription)
        }
        if (accessibilityHint.isNotEmpty()) {
            contentDescription.append(", ").append(accessibilityHint)
        }

        binding.root.contentDescription = contentDescription.toString()
        return this
    }

    /**
     * The closure captures the layer and login service that were current when bindClickListener
     * ran.
     */
    private fun layerClickListener(layer: MapLayer, loginService: SharingLoginLayer): OnClickListener {
        return OnClickListener { view: View? -> this.onLayerClick(loginService, layer, this, view) }
    }

    /**
     * When signed out, this starts the layer's sign-in near the bound placemark's location, or
     * with null when there is no placemark. When signed in, it shows a bottom sheet with a
     * sign-out item and the cancel menu.
     */
    private fun onLayerClick(loginService: SharingLoginLayer, layer: MapLayer, cell: TransitRouteCell, view: View?) {
        if (!loginService.isSignedIn(layer)) {
            loginService.startSignIn(
                layer,
                cell.placemark?.latLng,
                null,
                R.string.stats_profile
            )
            return
        }

        val sheet: BottomSheet.Builder = BottomSheet.Builder(cell.getContext(), R.style.BottomSheet_StyleDialog)
        sheet.title(cell.getContext().getString(R.string.signout_prompt_title, layer.getName()))
        // The item id is R.string.sign_out. onLayerSignOutConfirmed compares the tapped id against
        // it, so cancel and any other item do nothing.
        sheet.sheet(R.string.sign_out, R.string.sign_out)
        sheet.sheet(R.menu.cancel_only)
        sheet.listener(DialogInterface.OnClickListener { di: DialogInterface?, i: Int -> this.onLayerSignOutConfirmed(loginService, layer, cell, di, i) })
        sheet.show()
    }

    private fun onLayerSignOutConfirmed(
        loginService: SharingLoginLayer,
        layer: MapLayer,
        cell: TransitRouteCell,
        di: DialogInterface?,
        i: Int,
    ) {
        if (i == R.string.sign_out) {
            loginService.signOut(layer)
            // This refresh notifies the listener if the sign-out changed the connected state.
            cell.refreshAuthState(true)
        }
    }

    private fun feedClickListener(feed: SharingSystemFeed, rideshareService: RideshareAuth): OnClickListener {
        return OnClickListener { view: View? -> this.onFeedClick(rideshareService, feed, this, view) }
    }

    /**
     * A feed that is not signed in goes through RideshareAuth.authorize with this cell passed in;
     * the cell implements RideshareAuth.SignInListener. A signed-in feed gets the same sign-out
     * sheet as the layer path.
     */
    private fun onFeedClick(rideshareService: RideshareAuth, feed: SharingSystemFeed, cell: TransitRouteCell, view: View?) {
        if (!rideshareService.isSignedIn(feed.identifier)) {
            rideshareService.authorize(
                feed.identifier,
                cell,
                R.string.stats_profile
            )
            return
        }

        val sheet: BottomSheet.Builder = BottomSheet.Builder(cell.getContext(), R.style.BottomSheet_StyleDialog)
        sheet.title(cell.getContext().getString(R.string.signout_prompt_title, feed.name))
        sheet.sheet(R.string.sign_out, R.string.sign_out)
        sheet.sheet(R.menu.cancel_only)
        sheet.listener(DialogInterface.OnClickListener { di: DialogInterface?, i: Int -> this.onFeedSignOutConfirmed(rideshareService, feed, cell, di, i) })
        sheet.show()
    }

    private fun onFeedSignOutConfirmed(rideshareService: RideshareAuth, feed: SharingSystemFeed, cell: TransitRouteCell, di: DialogInterface?, i: Int) {
        // Only the sign-out item acts. refreshAuthState(true) runs right after signOut and
        // re-reads the signed-in state from RideshareAuth.
        if (i == R.string.sign_out) {
            rideshareService.signOut(feed.identifier, cell)
            cell.refreshAuthState(true)
        }
    }

    /**
     * The previous listener is cleared first, so rebinding to a null feed or a feed without auth
     * leaves the row unclickable. Precedence runs from the legacy rideshare package type, whatever
     * the service is, to a JsPackageService, then a SharingLoginLayer. Any other service gets no
     * listener.
     */
    private fun bindClickListener() {
        // Local copies of the mutable properties let Kotlin smart-cast them in the checks below.
        val feed = feed
        val service: MapLayerActionHandler? = this.service
        setOnClickListener(null)
        if (feed == null) {
            return
        }

        if (!feed.isAuthEnabled) {
            return
        }

        if ("rideshare-legacy" == feed.packageType) {
            val rideshareService = RideshareAuth.getInstance(this.getContext())
            setOnClickListener(this.feedClickListener(feed, rideshareService))
        } else if (service is JsPackageService) {
            // The web-flow tap does not capture an action. onJsActionClick reads whatever action
            // refreshAuthState left in the label's tag at the moment of the click.
            setOnClickListener { onJsActionClick(this, service, feed, it) }
        } else if (service is SharingLoginLayer) {
            val layer = MapBusinessService.getOrCreateMapLayer(feed)
            setOnClickListener(this.layerClickListener(layer, service))
        }
    }

    /**
     * Nothing happens when the tag holds no MapLayerAction, for example when no allowed profile
     * action was found or the tag was reset to null.
     */
    private fun onJsActionClick(cell: TransitRouteCell, service: MapLayerActionHandler, feed: SharingSystemFeed, view: View?) {
        val tag = cell.binding.subscription.tag
        if (tag is MapLayerAction) {
            val jsPackageService = (service as JsPackageService)
            val layer = MapBusinessService.getOrCreateMapLayer(feed)
            jsPackageService.executeAction(tag, layer, null, null, R.string.stats_profile)
        }
    }

    /**
     * Both style methods return early while either signed-out text is empty, so such a cell keeps
     * its current styling. The connected style shows the service name, hides the signed-out
     * section and restores the route color tint with a 2 dp elevation.
     */
    private fun applyConnectedStyle() {
        if (binding.signedOutTitleView.getText().toString().isEmpty() || binding.signedOutHintText.text.toString().isEmpty()) {
            return
        }

        binding.serviceNameView.visibility = VISIBLE
        binding.signedOutTitleViewSection.visibility = GONE
        binding.container.background.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this.color, BlendModeCompat.SRC_IN))
        binding.container.elevation = DimensionUtils.dpToPixelsInt(2, context).toFloat()

        binding.subscription.background = ImageLoader.tintDrawable(binding.subscription.background, ContextCompat.getColor(context, R.color.white_trans_20))

        // In dark mode, both backgrounds are made fully opaque (255), undoing the translucency set
        // by applyDisconnectedStyle.
        if (DeviceChecks.isDarkMode()) {
            binding.container.background.alpha = 255
            binding.subscription.background.alpha = 255
        }

        binding.signedOutHintText.setTextColor(ContextCompat.getColor(binding.signedOutHintText.getContext(), R.color.text))
        binding.signedOutTitleView.setTextColor(ContextCompat.getColor(binding.signedOutHintText.getContext(), R.color.text))
    }


    private fun applyDisconnectedStyle() {
        if (binding.signedOutTitleView.getText().toString().isEmpty() || binding.signedOutHintText.text.toString().isEmpty()) {
            return
        }

        binding.serviceNameView.visibility = GONE
        binding.signedOutTitleViewSection.visibility = VISIBLE
        // The disconnected style replaces the route tint with the faded text color and drops the
        // elevation to 0.
        binding.container.background.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(context, R.color.faded_text), BlendModeCompat.SRC_IN))
        binding.container.elevation = 0f

        binding.subscription.background = ImageLoader.tintDrawable(binding.subscription.background, ContextCompat.getColor(context, R.color.secondary_text))

        // In dark mode the container becomes 0x33 = 51 of 255 opaque, about 20%, and the label
        // background 0x7f = 127, about 50%.
        if (DeviceChecks.isDarkMode()) {
            binding.container.background.alpha = 0x33
            binding.subscription.background.alpha = 0x7f
        }

        binding.signedOutHintText.setTextColor(ContextCompat.getColor(binding.signedOutHintText.getContext(), R.color.text))
        binding.signedOutTitleView.setTextColor(ContextCompat.getColor(binding.signedOutHintText.getContext(), R.color.text))
    }

    /**
     * This recomputes signedIn, the label, its tag and the hint from the current feed and service.
     * notify is false when called from bind and true from user actions and callbacks, so binding
     * alone never fires onSignInStateChanged.
     */
    private fun refreshAuthState(notify: Boolean) {
        val feed = feed
        accessibilityHint = ""
        // The tag is cleared up front, so a branch that finds no action leaves no stale action for
        // onJsActionClick.
        binding.subscription.tag = null
        // With no feed or auth disabled, the label is hidden and the method returns early.
        // signedIn is left unchanged and no notification is sent.
        if (feed == null || !feed.isAuthEnabled) {
            binding.subscription.visibility = GONE
            return
        }

        val wasSignedIn = this.signedIn
        val signIn: TextView = binding.subscription
        if ("rideshare-legacy" == feed.packageType) {
            signIn.visibility = VISIBLE
            val authInstance = RideshareAuth.getInstance(signIn.context)
            // The legacy path asks the RideshareAuth singleton directly. Only the connected state
            // gets the tap-to-sign-out hint.
            if (authInstance.isSignedIn(feed.identifier)) {
                signedIn = true
                signIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                signIn.setText(R.string.connected)

                accessibilityHint = signIn.context.getString(R.string.accessibility_tap_to_sign_out)
                applyConnectedStyle()
            } else {
                signedIn = false
                signIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                signIn.setText(R.string.sign_in)
                applyDisconnectedStyle()
            }
        } else if ("web-flow" == feed.packageType) {
            // In the web-flow path the label stays hidden unless an allowed profile action is
            // found. Precondition: the bound service is a non-null JsPackageService, otherwise the
            // cast or the !! throws.
            signIn.visibility = GONE
            val jsPackageService = this.service as JsPackageService?
            val serviceState = jsPackageService!!.getFeedServiceState(feed)
            // A null service state leaves signedIn, the styles and the hidden label as they were.
            if (serviceState != null) {
                signedIn = serviceState.isSignedIn
                if (!signedIn) {
                    applyDisconnectedStyle()
                } else {
                    applyConnectedStyle()
                }

                if (!serviceState.profileActions!!.isEmpty()) {
                    val layer: MapLayer? = MapBusinessService.getOrCreateMapLayer(feed)


                    // The first profile action the service allows is used. It is checked against
                    // the hosting TransitActivity when the context is one, and null otherwise.
                    var profileAction = serviceState.profileActions?.firstOrNull { action ->
                        jsPackageService.isActionAllowed(action, signIn.context as? TransitActivity, null, layer);
                    };

                    if (profileAction != null) {
                        // The chevron layout shows only the disclosure arrow, with no text and the
                        // background tinted with color 0, which is fully transparent.
                        if (profileAction.supportedLayouts.contains("chevron") == true) {
                            signIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.detail_disclosure, 0)
                            signIn.text = ""
                            signIn.background = ImageLoader.tintDrawable(signIn.background, 0)
                        } else {
                            signIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                            signIn.setText(profileAction.title)
                            if (profileAction.type === ActionType.SHOW_ACTION_SHEET) {
                                // Only use the sign-out hint when it doesn't already contain the action title
                                val hint = signIn.getContext().getString(R.string.accessibility_tap_to_sign_out)
                                if (!hint.contains(profileAction.title!!)) {
                                    accessibilityHint = hint
                                }

                            }
                        }

                        // The action is stored for onJsActionClick to execute on the next tap.
                        signIn.tag = profileAction
                        signIn.visibility = VISIBLE
                    }
                }
            }
        } else if (service is SharingLoginLayer) {
            signIn.visibility = VISIBLE
            val loginLayer = service as SharingLoginLayer?

            signIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            if (loginLayer!!.isSignedInFor(feed.identifier)) {
                signedIn = true
                signIn.text = if (TextUtils.isEmpty(loginLayer.username)) signIn.resources.getString(R.string.connected) else loginLayer.username
                applyConnectedStyle()
            } else {
                signedIn = false
                signIn.setText(R.string.sign_in)
                applyDisconnectedStyle()
            }
        } else {
            signIn.visibility = GONE
        }

        // The label's spoken text mirrors whatever text the branch left, including an empty string
        // in the chevron case.
        signIn.contentDescription = signIn.text

        // Example: a signed-out cell receiving onSignedIn for its feed recomputes signedIn as true
        // and notifies once. A repeated callback finds no change and stays silent.
        if (notify && wasSignedIn != signedIn) {
            listener?.get()?.onSignInStateChanged()

        }
    }

    /**
     * A negative rank hides the stats block, while 0 and above show it. On API 24 and later, the
     * ICU ordinal pattern turns 3 into "3rd " in English, trailing space included. Older versions
     * use NumberFormatUtility.getCountLabel instead.
     */
    fun setRank(rank: Int): TransitRouteCell {
        binding.crowdSourcedStats.background =
            ImageLoader.tintDrawable(binding.crowdSourcedStats.background, ContextCompat.getColor(this.getContext(), R.color.white_trans_20))
        if (rank < 0) {
            binding.crowdSourcedStats.visibility = GONE
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                binding.rankText.text = MessageFormat.format("{0, ordinal} ", rank);
                binding.crowdSourcedStats.visibility = VISIBLE
            } else {
                binding.rankText.text = NumberFormatUtility.getCountLabel(this.getContext(), rank)
                binding.crowdSourcedStats.visibility = VISIBLE
            }
        }

        // The spoken text follows the rank text even when the block is hidden, so a negative rank
        // keeps the previous text.
        binding.rankText.contentDescription = binding.rankText.text
        return this
    }

    fun setIconVisible(visible: Boolean): TransitRouteCell {
        if (visible) {
            binding.favStar.visibility = VISIBLE

        } else {
            binding.favStar.visibility = GONE
        }
        return this
    }

    /**
     * The route's service name is shown with its short name as the spoken description, and the
     * signed-out section is hidden.
     */
    fun setRoute(route: NearbyRoute): TransitRouteCell {
        binding.signedOutTitleViewSection.visibility = GONE
        binding.serviceNameView.updateServiceName(ServiceName(route))
        binding.serviceNameView.contentDescription = route.shortName
        binding.serviceNameView.visibility = VISIBLE

        return this
    }

    /**
     * This builds a ServiceName with two color pairs, (white, color) and (color, white). A null
     * description throws at the !!.
     */
    fun setServiceName(name: String?, description: String?, color: Int, vehicleType: Int): TransitRouteCell {
        val serviceName = ServiceName(name, null, "", description!!, "", Colors(ContextCompat.getColor(this.getContext(), R.color.white), color), Colors(
            color, ContextCompat.getColor(
                this.getContext(), R.color.white
            )
        ), null, null, null, vehicleType, false, 1.0, 0)
        binding.serviceNameView.updateServiceName(serviceName)
        binding.serviceNameView.contentDescription = description
        binding.serviceNameView.visibility = VISIBLE

        return this
    }

    /**
     * Listener registration moves from the old service to the new one only while attached; when
     * detached, onAttachedToWindow registers whatever service is set at that time. The service,
     * feed and placemark are all assigned before bindClickListener and refreshAuthState, which
     * read them.
     */
    fun bind(activity: TransitActivity?, feed: SharingSystemFeed?, placemark: Placemark?): TransitRouteCell {
        binding.subscription.background = ImageLoader.tintDrawable(binding.subscription.background, ContextCompat.getColor(binding.subscription.getContext(), R.color.white_trans_20))
        val oldService: MapLayerActionHandler? = this.service
        if (isAttachedToWindow && oldService is SharingLoginLayer) {
            oldService.removeListener(this)
        }
        // A null feed clears the service, so later clicks and refreshes see no overlay.
        this.service = if (feed != null) MapBusinessService.getIdentifierOverlay(feed.identifier, activity) else null
        val newService: MapLayerActionHandler? = this.service
        if (isAttachedToWindow && newService is SharingLoginLayer) {
            newService.addListener(this)
        }
        this.feed = feed
        this.placemark = placemark
        this.bindClickListener()
        this.refreshAuthState(false)
        return this
    }

    fun setTint(tintColor: Int): TransitRouteCell {
        binding.favStar.setColorFilter(tintColor)
        binding.alerts.setColorFilter(tintColor)
        binding.alarm.setColorFilter(tintColor)
        binding.trophy.setColorFilter(tintColor)
        binding.rankText.setTextColor(tintColor)
        binding.subscription.setTextColor(tintColor)
        // The compound drawable tint reuses the label's text colors, so the chevron arrow matches
        // the text.
        binding.subscription.compoundDrawableTintList = binding.subscription.textColors
        return this
    }

    fun hideRank(): TransitRouteCell {
        binding.crowdSourcedStats.visibility = GONE
        return this
    }

    /**
     * Sign-ins with an empty token, or for a different feed, are ignored. Otherwise the cell
     * refreshes and notifies the listener.
     */
    override fun onSignedIn(identifier: SharingSystemIdentifier, accessToken: String) {
        val feed = this.feed
        if (TextUtils.isEmpty(accessToken) || feed == null) {
            return
        }

        if (identifier == feed.identifier) {
            this.refreshAuthState(true)
        }
    }

    override fun onSignedOut(identifier: SharingSystemIdentifier) {
        val feed = this.feed
        if (feed == null) {
            return
        }

        if (identifier == feed.identifier) {
            this.refreshAuthState(true)
        }
    }

    /**
     * A cancelled sign-in leaves the cell as it is.
     */
    override fun onCancelled() {}

    override fun onActionResult(layer: MapLayer, placemark: MapLayerPlacemark?, result: CarActionResult) {
        // Only a SUCCESS result triggers a refresh; every other status leaves the cell unchanged.
        if (result.status == CarActionResult.Status.SUCCESS) {
            this.refreshAuthState(true)
        }
    }

    override fun onPlacemarksLoaded(layer: MapLayer, result: Any) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val service: MapLayerActionHandler? = this.service
        // Registered only while attached, and only when the overlay is a SharingLoginLayer.
        if (service is SharingLoginLayer) {
            service.addListener(this)
        }
    }

    /**
     * The listener is removed before super runs, mirroring onAttachedToWindow, so the login layer
     * no longer holds this cell while it is detached.
     */
    override fun onDetachedFromWindow() {
        val service: MapLayerActionHandler? = this.service
        if (service is SharingLoginLayer) {
            service.removeListener(this)
        }

        super.onDetachedFromWindow()
    }

    /**
     * Every click listener, including the ones bindClickListener sets and clears, goes to the
     * binding's root view rather than to this FrameLayout.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        binding.root.setOnClickListener(l)
    }

    /**
     * refreshAuthState calls this only when a notifying refresh changes signedIn.
     */
    interface SignInListener {
        fun onSignInStateChanged()
    }
}
