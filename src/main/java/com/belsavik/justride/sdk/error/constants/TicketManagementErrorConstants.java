package com.belsavik.justride.sdk.error.constants;

/**
 * Codes of errors that the ticket management service of the back end reports (domain
 * "TicketManagement").
 */
public final class TicketManagementErrorConstants {
    public static final Integer CODE_UNSUPPORTED_BRAND = 100;
    public static final Integer CODE_INVALID_REFUND_AMOUNT = 101;

    private TicketManagementErrorConstants() {
    }
}
