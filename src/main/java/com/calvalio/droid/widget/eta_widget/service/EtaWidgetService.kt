/*
 * Platform JobService that, on Android O and later, posts an ongoing foreground notification when
 * created. It then builds a widget view binder and subscribes it to two LiveData streams of an
 * EtaWidgetServiceViewModel kept in the service's own ViewModelStore. Widget data emissions are
 * drawn through the binder's updateView, and widget id emissions through updateWidget. Each start
 * command goes to the view model first, and two intent actions also stop the foreground state and
 * the service, one of them after clearing all widgets. onDestroy removes the forever observers and
 * clears the store, so the view model stops holding observers that reference this service.
 */
package com.calvalio.droid.widget.eta_widget.service

import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.calvalio.CAL.R
import com.calvalio.droid.shared.deeplink.TransitLaunchActivity
import com.calvalio.droid.shared.model.cpp.widget.InstantETAWidget
import com.calvalio.droid.shared.util.UnsupportedRegionHandler
import com.calvalio.droid.widget.eta_widget.ETAWidgetViewBinder
import com.calvalio.droid.widget.eta_widget.view_model.EtaWidgetServiceViewModel
import widget.eta.EtaWidgetProvider

class EtaWidgetService : JobService() {

    private var widgetBinder: ETAWidgetViewBinder? = null
    private var viewModel: EtaWidgetServiceViewModel? = null
    /**
     * The service owns this store in place of an activity or fragment, so the view model lives
     * until onDestroy clears it.
     */
    private val viewModelStore = ViewModelStore()
    /**
     * Created at construction so that the same observer instances can be removed in onDestroy.
     */
    private val widgetObserver = createWidgetObserver()
    private val widgetIdObserver = createWidgetIdObserver()

    private fun buildIntentForAction(location: String): PendingIntent {
        val deeplinkURL = Uri.parse("transit://$location")
        val intent = Intent(this, TransitLaunchActivity::class.java).apply {
            data = deeplinkURL
        }
        // Every location uses request code 0 and no flags, but PendingIntent matching compares the
        // data URI, so different locations give distinct intents.
        return PendingIntent.getActivity(this, 0, intent, 0)
    }

    private fun createWidgetObserver(): Observer<InstantETAWidget> =
        Observer { widget -> widget?.let { bindWidget(widget) } }

    private fun createWidgetIdObserver(): Observer<Int> =
        Observer { widgetId -> widgetBinder?.updateWidget(widgetId) }

    private fun ensureViewModel() {
        // Only the first call builds the view model; later calls reuse it.
        if (viewModel == null)
            viewModel = ViewModelProvider(viewModelStore, ViewModelProvider.AndroidViewModelFactory(application))[EtaWidgetServiceViewModel::class.java]
    }

    private fun bindWidget(widget: InstantETAWidget) {
        widgetBinder?.updateView(widget)
    }

    private fun startForegroundNotification() {
        // Below Android O nothing happens, so the service runs without a foreground notification
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val refreshWidgetIntent = Intent(this, EtaWidgetService::class.java)
                .apply { action = "TRANSIT_APPWIDGET_RESET" }
            // The notification action restarts this service with TRANSIT_APPWIDGET_RESET, which
            // onStartCommand handles by clearing all widgets and stopping.
            val serviceIntent = PendingIntent.getForegroundService(this, 0, refreshWidgetIntent, 0)

            // Channels are created before the notification is built, because on Android O and
            // later a notification posted to a missing channel is not shown.
            UnsupportedRegionHandler.createNotificationChannels(this)

            val widgetNotification = NotificationCompat.Builder(applicationContext, "widget").apply {
                setColor(Color.WHITE)
                setSmallIcon(R.drawable.stat_notify)
                setOngoing(true)
                setCategory(NotificationCompat.CATEGORY_SERVICE)
                setWhen(0L)
                addAction(
                    R.drawable.ic_clear_white_24dp,
                    getString(R.string.android_widget_notification_summary_action),
                    serviceIntent
                )
                setStyle(
                    NotificationCompat.BigTextStyle().also {
                        it.setSummaryText(getString(R.string.android_widget_notification_summary_text))
                        it.bigText(getString(R.string.android_widget_notification_summary_big_text))
                    }
                )
            }

            // The notification id is a resource id, so it stays the same across starts.
            startForeground(R.id.widget_notification, widgetNotification.build())
        }
    }

    private fun initWidgets() {
        ensureViewModel()

        // The binder gets a factory that turns a location string into a deep-link PendingIntent.
        widgetBinder = ETAWidgetViewBinder(baseContext, AppWidgetManager.getInstance(this)) {
            buildIntentForAction(it)
        }
        // The binder is created before these observers are attached, so every emission has a
        // binder to draw into.
        viewModel?.getWidgetLiveData()?.observeForever(widgetObserver)
        viewModel?.getPlaceholderLiveData()?.observeForever(widgetIdObserver)
        viewModel?.startService(applicationContext)
    }

    override fun onCreate() {
        super.onCreate()
        // startForeground is called first, because a service launched through
        // getForegroundService, as the notification action is, must call it soon after starting.
        startForegroundNotification()
        initWidgets()
    }

    override fun onDestroy() {
        viewModel?.getWidgetLiveData()?.removeObserver(widgetObserver)
        viewModel?.getPlaceholderLiveData()?.removeObserver(widgetIdObserver)
        viewModelStore.clear()
        viewModel = null
        widgetBinder = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every intent reaches the view model before the stop actions below are handled, including
        // intents that carry those actions.
        viewModel?.handleAction(baseContext, intent)
        intent?.action?.let {
            if (it == "ETA_WIDGET_REMOVE_NOTIFICATION") {
                stopForeground(true)
                stopSelf()
            } else if (it == "TRANSIT_APPWIDGET_RESET") {
                // Widgets are cleared before the foreground state ends and the service stops.
                EtaWidgetProvider.clearAllWidgets(this)
                stopForeground(true)
                stopSelf()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * When run as a job, the service reports no work still running.
     */
    override fun onStartJob(params: JobParameters?): Boolean = false

    override fun onStopJob(params: JobParameters?): Boolean = false

}
