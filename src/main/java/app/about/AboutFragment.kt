/*
 * Builds the About screen as an expandable list of contact, social, legal and website entries, and
 * starts the feedback and email flow that the app's other screens can also call.
 * AboutBusinessService supplies an AboutScreenConfiguration while the fragment is started, and
 * applyConfiguration feeds its sections to AboutScreenAdapter and updates the header and footer.
 * Child clicks are sent by item type to intents, custom tabs or dialogs. Sending feedback runs in
 * a fixed order: show a loading dialog, fetch a push token, upload debug info, then open an email
 * chooser tagged with the returned report id.
 */
package app.about

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ExpandableListView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calvalio.CAL.R
import com.calvalio.droid.about.service.AboutBusinessService
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.AboutScreenConfiguration
import com.calvalio.droid.shared.model.cpp.AboutScreenItem
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.screen.BaseFragment
import com.calvalio.droid.shared.screen.LoadingDialogManager
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.DebugInfoBuilder
import com.calvalio.droid.shared.util.PushMessaging
import com.calvalio.droid.shared.util.UdidManager

import app.about2.AboutScreenAdapter
import app.ui.binding.AboutTopBinding
import app.ui.binding.ExpandableListBinding
import app.ui.binding.PoweredByBinding

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import tracking.Tracker

import java.util.Locale

/**
 * Acts as its own group, child and long-click listener for the list. onViewCreated must run before
 * applyConfiguration, because the lateinit bindings are set there.
 */
class AboutFragment : BaseFragment(R.layout.screen_about, R.string.stats_about_view), ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Read from the fragment arguments and passed unchanged into the debug info that is attached
     * to feedback.
     */
    private var previousFragment: String? = null
    /**
     * Falls back to an empty list when the arguments hold no route list.
     */
    private var visibleRoutes: List<NearbyService> = emptyList()
    /**
     * Holds the configuration stream; it lives from onStart to onStop.
     */
    private var subscription: Disposable? = null

    private lateinit var binding: ExpandableListBinding
    private lateinit var topBinding: AboutTopBinding
    /**
     * Stays null until the first configuration with isVisible arrives, so the powered-by footer is
     * inflated at most once per view.
     */
    private var footerBinding: PoweredByBinding? = null
    private val adapter = AboutScreenAdapter()
    /**
     * An empty view kept as the last footer; applyConfiguration moves it below the powered-by
     * footer.
     */
    private var footerSpacer : View? = null

    private fun openFacebook(facebookId: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://www.facebook.com/$facebookId")
        startActivity(intent)
    }

    private fun openDataAttribution(activity: TransitActivity?) {
        if (activity == null) { return }
        AnalyticUtility.getInstance(activity).trackSimpleScreen(R.string.stats_about_view, R.string.stats_about_view_data_attribution)

        // Appends the URL-encoded app name, so "A B" becomes "A%20B", then adds lat and lng only
        // when a current placemark exists.
        val uri = StringBuilder("https://transitapp.com/data?app=")
        uri.append(Uri.encode(activity.getString(R.string.app_name)))
        val placemark = activity.getCurrentPlacemark()
        if (placemark != null) {
            uri.append("&lat=")
            uri.append(placemark.latitude)
            uri.append("&lng=")
            uri.append(placemark.longitude)
        }
        ScreenNavigator.openCustomTab(activity, uri.toString())
    }

    private fun dialPhone(phoneUrl: String) {
        // Any exception, such as having no dialer, is swallowed, so the tap then does nothing.
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(phoneUrl)
            startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    private fun showContactDialog(email: String?) {
        val context = context
        // Shows the review-or-email dialog only when an address exists and the fragment is still
        // attached; otherwise it goes straight to the store listing.
        when {
            !email.isNullOrEmpty() && context != null -> {
                val builder = AlertDialog.Builder(context, R.style.DialogStyle)
                builder.setTitle(R.string.problems_questions)
                builder.setMessage(R.string.contact_us_so_we_can_help)

                // The positive button opens the store through market_url first, not the shared
                // download link.
                builder.setPositiveButton(R.string.leave_review) { _, _ ->
                    activity?.let {
                        openStore(false, it)
                    }
                }
                builder.setNegativeButton(R.string.send_email) { _, _ ->
                    activity?.let {
                        showEmailDialog(it, email, false, false, previousFragment, visibleRoutes)
                    }
                }
                builder.show()
            }
            else -> {
                activity?.also { openStore(false, it) }
            }
        }
    }

    /**
     * Shares plain text through a system chooser, using app_name as the subject and TransitLib's
     * share message as the body.
     */
    private fun shareApp() {
        AnalyticUtility.getInstance(activity).trackSimpleScreen(R.string.stats_about_view, R.string.stats_about_view_tap_agency_link)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        shareIntent.putExtra(Intent.EXTRA_TEXT, TransitLib.getInstance(activity).getShareMessage())
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    private fun sendSms(phoneNumber: String?) {
        // Builds an "sms:" URI from the raw number; a null number yields "sms:null". Failures are
        // ignored, as in dialPhone.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("sms:$phoneNumber")
            startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    private fun openTwitter(twitterUsername: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://twitter.com/$twitterUsername")
        startActivity(intent)
    }

    private fun openUrl(url: String?) {
        ScreenNavigator.openCustomTab(context, url)
    }

    /**
     * Each child carries a type and string extras that name its target, such as "phone_url" or
     * "url". Returns true when the click was handled.
     */
    override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
        val child = adapter.getChild(groupPosition, childPosition)
        val group = adapter.getGroup(groupPosition)
        // Typed items run their action and are then logged with their group title, or "" when the
        // group is null.
        if (child != null) {
            when (child.type) {
                AboutScreenItem.ItemType.EMAIL -> activity?.also {
                    showEmailDialog(it, child.getExtra("email"), false, false, previousFragment, visibleRoutes)
                }
                AboutScreenItem.ItemType.PHONE -> dialPhone(child.getExtra("phone_url"))
                AboutScreenItem.ItemType.MESSAGE -> sendSms(child.getExtra("phone_number"))
                AboutScreenItem.ItemType.TWITTER -> openTwitter(child.getExtra("user_name"))
                AboutScreenItem.ItemType.FACEBOOK -> openFacebook(child.getExtra("user_name"))
                AboutScreenItem.ItemType.SHARE -> shareApp()
                AboutScreenItem.ItemType.REVIEW -> showContactDialog(child.getExtra("email"))
                AboutScreenItem.ItemType.WEBSITE -> {
                    // A non-empty value is also handed to Tracker before the page opens.
                    if (!TextUtils.isEmpty(child.value)) Tracker.getInstance().handleLink(child.value)
                    openUrl(child.getExtra("url"))
                }
                AboutScreenItem.ItemType.LEGAL -> openDataAttribution(activity as TransitActivity?)
                else -> {
                }
            }

            AnalyticUtility.getInstance(activity).trackAgencyLink(R.string.stats_about_view_tap_agency_link, group?.title ?: "", child.value)
        } else if (childPosition == 0) {
            openDataAttribution(activity as TransitActivity?)
        } else if (childPosition == 1) {
            openUrl("https://transitapp.com/privacy")
            AnalyticUtility.getInstance(activity).trackSimpleScreen(R.string.stats_about_view, R.string.stats_about_view_privacy_policy)
        } else {
            return false
        }

        return true
    }

    /**
     * Consuming every group click stops groups from collapsing, so they stay expanded as
     * applyConfiguration leaves them.
     */
    override fun onGroupClick(parent: ExpandableListView, v: View, groupPosition: Int, id: Long): Boolean {
        return true
    }

    /**
     * Treats the id as a packed position. Only children act, and only EMAIL items consume the long
     * press, opening the email flow with disablePickStartLocation set to true.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
        if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            val group = ExpandableListView.getPackedPositionGroup(id)
            val child = ExpandableListView.getPackedPositionChild(id)
            val item = adapter.getChild(group, child)
            if (item != null) {
                val type = item.type
                // The link is passed to Tracker for every child with a value, whatever its type.
                if (!TextUtils.isEmpty(item.value)) {
                    Tracker.getInstance().handleLink(item.value)
                }

                if (AboutScreenItem.ItemType.EMAIL == type) {
                    activity?.also {
                        showEmailDialog(it, item.getExtra("email"), true, false, previousFragment, visibleRoutes)
                    }

                    return true
                }
            }
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        // Disposes any earlier subscription first, so a repeated onStart never leaves two streams
        // updating the list.
        subscription?.dispose()
        subscription = AboutBusinessService.observeConfiguration()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { it, throwable  ->
                if (throwable != null) {
                    // An error is only recorded; the list keeps whatever it last showed.
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                    return@subscribe
                }

                applyConfiguration(it)
            }
    }

    override fun onStop() {
        super.onStop()
        subscription?.dispose()
    }

    /**
     * Runs on the main thread for each emitted configuration. It can be called many times, so each
     * step is written to be safe to repeat.
     */
    private fun applyConfiguration(configuration: AboutScreenConfiguration) {
        val listView = binding.listView
        listView.visibility = View.VISIBLE
        listView.setFooterDividersEnabled(false)
        adapter.setSections(configuration.sections)

        // A null or empty title hides the mission text with GONE, so it takes no space.
        val shouldHideTitle = configuration.title.isNullOrEmpty()
        if (!shouldHideTitle) {
            topBinding.mission.text = configuration.title
            topBinding.mission.visibility = View.VISIBLE
        } else {
            topBinding.mission.visibility = View.GONE
        }

        // The footerBinding check keeps repeated emissions from adding a second powered-by footer.
        if (configuration.isVisible && footerBinding == null) {
            val inflater = LayoutInflater.from(context)
            val binding = PoweredByBinding.inflate(inflater, listView, false)
            footerBinding = binding
            binding.powerByButton.setOnClickListener { openDownloadPage(it!!) }
            // Re-add the spacer so it stays below the new footer
            listView.removeFooterView(footerSpacer)
            listView.addFooterView(binding.root)
            listView.addFooterView(footerSpacer)
        }

        // Expands every section after the adapter gets its new sections; the group count comes
        // from those sections.
        for (i in 0 until adapter.groupCount) {
            listView.expandGroup(i)
        }

        adapter.notifyDataSetChanged()
    }

    private fun openDownloadPage(view: View) {
        openStore(true, view.context)
    }

    /**
     * Puts the open UDID on the clipboard, as both label and text, and shows a toast. It returns
     * true even with no clipboard, so the long press is always consumed.
     */
    private fun copyUserId(context: Context, view: View): Boolean {
        val openUdid = UdidManager.getOpenUdid()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (clipboard != null) {
            val clip = ClipData.newPlainText(openUdid, openUdid)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, R.string.copied_user_id, Toast.LENGTH_SHORT).show()
        }
        return true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        binding = ExpandableListBinding.bind(view)
        // Each new view gets fresh list footers, so the flag is reset and the powered-by footer
        // can be inflated again.
        footerBinding = null

        val inflater = LayoutInflater.from(context)
        topBinding = AboutTopBinding.inflate(inflater, binding.root, false)

        val arguments = arguments
        if (arguments != null) {
            previousFragment = arguments.getString("com.calvalio.droid.about.previous_fragment")
            visibleRoutes = arguments.getSerializable("com.calvalio.droid.about.visible_route") as List<NearbyService>? ?: emptyList()
        }

        // The spacer lives in a field and can outlast the view, so it is added only when first
        // created.
        if (footerSpacer == null) {
            footerSpacer = View(context)
            binding.listView.addFooterView(footerSpacer!!)
        }

        binding.listView.setOnGroupClickListener(this)
        binding.listView.setOnChildClickListener(this)
        binding.listView.setOnItemLongClickListener(this)

        // The header is added only when the list has none yet, which avoids a duplicate header.
        if (binding.listView.headerViewsCount == 0) {
            // A view may have only one parent, so the header is detached from any earlier parent
            // before being added.
            val parent = topBinding.root.parent as ViewGroup?
            parent?.removeView(topBinding.root)

            // Converts the inflated layout params to AbsListView.LayoutParams, the type a ListView
            // child needs.
            topBinding.root.layoutParams = AbsListView.LayoutParams(topBinding.root.layoutParams)
            binding.listView.setHeaderDividersEnabled(false)
            binding.listView.addHeaderView(topBinding.root)
        }

        topBinding.version.text = getString(R.string.about_version, "5.9.18")
        // A tap appends the build number in parentheses to the version text.
        topBinding.version.setOnClickListener {
            topBinding.version.text = "${getString(R.string.about_version, "5.9.18")} (18950)"
        }

        binding.listView.setAdapter(adapter)
        // A long press on the logo copies the user id; this captures the view's context.
        topBinding.logo.setOnLongClickListener { copyUserId(context, it) }
        view.contentDescription = getString(R.string.app_name)
    }

    fun getListView(): View = binding.listView

    companion object {
        /**
         * Builds a "message/rfc822" send intent. With isReportIssues, the subject gets " Review
         * Prompt" before the " - #reportId" suffix.
         */
        private fun buildEmailIntent(context: Context, email: String?, reportId: String, lang: String, isReportIssues: Boolean): Intent {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"

            val emailTags = if (isReportIssues) " Review Prompt" else ""


            if (!TextUtils.isEmpty(email)) {
                // Tag the info@ address with the user's language
                val modifiedEmail = email!!.replace("info@", "info+$lang@")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(modifiedEmail))
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_android_title, context.getString(R.string.app_name), "5.9.18") + emailTags + " - #" + reportId)
            return intent
        }

        private fun getStoreUrl(resourceId: Int, fromSharedLink: Boolean, context: Context): String {
            // The shared-link form swaps spaces for %20, so "My App" gives
            // "download?app=My%20App". The other form fills the given resource's format argument
            // with the package id.
            return if (fromSharedLink) {
                val appname = context.getString(R.string.app_name)
                "http://transitapp.com/download?app=" + appname.replace(" ", "%20")
            } else {
                val appPackage = context.getString(R.string.transit_package_id)
                context.getString(resourceId, appPackage)!!
            }
        }

        /**
         * Gathers debug info with the push token, then uploads it; the upload's callback passes on
         * the report id and the sent flag.
         */
        private fun sendFeedback(
            activity: Activity,
            previousFragment: String?,
            visibleRoutes: List<NearbyService>,
            disablePickStartLocation: Boolean,
            progressDialog: AlertDialog,
            userEmail: String,
            isReportIssue: Boolean,
            pushToken: String?
        ) {
            val isoStringBuilder = DebugInfoBuilder.buildDebugInfo(activity, previousFragment, visibleRoutes, pushToken)
            TransitLib.sendFeedback(isoStringBuilder, disablePickStartLocation) { s, aBoolean -> onFeedbackSent(progressDialog, activity, userEmail, isReportIssue, s, aBoolean) }
        }

        /**
         * Dismisses the loading dialog and opens the email chooser with the report id, whether or
         * not the upload reported success.
         */
        private fun onFeedbackSent(progressDialog: AlertDialog, activity: Activity, email: String, isReportIssue: Boolean, reportId: String, isSent: Boolean) {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }

            // Keeps at most two letters of the language code, so "fil" becomes "fi" before it goes
            // into the address tag.
            var lang = Locale.getDefault().language
            if (lang.length > 2) {
                lang = lang.substring(0, 2)
            }
            val i = buildEmailIntent(activity, email, reportId, lang, isReportIssue)
            val email = Intent.createChooser(i, activity.getString(R.string.choose_email_client))
            activity.startActivity(email)
        }

        /**
         * Does nothing when no activity is given.
         */
        fun openTerms(activity: TransitActivity?) {
            if (activity == null) {
                return
            }

            ScreenNavigator.openCustomTab(activity, "https://transitapp.com/terms")
        }

        /**
         * Packs the caller's name and route list into the arguments that onViewCreated reads; a
         * null route list is read back as empty.
         */
        fun newInstance(previousFragment: String?, visibleRoutes: ArrayList<NearbyService>?): AboutFragment {
            val fragment = AboutFragment()
            val args = Bundle()
            args.putString("com.calvalio.droid.about.previous_fragment", previousFragment)
            args.putSerializable("com.calvalio.droid.about.visible_route", visibleRoutes)
            fragment.arguments = args
            return fragment
        }

        /**
         * Tries the market_url link first. If no app handles it, it retries with the
         * google_play_url link, then shows an error toast.
         */
        @JvmStatic
        fun openStore(fromSharedLink: Boolean, context: Context) {
            val marketLink = Intent(Intent.ACTION_VIEW)
            marketLink.data = Uri.parse(getStoreUrl(R.string.market_url, fromSharedLink, context))
            try {
                context.startActivity(marketLink)
            } catch (e: ActivityNotFoundException) {
                marketLink.data = Uri.parse(getStoreUrl(R.string.google_play_url, fromSharedLink, context))
                try {
                    context.startActivity(marketLink)
                } catch (e1: ActivityNotFoundException) {
                    Toast.makeText(context, R.string.google_play_error, Toast.LENGTH_SHORT).show()
                }
            }

        }

        /**
         * Shows a loading dialog at once, then fetches the push token. Everything after that runs
         * in callbacks, ending with the email chooser started on the given activity.
         */
        @JvmStatic
        fun showEmailDialog(activity: Activity, email: String, disablePickStartLocation: Boolean, isReportIssue: Boolean, previousFragment: String?, visibleRoutes: List<NearbyService>) {
            val progressDialog = LoadingDialogManager.createLoadingDialog(activity)
            progressDialog.show()

            PushMessaging.fetchToken { pushToken ->
                sendFeedback(activity, previousFragment, visibleRoutes, disablePickStartLocation, progressDialog, email, isReportIssue, pushToken)
            }
        }
    }
}
