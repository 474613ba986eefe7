package com.calvalio.droid.favorite.service

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.shared.model.cpp.FavoriteEditor
import com.calvalio.droid.shared.model.cpp.FavoriteEditorList
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class FavoriteEditorViewModel(application: Application) : BasicViewModel<FavoriteEditorBusinessService>(application) {
    fun getFavoriteEditorObservable(): Observable<FavoriteEditor> {
        // Delivery happens on the Android main thread so that subscribers can update views
        // directly.
        return service.createFavoriteEditorObservable().observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This is a getter, not a stored value. Every read registers another native callback and
     * builds a new observeOn chain.
     */
    val favoriteEditorListObservable: Observable<FavoriteEditorList>
        get() = service.createFavoriteEditorListObservable().observeOn(AndroidSchedulers.mainThread())
    val navigationObservable: Observable<NavigationEvent>
        get() = service.createNavigationObservable().observeOn(AndroidSchedulers.mainThread())

    fun changeName(name: String) {
        service.nameChanged(name)
    }

    init {
        // viewModelScope is cancelled when this ViewModel is cleared, which ends any coroutines
        // the service starts in it.
        service = FavoriteEditorBusinessService(viewModelScope)
    }
}
