// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher (firebase-jobdispatcher, not served here).
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final class ScheduleFailedException extends RuntimeException {
        ScheduleFailedException(String message) {
            super(message);
        }
    }

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Unlike the library, this does not check that the driver is available before scheduling.
     */
    public void mustSchedule(Job job) {
        int result = driver.schedule(job);
        if (result != 0) throw new ScheduleFailedException("Failed to schedule job " + job.getTag() + " (result " + result + ")");
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }
}
