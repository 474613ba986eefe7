/*
 * Publishes offset plus step each time both are set together, and reads as zero before any value
 * exists.
 */
package location

class SumLiveData : BaseIntLiveData() {
    fun setOffsetAndStep(offset: Int, step: Int) {
        this.offset = offset
        this.step = step
        updateSum()
    }

    private fun updateSum() {
        setValue(this.offset + this.step)
    }

    override fun getValue(): Int {
        return super.getValue() ?: 0
    }
}
