package com.belsavik.justride.sdk.models.ticket_activation;

import com.belsavik.justride.sdk.models.ticket.ActivationSummary;

/**
 * What activating a ticket now would give: its activation summary as it is, the usage period the
 * activation would start (null when the ticket has none) and how many activations would be left
 * after it (null when unlimited).
 */
public class TicketActivationPreview {

    private final String ticketId;
    private final ActivationSummary activationSummary;
    private final UsagePeriodSummary usagePeriodSummary;
    private final Integer activationsRemainingAfter;

    public TicketActivationPreview(final String ticketId, final ActivationSummary activationSummary,
                                   final UsagePeriodSummary usagePeriodSummary, final Integer activationsRemainingAfter) {
        this.ticketId = ticketId;
        this.activationSummary = activationSummary;
        this.usagePeriodSummary = usagePeriodSummary;
        this.activationsRemainingAfter = activationsRemainingAfter;
    }

    public String getTicketId() { return ticketId; }
    public ActivationSummary getActivationSummary() { return activationSummary; }
    public UsagePeriodSummary getUsagePeriodSummary() { return usagePeriodSummary; }
    public Integer getActivationsRemainingAfter() { return activationsRemainingAfter; }
}
