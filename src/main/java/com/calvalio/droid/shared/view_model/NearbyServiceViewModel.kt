/*
 * Android view model holding one service of type T, null until setNearbyService stores it after
 * construction.
 */
package com.calvalio.droid.shared.view_model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.calvalio.droid.shared.model.cpp.NearbyService

open class NearbyServiceViewModel<T : NearbyService?>(application: Application) :
    AndroidViewModel(application) {
    var service: T? = null

    fun setNearbyService(service: T) {
        this.service = service
    }
}
