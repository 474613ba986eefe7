/*
 * Builds the value sent for one unsynced activation. The builder holds an optional geolocation,
 * and build supplies the activation start. The constructor is private, so the builder is the only
 * way to make one.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

/**
 * One unsynced activation as the sync request sends it: its start and where it happened.
 */
public class TicketActivationSyncData {

    final long activationStart;
    final String geolocation;

    private TicketActivationSyncData(final long activationStart, final String geolocation) {
        this.activationStart = activationStart;
        this.geolocation = geolocation;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String geolocation;

        public Builder setGeolocation(final String geolocation) {
            this.geolocation = geolocation;
            return this;
        }

        /**
         * The builder is not reset after build, so calling build again with another start gives a
         * second record with the same geolocation.
         */
        public TicketActivationSyncData build(final long activationStart) {
            return new TicketActivationSyncData(activationStart, geolocation);
        }
    }
}
