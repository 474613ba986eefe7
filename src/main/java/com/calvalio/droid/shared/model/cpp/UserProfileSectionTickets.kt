/*
 * A profile section that lists ticket models under a title, stored as the inherited label.
 */
package com.calvalio.droid.shared.model.cpp

class UserProfileSectionTickets constructor(
    title: String,
    val tickets: Array<TicketModel>
) : UserProfileSection() {
    init {
        label = title
        val type = UserProfileSectionType.TICKETS
    }
}
