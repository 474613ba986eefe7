/*
 * Publishes the pending value when it is positive, and otherwise offset plus step. setValues and
 * setPendingValue each recompute and emit this value, so the result does not depend on which one
 * is called last.
 */
package location

class CountdownLiveData : BaseIntLiveData() {
    // Used instead of offset + step when greater than zero
    private var pendingValue = 0

    override fun getValue(): Int {
        return super.getValue() ?: 0
    }

    val offsetValue: Int
        get() {
            return offset
        }

    fun setValues(offset: Int, step: Int) {
        this.offset = offset
        this.step = step

        val newValue = if (this.pendingValue > 0) this.pendingValue else offset + step
        setValue(newValue)
    }

    fun setPendingValue(value: Int) {
        pendingValue = value
        setValue(if (value > 0) value else offset + step)
    }
}
