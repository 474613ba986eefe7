package app.listeners

/**
 * Told which section of a sectioned picker the user chose.
 */
interface SectionListener {
    fun onSectionSelected(i: Int)
}
