/*
 * Tracks home-screen widget instances as a string set in SharedPreferences and keeps refreshes
 * running while any are stored. Update and options broadcasts add ids, deletion removes them, and
 * the update jobs are cancelled when the set empties or the widget is disabled. Every broadcast
 * passes through onReceive, which first lets the base class dispatch and then calls
 * refreshWidgets. That starts WidgetService and schedules both a FirebaseJobDispatcher job and a
 * JobScheduler job, each skipped when no ids are stored.
 */
package com.calvalio.droid.widget.nearby_widget.provider;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.calvalio.droid.widget.nearby_widget.service.NearbyWidgetRefreshService;
import com.calvalio.droid.widget.nearby_widget.service.WidgetService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TransitAppWidgetProvider extends AppWidgetProvider {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("Transit", Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty set when the key is absent; callers may change the copy and write it back.
     */
    public static Set<String> getValidWidgetIds(SharedPreferences sharedPrefs) {
        Set<String> ids = sharedPrefs.getStringSet("valid_widget_ids", new HashSet<>());
        return new HashSet<>(ids); // Sets can not be modified, make a copy.
    }

    /**
     * Parses each stored id back to an int; order follows HashSet iteration, not the order the
     * widgets were added.
     */
    public static ArrayList<Integer> getValidWidgetIdList(Context context) {
        Set<String> ids = getValidWidgetIds(getPrefs(context));
        ArrayList<Integer> widgetIds = new ArrayList<>();
        for (String id : ids) {
            widgetIds.add(Integer.valueOf(id));
        }
        return widgetIds;
    }

    /**
     * A no-op with no stored ids. On O and later a foreground start is used, because background
     * service starts are restricted there.
     */
    public static void startWidgetService(Context context) {
        if (TransitAppWidgetProvider.hasNoWidgets(context)) {
            return;
        }

        Intent update = new Intent(context, WidgetService.class);
        update.setAction("TRANSIT_APPWIDGET_UPDATE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(update);
        } else {
            context.startService(update);
        }
    }

    public static boolean hasNoWidgets(Context context) {
        return getValidWidgetIds(getPrefs(context)).isEmpty();
    }

    public static boolean hasWidgets(Context context) {
        return !hasNoWidgets(context);
    }

    public static void refreshWidgets(Context context) {
        startWidgetService(context);
        scheduleUpdates(context);
    }

    /**
     * Reads a copy, removes the ids and writes it back. apply updates the in-memory preferences at
     * once, so the hasNoWidgets check in onDeleted sees the new set.
     */
    private void removeWidgetIds(Context context, int[] widgetIds) {
        Set<String> idsToRemove = new HashSet<>();
        for (int widgetId : widgetIds) {
            idsToRemove.add(String.valueOf(widgetId));
        }

        SharedPreferences sharedPreferences = getPrefs(context);
        Set<String> validIds = getValidWidgetIds(sharedPreferences);
        validIds.removeAll(idsToRemove);
        sharedPreferences.edit().putStringSet("valid_widget_ids", validIds).apply();
    }


    private static void clearWidgetIds(Context context) {
        getPrefs(context).edit().remove("valid_widget_ids").apply();
    }

    /**
     * Clears the stored ids and cancels both jobs; a WidgetService that is already running is left
     * alone.
     */
    public static void resetWidgets(Context context) {
        clearWidgetIds(context);
        cancelUpdateJobs(context);
    }

    /**
     * Stores the widget ID in the set of valid widget IDs kept in SharedPreferences.
     */
    private void addWidgetId(Context context, int widgetId) {
        String id = String.valueOf(widgetId);
        SharedPreferences sharedPreferences = getPrefs(context);
        Set<String> ids = getValidWidgetIds(sharedPreferences);
        ids.add(id);
        sharedPreferences.edit().putStringSet("valid_widget_ids", ids).apply();
    }

    /**
     * Cancels both the FirebaseJobDispatcher job and the JobScheduler job.
     */
    private static void cancelUpdateJobs(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // The tag must match the one given in scheduleUpdates.
        dispatcher.cancel("TRANSIT_APPWIDGET_UPDATE");

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Job id 11 matches the JobInfo built in scheduleUpdates.
            jobScheduler.cancel(11);
        }
    }

    /**
     * Schedules through both dispatchers. The Firebase job recurs with a 60 to 120 second window
     * and replaces any job with the same tag. mustSchedule throws if the driver rejects the job.
     */
    public static void scheduleUpdates(Context context) {
        if (TransitAppWidgetProvider.hasNoWidgets(context)) {
            return;
        }

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(
                new GooglePlayDriver(context));
        Job googleGcmJob = dispatcher.newJobBuilder()
                .setService(NearbyWidgetRefreshService.class)
                .setTag("TRANSIT_APPWIDGET_UPDATE")
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(60, 120))
                .setReplaceCurrent(true)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build();
        dispatcher.mustSchedule(googleGcmJob);

        ComponentName scheduledService = new ComponentName(
                context.getPackageName(), WidgetService.class.getName());
        // Scheduling with the same id 11 replaces the earlier JobScheduler job; setPeriodic takes
        // milliseconds, so 90000 is 90 seconds.
        JobInfo job = new JobInfo.Builder(11, scheduledService)
                .setPersisted(true)     // Save the job to disk so we don't need to set it again on device reboot.
                .setPeriodic(90000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(job);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Options changes such as a resize also record the id, so a widget missing from the set is
        // added here.
        addWidgetId(context, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] widgetIds) {
        removeWidgetIds(context, widgetIds);
        if (hasNoWidgets(context)) {
            cancelUpdateJobs(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Stops both jobs but leaves the stored id set untouched.
        cancelUpdateJobs(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches to onUpdate, onDeleted and the other callbacks first, so the
        // id bookkeeping is done before the refresh checks for widgets.
        super.onReceive(context, intent);
        TransitAppWidgetProvider.refreshWidgets(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every ID the update carries is recorded. An empty update adds
        // nothing.
        for (int appWidgetId : appWidgetIds) {
            addWidgetId(context, appWidgetId);
        }
    }
}
