package location

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.w_2

open class StickyLiveData<T> : w_2<T>() {
    /**
     * v(observer) runs only when p() holds, and always before super.observe.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (p()) {
            v(observer)
        }
        super.observe(owner, observer)
    }
}
