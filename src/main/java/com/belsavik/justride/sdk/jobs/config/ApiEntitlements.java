/*
 * Holds five feature switches, set once in the constructor and read through one getter each;
 * UnzipTicketFacesJob, for example, checks hasUniversalTicket before doing any work.
 */
package com.belsavik.justride.sdk.jobs.config;

/**
 * The features the brand's configuration turns on for this SDK instance.
 */
public class ApiEntitlements {

    private final boolean accountBasedTicketing;
    private final boolean customTicketFace;
    private final boolean deviceReset;
    private final boolean storedValueAccount;
    private final boolean universalTicket;

    /**
     * The five booleans are positional and follow the order of the getters below, so swapping two
     * arguments still compiles. ConfigModule passes true for all five.
     */
    public ApiEntitlements(final boolean accountBasedTicketing,
                           final boolean customTicketFace,
                           final boolean deviceReset,
                           final boolean storedValueAccount,
                           final boolean universalTicket) {
        this.accountBasedTicketing = accountBasedTicketing;
        this.customTicketFace = customTicketFace;
        this.deviceReset = deviceReset;
        this.storedValueAccount = storedValueAccount;
        this.universalTicket = universalTicket;
    }

    public boolean hasAccountBasedTicketing() {
        return accountBasedTicketing;
    }

    public boolean hasCustomTicketFace() {
        return customTicketFace;
    }

    public boolean hasDeviceReset() {
        return deviceReset;
    }

    public boolean hasStoredValueAccount() {
        return storedValueAccount;
    }

    public boolean hasUniversalTicket() {
        return universalTicket;
    }
}
