/*
 * Marker item for an empty transit-lines list, where every instance equals every other and all
 * share one hash.
 */
package app.profile

class TransitLinesEmptyState {
    override fun equals(other: Any?) = other is TransitLinesEmptyState
    override fun hashCode(): Int = TransitLinesEmptyState::class.hashCode()
    override fun toString(): String = "Transit lines empty state"
}
