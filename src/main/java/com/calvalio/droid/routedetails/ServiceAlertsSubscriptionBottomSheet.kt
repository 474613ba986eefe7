/*
 * A bottom sheet for subscribing to service alerts: it inflates a fixed layout, binds it in
 * onViewCreated and sends clicks from all four buttons to the abstract onClick that a subclass
 * supplies. Callers set service, the analytics fields and subscriptionListener on the instance.
 * Subclasses call subscribe with the chosen type. It checks notification permission first: when
 * notifications are off and the type is not NEVER, it shows a dialog that offers the app's
 * notification settings. Otherwise it fetches a push token and passes it, with the package name,
 * to ServiceAlertsBusinessService.subscribeAlerts.
 */
package com.calvalio.droid.routedetails

import android.os.Bundle
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.calvalio.CAL.R
import com.calvalio.droid.alert.service.ServiceAlertsBusinessService
import com.calvalio.droid.shared.LayoutBottomSheet
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.util.PushMessaging
import app.ui.binding.BottomSheetBinding
import extensions.setOnDebouncedClickListener

/**
 * Base bottom sheet for choosing when to receive service alerts for a service.
 */
abstract class ServiceAlertsSubscriptionBottomSheet : LayoutBottomSheet(R.layout.service_alerts_subscription_bottom_sheet) {

    /**
     * Assigned in onViewCreated before the click listeners are wired. Being lateinit, reading it
     * before the view exists throws.
     */
    lateinit var binding: BottomSheetBinding
    var service: NearbyService? = null
    var analyticsValue: Int? = null
    var analyticsSource: String? = null
    var subscriptionListener: TransitLib.SubscriptionChangeListener? = null

    /**
     * Receives clicks from the commute-only, all-times, dismiss and never buttons. The
     * implementation decides what to subscribe and when to close the sheet.
     */
    abstract fun onClick(v: View)

    /**
     * Targets the system per-app notification settings screen. The package goes under both the
     * literal "app_package" key and Settings.EXTRA_APP_PACKAGE, and the uid goes under "app_uid".
     * A null activity starts nothing.
     */
    private fun openNotificationSettings(activity: FragmentActivity?) {
        val intent = android.content.Intent()
        intent.action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra("app_package", activity?.packageName)
        intent.putExtra("app_uid", activity?.applicationInfo?.uid)
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity?.packageName)
        activity?.startActivity(intent)
    }

    private fun showNotificationSettingsDialog() {
        val alertBuilder = android.app.AlertDialog.Builder(activity)
        // Captured in a local so the positive-button lambda opens settings from the activity that
        // was attached when the dialog was built.
        val activity = activity
        alertBuilder.setMessage(R.string.notification_settings_disabled_android)
            .setPositiveButton(R.string.settings) { _, _ -> openNotificationSettings(activity) }
            .setNegativeButton(R.string.cancel) { _, _ ->
            }
        val alert = alertBuilder.create()
        alert.show()
    }

    fun subscribe(type: NearbyRoute.AlertSubscriptionType,
                  service: NearbyService,
                  listener: TransitLib.SubscriptionChangeListener?) {

        // Returns without doing anything when the fragment is not attached to a context.
        val context = context?: return
        val notificationManager = NotificationManagerCompat.from(context)
        // NEVER skips the permission check, so unsubscribing still goes through while
        // notifications are disabled.
        if (!notificationManager.areNotificationsEnabled() && type != NearbyRoute.AlertSubscriptionType.NEVER) {
            showNotificationSettingsDialog()
        } else {
            // The subscription request is sent only from inside the token callback, so nothing is
            // sent until a token arrives.
            PushMessaging.getPushToken(context) { pushToken ->
                val packageName = context.packageName
                ServiceAlertsBusinessService.subscribeAlerts(packageName, pushToken, service, type, listener)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = BottomSheetBinding.bind(view)

        // The binding is assigned before super.onViewCreated, so subclasses that call super first
        // can use binding right after.
        super.onViewCreated(view, savedInstanceState)

        binding.commuteOnlyButton.setOnDebouncedClickListener { v: View -> onClick(v) }
        binding.allTimesButton.setOnDebouncedClickListener { v: View -> onClick(v) }
        binding.dismissButton.setOnDebouncedClickListener { v: View -> onClick(v) }
        binding.neverButton.setOnDebouncedClickListener { v: View -> onClick(v) }
    }
}
