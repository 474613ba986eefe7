/*
 * Holds two objects, billing and store, in an AndroidViewModel so they survive configuration
 * changes.
 */
package com.calvalio.droid.shared.activity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import location.CountdownLiveData
import location.SumLiveData

class AppViewModel(application: Application) : AndroidViewModel(application) {
    val billing = CountdownLiveData()
    val store = SumLiveData()
}
