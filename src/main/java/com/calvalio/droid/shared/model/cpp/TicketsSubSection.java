/*
 * Accepts a title and a tickets array but keeps no state.
 */
package com.calvalio.droid.shared.model.cpp;

public class TicketsSubSection {
    public TicketsSubSection(String title, TicketModel[] tickets) {
    }

}
