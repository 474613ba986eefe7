/*
 * Picks active tickets out of a details list and orders them by activation start, newest first. A
 * ticket counts as active when its state string is "ACTIVE", or when it is "LIVE", eligible for
 * implicit activation and has an activation start.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.models.ticket.TicketDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetListOfActiveTicketDetailsFunction {

    private boolean isActive(final TicketDetails ticketDetails) {
        return ticketDetails.getState().equals("ACTIVE") ||
                (ticketDetails
                        .getState()
                        .equals("LIVE") &&
                        ticketDetails.getActivationSummary().isEligibleForImplicitActivation() &&
                        ticketDetails.getActivationSummary().getActivationStart() != null);
    }

    public List<TicketDetails> getListOfActiveTicketDetails(final List<TicketDetails> ticketDetailsList) {
        // A new list is built and returned, so this method leaves the input list unchanged.
        final List<TicketDetails> activeTicketDetailsList = new ArrayList<>();

        for (TicketDetails ticketDetails : ticketDetailsList) {
            if (isActive(ticketDetails)) {
                activeTicketDetailsList.add(ticketDetails);
            }
        }

        // Most recently activated first, ties broken by ticket id
        Collections.sort(
                activeTicketDetailsList,
                (t1, t2) -> {
                    // The comparator reads the activation start of every kept ticket; isActive
                    // guarantees one only for LIVE tickets, so ACTIVE tickets are expected to
                    // carry one.
                    final long activationStartTimeMillis1 = t1.getActivationSummary().getActivationStart().getTime();
                    final long activationStartTimeMillis2 = t2.getActivationSummary().getActivationStart().getTime();
                    if (activationStartTimeMillis1 == activationStartTimeMillis2) {
                        return t1.getTicketId().compareTo(t2.getTicketId());
                    }
                    // Example: starts of 2000 and 1000 ms return -1, so the 2000 ms ticket sorts
                    // first.
                    return activationStartTimeMillis1 > activationStartTimeMillis2 ? -1 : 1;
                });

        return activeTicketDetailsList;
    }
}
