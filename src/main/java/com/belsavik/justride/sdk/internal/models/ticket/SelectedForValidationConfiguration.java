/*
 * Immutable settings made of a colour held as an int, a flag for unsynced activation and a
 * recent-activation duration in seconds. Instances come either from the public constructor or from
 * builder(). The Builder keeps boxed fields so that it can tell an unset value from a set one, and
 * build() falls back to the class's default constants for any field still null. Equality and
 * hashing cover all three values.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import java.util.Objects;

public class SelectedForValidationConfiguration {

    /**
     * These defaults are read by Builder.build() at the moment it runs, for any field left unset
     * or set to null, so builders pick up whatever values these fields hold at that time.
     */
    public static boolean DEFAULT_UNSYNCED_ACTIVATION_ENABLED = false;
    public static long DEFAULT_RECENT_ACTIVATION_DURATION_IN_SECONDS = 0L;
    public static int DEFAULT_COLOUR = -546789;

    private final int colour;
    private final boolean unsyncedActivationEnabled;
    /**
     * Stored as given: no range is checked, so zero or negative durations are accepted.
     */
    private final long recentActivationDurationInSeconds;

    public SelectedForValidationConfiguration(
            final int colour,
            final boolean unsyncedActivationEnabled,
            final long recentActivationDurationInSeconds) {
        this.colour = colour;
        this.unsyncedActivationEnabled = unsyncedActivationEnabled;
        this.recentActivationDurationInSeconds = recentActivationDurationInSeconds;
    }

    public static SelectedForValidationConfiguration.Builder builder() {
        return new SelectedForValidationConfiguration.Builder();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SelectedForValidationConfiguration that = (SelectedForValidationConfiguration) o;
        return colour == that.colour
                && unsyncedActivationEnabled == that.unsyncedActivationEnabled
                && recentActivationDurationInSeconds == that.recentActivationDurationInSeconds;
    }

    public int getColour() {
        return colour;
    }

    public long getRecentActivationDurationInSeconds() {
        return recentActivationDurationInSeconds;
    }

    @Override
    public int hashCode() {
        return Objects.hash(colour, unsyncedActivationEnabled, recentActivationDurationInSeconds);
    }

    public boolean isUnsyncedActivationEnabled() {
        return unsyncedActivationEnabled;
    }

    public static class Builder {

        private Integer colour;
        private Boolean unsyncedActivationEnabled;
        private Long recentActivationDurationInSeconds;

        /**
         * Each boxed field that is still null falls back to its default. For example, a builder
         * with only setColour called yields that colour, unsynced activation disabled and a
         * zero-second duration.
         */
        public SelectedForValidationConfiguration build() {
            return new SelectedForValidationConfiguration(
                    colour != null ? colour : DEFAULT_COLOUR,
                    unsyncedActivationEnabled != null
                            ? unsyncedActivationEnabled
                            : DEFAULT_UNSYNCED_ACTIVATION_ENABLED,
                    recentActivationDurationInSeconds != null
                            ? recentActivationDurationInSeconds
                            : DEFAULT_RECENT_ACTIVATION_DURATION_IN_SECONDS);
        }

        /**
         * Passing null clears a previously set colour, so build() uses DEFAULT_COLOUR again.
         */
        public SelectedForValidationConfiguration.Builder setColour(
                final Integer colour) {
            this.colour = colour;
            return this;
        }

        /**
         * As with setColour, null reverts this field to its default in build().
         */
        public Builder setRecentActivationDurationInSeconds(
                final Long recentActivationDurationInSeconds) {
            this.recentActivationDurationInSeconds = recentActivationDurationInSeconds;
            return this;
        }

        /**
         * Null reverts this flag to DEFAULT_UNSYNCED_ACTIVATION_ENABLED when build() runs.
         */
        public Builder setUnsyncedActivationEnabled(
                final Boolean unsyncedActivationEnabled) {
            this.unsyncedActivationEnabled = unsyncedActivationEnabled;
            return this;
        }
    }
}
