// Stand-in for com.firebase.jobdispatcher.JobService (firebase-jobdispatcher, not served here). The GooglePlayDriver
// stand-in hands jobs to Android's JobScheduler, so this is an android.app.job.JobService that rebuilds the
// dispatcher's parameters from the JobInfo extras and passes each start and stop on.
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.os.PersistableBundle;

public abstract class JobService extends android.app.job.JobService {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(toJob(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(toJob(params));
    }

    private static JobParameters toJob(android.app.job.JobParameters params) {
        PersistableBundle stored = params.getExtras();
        String tag = stored.getString(GooglePlayDriver.EXTRA_TAG);
        String service = stored.getString(GooglePlayDriver.EXTRA_SERVICE);
        Bundle extras = new Bundle();
        for (String key : stored.keySet()) {
            if (key.equals(GooglePlayDriver.EXTRA_TAG) || key.equals(GooglePlayDriver.EXTRA_SERVICE)) continue;
            Object value = stored.get(key);
            if (value instanceof String) extras.putString(key, (String) value);
            else if (value instanceof Integer) extras.putInt(key, (Integer) value);
            else if (value instanceof Long) extras.putLong(key, (Long) value);
            else if (value instanceof Double) extras.putDouble(key, (Double) value);
            else if (value instanceof Boolean) extras.putBoolean(key, (Boolean) value);
            else if (value instanceof int[]) extras.putIntArray(key, (int[]) value);
            else if (value instanceof long[]) extras.putLongArray(key, (long[]) value);
            else if (value instanceof String[]) extras.putStringArray(key, (String[]) value);
        }
        // The rebuilt parameters answer only tag, service and extras, while the library's also
        // report trigger, lifetime, constraints and recurrence. Each start or stop gets a new
        // object.
        return new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public String getService() {
                return service;
            }

            @Override
            public Bundle getExtras() {
                return extras;
            }
        };
    }
}
