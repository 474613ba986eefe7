/*
 * Immutable grouping of ticket summaries into four lists plus a sync time, created only through
 * the nested Builder. The builder's setters store references without validation. build copies
 * those references into a new WalletContents. Any list left unset is null rather than empty, and
 * the lists themselves are shared, not copied.
 */
package com.belsavik.justride.sdk.models.wallet;

import java.util.Date;
import java.util.List;

/**
 * The wallet as the rider sees it: tickets that can be activated, active ones, ones not valid yet
 * and ones in a final state, and when the wallet was last synced.
 */
public class WalletContents {

    private final List<TicketSummary> inactive;
    private final List<TicketSummary> active;
    private final List<TicketSummary> notYetValid;
    private final List<TicketSummary> finalState;
    private final Date lastSynchronisationDate;

    /**
     * Reads the builder's fields at build time. Later setter calls on the same builder don't
     * affect this object, but changes to a shared list do.
     */
    private WalletContents(final Builder b) {
        this.inactive = b.inactive;
        this.active = b.active;
        this.notYetValid = b.notYetValid;
        this.finalState = b.finalState;
        this.lastSynchronisationDate = b.lastSynchronisationDate;
    }

    public List<TicketSummary> getInactive() {
        return inactive;
    }

    public List<TicketSummary> getActive() {
        return active;
    }

    public List<TicketSummary> getNotYetValid() {
        return notYetValid;
    }

    public List<TicketSummary> getFinalState() {
        return finalState;
    }

    public Date getLastSynchronisationDate() {
        return lastSynchronisationDate;
    }

    /**
     * Chaining builder: each setter returns this. Calling build again creates another
     * WalletContents over the same list references.
     */
    public static class Builder {
        private List<TicketSummary> inactive;
        private List<TicketSummary> active;
        private List<TicketSummary> notYetValid;
        private List<TicketSummary> finalState;
        private Date lastSynchronisationDate;

        public Builder setInactive(final List<TicketSummary> inactive) {
            this.inactive = inactive;
            return this;
        }

        public Builder setActive(final List<TicketSummary> active) {
            this.active = active;
            return this;
        }

        public Builder setNotYetValid(final List<TicketSummary> notYetValid) {
            this.notYetValid = notYetValid;
            return this;
        }

        public Builder setFinalState(final List<TicketSummary> finalState) {
            this.finalState = finalState;
            return this;
        }

        public Builder setLastSynchronisationDate(final Date lastSynchronisationDate) {
            this.lastSynchronisationDate = lastSynchronisationDate;
            return this;
        }

        public WalletContents build() {
            return new WalletContents(this);
        }
    }
}
