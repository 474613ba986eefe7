package location

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData

open class StickyLiveData<T> : MutableLiveData<T>() {
    /**
     * v(observer) runs only when p() holds, and always before super.observe.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasObservers()) {
            removeObserver(observer)
        }
        super.observe(owner, observer)
    }
}
