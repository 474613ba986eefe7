/*
 * Turns home-screen ETA widget callbacks into action intents for EtaWidgetService and schedules
 * periodic refreshes through both FirebaseJobDispatcher and JobScheduler. A string set of valid
 * widget ids in private preferences gates most work, because drawing, redrawing, refreshing and
 * scheduling all return early when that set is empty. Widget sizes are classed as SMALL or MEDIUM
 * from the reported minimum width and cached in a process-wide companion map, which getWidgetSize
 * fills lazily. Scheduled jobs are cancelled only in onDisabled, using the tag and job id that
 * scheduleWidgetUpdates registers.
 */
package widget.eta

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Trigger
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.WidgetSize
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.widget.eta_widget.EtaWidgetStorage
import com.calvalio.droid.widget.eta_widget.service.EtaWidgetRefreshService
import com.calvalio.droid.widget.eta_widget.service.EtaWidgetService

open class EtaWidgetProvider : AppWidgetProvider() {

    override fun onAppWidgetOptionsChanged(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            newOptions: Bundle
    ) {
        // A widget id not yet in the cache counts as changed, so its first options change draws a
        // placeholder and fetches fresh data instead of just redrawing.
        val newSize = computeWidgetSize(context, newOptions);
        val oldSize = widgetSizes[appWidgetId];
        val widgetSizeUnchanged = oldSize != null && oldSize == newSize;
        // The cache is updated before any intent is sent, so getWidgetSize returns this size even
        // when the gated calls below do nothing.
        widgetSizes[appWidgetId] = newSize;

        if (!widgetSizeUnchanged) {
            drawPlaceholder(context, appWidgetId);
            refresh(context, appWidgetId, newSize);
        } else {
            redrawWidget(context, appWidgetId, newSize);
        }

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Each removed id gets a clean-up intent and has its stored data removed, and then all ids
     * leave the valid set in one write. The emptiness check runs after that write.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (widgetId in appWidgetIds) {
            cleanUpWidget(context, widgetId);
            EtaWidgetStorage.removeWidget(context, widgetId);
        }

        removeValidWidgetIds(context, appWidgetIds);

        if (hasNoWidgets(context)) {
            removeNotification(context);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * A null context skips cancellation and leaves the scheduled jobs in place.
     */
    override fun onDisabled(context: Context?) {
        if (context != null) {
            cancelScheduledUpdates(context);
        }
        super.onDisabled(context);
    }

    /**
     * The given ids are ignored: one refresh-all intent is sent, and only while at least one valid
     * id is stored.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshAll(context);
    }

    /**
     * This tag and job id must match those in scheduleWidgetUpdates, or the recurring jobs outlive
     * every widget.
     */
    private fun cancelScheduledUpdates(context: Context) {
        FirebaseJobDispatcher(GooglePlayDriver(context))
                .cancel("TRANSIT_APPWIDGET_UPDATE");

        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
                .cancel(13);
    }

    fun removeNotification(context: Context) {
        val intent = Intent(context, EtaWidgetService::class.java);
        intent.action = "ETA_WIDGET_REMOVE_NOTIFICATION";
        startWidgetService(context, intent);
    }

    companion object {

        /**
         * Held only in memory, so it is empty after a process restart, and getWidgetSize then
         * re-measures through AppWidgetManager.
         */
        private val widgetSizes: MutableMap<Int, WidgetSize> = HashMap();

        val widgetSizeCache: MutableMap<Int, WidgetSize>
        get() = widgetSizes;

        /**
         * The dp minimum width is converted to pixels and compared with a dimension resource. For
         * example, 180 dp at density 2 gives 360 px, which is MEDIUM against a 300 px resource and
         * SMALL against 400 px. A missing width option reads as 0.
         */
        private fun computeWidgetSize(context: Context, newOptions: Bundle): WidgetSize {
            val currentWidthDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            val currentWidth = DimensionUtils.dpToPixelsInt(currentWidthDp, context);
            val minWidthMedium = context.resources.getDimensionPixelSize(R.dimen.widget_eta_min_medium_width);
            val size = if (currentWidth >= minWidthMedium) WidgetSize.MEDIUM else WidgetSize.SMALL;
            return size;
        }

        private fun drawPlaceholder(context: Context, widgetId: Int) {
            if (hasNoWidgets(context)) {
                return;
            }

            val intent = Intent(context, EtaWidgetService::class.java);
            intent.action = "ETA_WIDGET_DRAW_PLACEHOLDER";
            intent.putExtra("WIDGET_ID_EXTRA", widgetId);
            startWidgetService(context, intent);
        }

        private fun startWidgetService(context: Context, intent: Intent) {
            // From Android O onward the platform requires EtaWidgetService to call startForeground
            // promptly after startForegroundService, or the system raises an error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

        fun cleanUpWidget(context: Context, widgetId: Int) {
            val intent = Intent(context, EtaWidgetService::class.java);
            intent.action = "TRANSIT_APPWIDGET_CLEAN_UP";
            intent.putExtra("WIDGET_ID_EXTRA", widgetId);
            startWidgetService(context, intent);
        }

        fun getPreferences(context: Context): SharedPreferences =
                context.getSharedPreferences("transit_no_backup", Context.MODE_PRIVATE);

        fun loadValidWidgetIds(context: Context): ArrayList<Int> {
            val ids = ArrayList<Int>();

            val validWidgetIds = getValidWidgetIds(getPreferences(context));
            for (widgetId in validWidgetIds) {
                ids.add(widgetId.toInt());
            }

            return ids;
        }

        /**
         * Returns a new empty HashSet when the key is absent. Otherwise the set comes straight
         * from SharedPreferences, with no copy made here.
         */
        fun getValidWidgetIds(preferences: SharedPreferences): MutableSet<String> {
            return preferences.getStringSet("eta_valid_widget_ids", HashSet<String>()) as MutableSet<String>;
        }

        /**
         * On a miss, the widget's current options are measured once and the result is stored, so
         * later calls skip AppWidgetManager.
         */
        fun getWidgetSize(context: Context, widgetId: Int): WidgetSize {
            var size = widgetSizeCache.get(widgetId);
            if (size == null) {
                val appWidgetManager = AppWidgetManager.getInstance(context);
                size = measureWidgetSizeById(context, appWidgetManager, widgetId);
                widgetSizeCache[widgetId] = size;
            }
            return size;
        }

        /**
         * Only stored widget data and the valid-id set are cleared. No service intents are sent.
         */
        fun clearAllWidgets(context: Context) {
            val validWidgetIds = loadValidWidgetIds(context);
            for (widgetId in validWidgetIds) {
                EtaWidgetStorage.removeWidget(context, widgetId);
            }

            removeValidWidgetIds(context, validWidgetIds.toIntArray());
        }

        @JvmStatic
        fun hasNoWidgets(context: Context): Boolean {
            return !hasWidgets(context);
        }

        fun hasWidgets(context: Context): Boolean {
            return getValidWidgetIds(getPreferences(context)).isNotEmpty();
        }

        /**
         * Draws the placeholder first, then measures, refreshes and reschedules. The measured size
         * is not written to the size cache.
         */
        fun resetWidget(context: Context, appWidgetManager: AppWidgetManager, widgetId: Int) {
            drawPlaceholder(context, widgetId);
            updateWidgetSize(context, appWidgetManager, widgetId);
        }

        fun redrawWidget(context: Context, widgetId: Int, widgetSize: WidgetSize) {
            if (hasNoWidgets(context)) {
                return;
            }

            val intent = Intent(context, EtaWidgetService::class.java);
            intent.action = "ETA_WIDGET_REDRAW_WIDGET";
            intent.putExtra("WIDGET_ID_EXTRA", widgetId);
            // The size travels as its enum ordinal, so the service must map it back using the same
            // WidgetSize order. Reordering the enum would swap sizes.
            intent.putExtra("WIDGET_SIZE_ORDINAL", widgetSize.ordinal);
            startWidgetService(context, intent);
        }

        @JvmStatic
        fun refreshAll(context: Context) {
            if (hasNoWidgets(context)) {
                return;
            }

            val intent = Intent(context, EtaWidgetService::class.java);
            intent.action = "ETA_WIDGET_REFRESH_ALL_WIDGETS";
            startWidgetService(context, intent);
        }

        fun refresh(context: Context, widgetId: Int, widgetSize: WidgetSize) {
            if (hasNoWidgets(context)) {
                return;
            }

            val intent = Intent(context, EtaWidgetService::class.java);
            intent.action = "ETA_WIDGET_REFRESH_WIDGET";
            intent.putExtra("WIDGET_ID_EXTRA", widgetId);
            intent.putExtra("WIDGET_SIZE_ORDINAL", widgetSize.ordinal);
            startWidgetService(context, intent);
        }

        fun removeValidWidgetIds(context: Context, appWidgetIds: IntArray) {
            val currentIds = HashSet<String>();
            for (id in appWidgetIds) {
                currentIds.add(id.toString());
            }

            val preferences = getPreferences(context);
            val ids = getValidWidgetIds(preferences);
            // Ids are stored as decimal strings, so each int is converted first; for example,
            // widget 42 removes "42". Ids not in the set are ignored.
            ids.removeAll(currentIds);
            val editor = preferences.edit();
            editor.remove("eta_valid_widget_ids").apply();
            editor.putStringSet("eta_valid_widget_ids", ids);
            editor.commit();
        }

        fun addValidWidgetId(context: Context, widgetId: Int) {
            val id = widgetId.toString();
            val preferences = getPreferences(context);
            // Copy, since a set returned by SharedPreferences must not be modified in place
            val widgetIds = HashSet<String>(getValidWidgetIds(preferences));
            widgetIds.add(id);
            // Adding an id that is already present leaves the set unchanged. commit writes
            // synchronously, so the gating checks see the id at once.
            preferences.edit().putStringSet("eta_valid_widget_ids", widgetIds).commit();
        }

        /**
         * Measures from the current options rather than the cache, then refreshes with that size
         * and reschedules the periodic jobs.
         */
        fun updateWidgetSize(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            val measuredSize = measureWidgetSizeById(context, appWidgetManager, appWidgetId);
            refresh(context, appWidgetId, measuredSize);
            scheduleWidgetUpdates(context, appWidgetId);
        }

        fun scheduleWidgetUpdates(context: Context, appWidgetId: Int) {
            if (hasNoWidgets(context)) {
                return;
            }

            // setReplaceCurrent replaces the job under this tag on each call, so its WidgetId
            // extra holds only the most recently scheduled widget. The window asks for a run 150
            // to 300 seconds after each trigger.
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context));
            val bundle = Bundle();
            bundle.putInt("WidgetId", appWidgetId);
            val job = dispatcher.newJobBuilder()
                    .setService(EtaWidgetRefreshService::class.java)
                    .setTag("TRANSIT_APPWIDGET_UPDATE")
                    .setLifetime(2)
                    .setRecurring(true)
                    .setTrigger(Trigger.executionWindow(150, 300))
                    .setReplaceCurrent(true)
                    .setConstraints(2)
                    .setExtras(bundle)
                    .build();
            dispatcher.mustSchedule(job);

            // Job id 13 is shared with cancelScheduledUpdates, and scheduling again with that id
            // replaces the earlier job. The 90000 ms period is 90 s, though Android 7.0 and later
            // raise periods below 15 minutes to 15 minutes.
            val jobService = ComponentName(context.getPackageName(), EtaWidgetService::class.java.getName());
            val jobInfo = JobInfo.Builder(13, jobService)
                    .setPersisted(true)
                    .setPeriodic(90000L)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler;
            jobScheduler.schedule(jobInfo);
        }

        private fun measureWidgetSizeById(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): WidgetSize {
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            return computeWidgetSize(context, options);
        }

    }
}
