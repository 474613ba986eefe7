// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (firebase-jobdispatcher, not served here). Instead of
// Play services, each job is handed on to Android's JobScheduler, under a job id made from its tag, with its
// tag and extras in the JobInfo's extras so the JobService stand-in can rebuild its parameters.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

public final class GooglePlayDriver implements Driver {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";
    static final String EXTRA_SERVICE = "com.firebase.jobdispatcher.service";
    private static final int SCHEDULE_RESULT_SUCCESS = 0;
    private static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;
    private static final int CANCEL_RESULT_SUCCESS = 0;
    private static final int CANCEL_RESULT_NO_DRIVER_AVAILABLE = 2;

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The JobScheduler id comes only from this hash of the tag, so one tag maps to the same id in
     * every run and cancel needs nothing but the tag.
     */
    static int jobId(String tag) {
        return ("jobdispatcher:" + tag).hashCode();
    }

    @Override
    public int schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return SCHEDULE_RESULT_UNKNOWN_ERROR;
        int id = jobId(job.tag);
        if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) return SCHEDULE_RESULT_SUCCESS;

        PersistableBundle extras = new PersistableBundle();
        copyInto(job.extras, extras);
        extras.putString(EXTRA_TAG, job.tag);
        extras.putString(EXTRA_SERVICE, job.service);
        JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, job.service)).setExtras(extras);

        // Window seconds become milliseconds, with 0 to 30 seconds for other triggers. A window of
        // 60 to 300 gives a one-off job a latency of 60 s and a deadline of 300 s. A recurring job
        // gets a period of 300 s and a flex of 240 s, which Android raises to its 15-minute
        // minimum period.
        long startMillis = 0, endMillis = 30000;
        if (job.trigger instanceof JobTrigger.ExecutionWindowTrigger) {
            JobTrigger.ExecutionWindowTrigger window = (JobTrigger.ExecutionWindowTrigger) job.trigger;
            startMillis = window.getWindowStart() * 1000L;
            endMillis = window.getWindowEnd() * 1000L;
        }
        if (job.recurring) {
            builder.setPeriodic(endMillis, endMillis - startMillis);
        } else {
            builder.setMinimumLatency(startMillis).setOverrideDeadline(endMillis);
        }
        if ((job.constraints & Constraint.ON_UNMETERED_NETWORK) != 0) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else if ((job.constraints & Constraint.ON_ANY_NETWORK) != 0) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        if ((job.constraints & Constraint.DEVICE_CHARGING) != 0) builder.setRequiresCharging(true);
        if ((job.constraints & Constraint.DEVICE_IDLE) != 0) builder.setRequiresDeviceIdle(true);
        // Android's JobScheduler throws on a persisted job unless the app holds
        // RECEIVE_BOOT_COMPLETED.
        builder.setPersisted(job.lifetime == Lifetime.FOREVER);

        return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS ? SCHEDULE_RESULT_SUCCESS : SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    @Override
    public int cancel(String tag) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return CANCEL_RESULT_NO_DRIVER_AVAILABLE;
        scheduler.cancel(jobId(tag));
        return CANCEL_RESULT_SUCCESS;
    }

    /** Copies the values a PersistableBundle can hold; others cannot outlive the process and are left out. */
    private static void copyInto(Bundle from, PersistableBundle to) {
        if (from == null) return;
        for (String key : from.keySet()) {
            Object value = from.get(key);
            if (value instanceof String) to.putString(key, (String) value);
            else if (value instanceof Integer) to.putInt(key, (Integer) value);
            else if (value instanceof Long) to.putLong(key, (Long) value);
            else if (value instanceof Double) to.putDouble(key, (Double) value);
            else if (value instanceof Boolean) to.putBoolean(key, (Boolean) value);
            else if (value instanceof int[]) to.putIntArray(key, (int[]) value);
            else if (value instanceof long[]) to.putLongArray(key, (long[]) value);
            else if (value instanceof String[]) to.putStringArray(key, (String[]) value);
        }
    }
}
