// Stand-in for com.firebase.jobdispatcher.Job (firebase-jobdispatcher, not served here): what a job is, as built.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    final String service;
    final String tag;
    final int lifetime;
    final boolean recurring;
    final JobTrigger trigger;
    final boolean replaceCurrent;
    final int constraints;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        lifetime = builder.lifetime;
        recurring = builder.recurring;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
        constraints = builder.constraints;
        extras = builder.extras;
    }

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

    public static final class Builder {
        private String service;
        private String tag;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean recurring;
        private JobTrigger trigger;
        private boolean replaceCurrent;
        private int constraints;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            service = serviceClass == null ? null : serviceClass.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            int mask = 0;
            if (constraints != null) for (int c : constraints) mask |= c;
            this.constraints = mask;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** Fails, as the library's validator does, when the job has no service or tag. */
        public Job build() {
            if (service == null) throw new IllegalArgumentException("Service can't be null");
            if (tag == null || tag.isEmpty()) throw new IllegalArgumentException("Tag can't be null or empty");
            // With no trigger set, this stub gives the job a window of 0 to 30 seconds, where the
            // library's builder defaults to Trigger.NOW, which runs it as soon as it can.
            if (trigger == null) trigger = Trigger.executionWindow(0, 30);
            return new Job(this);
        }
    }
}
