package location

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData

open class StickyLiveData<T> : MutableLiveData<T>() {
    /**
     * removeObserver(observer) runs only when hasObservers() holds, and always before
     * super.observe.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasObservers()) {
            removeObserver(observer)
        }
        super.observe(owner, observer)
    }
}
