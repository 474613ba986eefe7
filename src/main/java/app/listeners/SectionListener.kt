package app.listeners

/**
 * Told which section button was tapped, by its index.
 */
interface SectionListener {
    fun onSectionSelected(i: Int)
}
