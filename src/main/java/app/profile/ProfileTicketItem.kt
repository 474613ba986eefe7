/*
 * Wraps a ticket model as a profile list item whose equality and hash depend only on the wrapped
 * model, so two items holding equal models count as the same item.
 */
package app.profile

import com.calvalio.droid.shared.model.cpp.TicketModel
import java.util.Objects

class ProfileTicketItem(val ticketModel: TicketModel) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ProfileTicketItem
        return ticketModel == other.ticketModel
    }

    override fun hashCode(): Int = Objects.hash(ticketModel)

    override fun toString(): String {
        return "Ticket ${ticketModel.title}"
    }
}
