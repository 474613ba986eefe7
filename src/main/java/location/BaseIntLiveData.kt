/*
 * Sticky live data of nullable Int with an offset and step that only subclasses set.
 */
package location

open class BaseIntLiveData : StickyLiveData<Int?>() {
    var offset: Int = 0
        protected set
    var step: Int = 0
        protected set
}
