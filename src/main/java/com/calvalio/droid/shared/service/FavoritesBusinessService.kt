/*
 * Broadcasts favorites changes. Native code calls favoritesHasChanged, which pushes true into a
 * shared BehaviorSubject. Each subscriber first receives the latest value (false before any
 * change), delivered on the Android main thread.
 */
package com.calvalio.droid.shared.service

import com.calvalio.droid.shared.util.CppReference
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class FavoritesBusinessService {
    companion object {
        private val favoritesChangeSubject: Subject<Boolean> = BehaviorSubject.createDefault(false)
        val favoritesChangeObservable
            get() = favoritesChangeSubject.observeOn(AndroidSchedulers.mainThread())

        @CppReference
        @JvmStatic
        fun favoritesHasChanged() {
            favoritesChangeSubject.onNext(true)
        }
    }
}
