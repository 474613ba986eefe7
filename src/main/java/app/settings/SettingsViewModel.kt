/*
 * Supplies a settings screen with a stream of setting sections and turns user edits into service
 * calls followed by a reload. Subscribing to getSettingSections loads once at once, then again on
 * each reloadSubject emission; each load fetches raw sections for the given points and builds them
 * with the application context. saveSetting, updateSetting and reload only push into that subject,
 * so they refresh subscribers that are already subscribed. Disposing the stream runs the service
 * clean-up.
 */
package app.settings

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.model.LatLng
import com.calvalio.CAL.R
import com.calvalio.droid.settings.service.SettingService
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.SettingItem
import com.calvalio.droid.shared.model.cpp.SettingSection
import com.calvalio.droid.shared.service.UserAccountBusinessService
import io.reactivex.ObservableSource
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import io.reactivex.Observable
import schedulers.SchedulerProvider

class SettingsViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Set by the injection in init; observeDocumentLoaded reads it, so it must not be used before
     * construction finishes.
     */
    @Inject
    lateinit var firestoreService: UserAccountBusinessService

    /**
     * A PublishSubject does not replay, so a reload pushed while nobody is subscribed is dropped.
     */
    private val reloadSubject: Subject<Boolean> = PublishSubject.create()

    init {
        // Runs in declaration order after reloadSubject is created and before settingService and
        // preferences, so injected fields are ready once the constructor returns.
        TransitApp.getComponent().inject(this)
    }

    val settingService = SettingService()

    /**
     * Private preferences file that holds the "useImperialSystem" flag written by updateSetting.
     */
    private val preferences: SharedPreferences =
        application.applicationContext.getSharedPreferences("Transit", Context.MODE_PRIVATE)

    fun saveSetting(item: SettingItem) {
        settingService.toggleExpandedAsync(item)
        reloadSubject.onNext(true)
    }

    fun getSettingSections(
        from: LatLng?, to: LatLng?
    ): Observable<ArrayList<SettingSection>> =
        Observable.just(true)
            .mergeWith(reloadSubject)
            .switchMap { fetchSettingSections(this@SettingsViewModel, from, to, it) }
            .switchMap { fetchAllSettings(this@SettingsViewModel, it) }
            .doOnDispose { cleanSettings(this@SettingsViewModel) }
            .subscribeOn(SchedulerProvider.computation())

    fun observeDocumentLoaded(): Observable<Boolean> =
        firestoreService.observeDocumentLoaded(hashCode())
            .observeOn(AndroidSchedulers.mainThread())

    fun reload() {
        reloadSubject.onNext(true)
    }

    fun updateSetting(item: SettingItem?) {
        // A null item is ignored and triggers no reload.
        item ?: return
        // The label is compared with the localized string, so the unit-system row is recognised
        // only by its text in the current locale.
        when (getApplication<Application>().baseContext.getString(R.string.use_metric_system)) {
            item.label -> {
                // Any mode other than UnChecked stores true; for example UnChecked stores false
                // and passes true to changeTransitLibUnitSystem.
                val imperialSystem = item.checkMode != SettingItem.CheckMode.UnChecked
                preferences.edit().putBoolean("useImperialSystem", imperialSystem).apply()
                TransitLib.changeTransitLibUnitSystem(!imperialSystem)
            }
            else -> settingService.toggleSettingItemAsync(item)
        }
        // Both branches reload, so the list reflects the change.
        reloadSubject.onNext(true)
    }

    companion object {
        private fun fetchSettingSections(
            input: SettingsViewModel, from: LatLng?, to: LatLng?, refresh: Boolean
        ): ObservableSource<ArrayList<SettingSection>> =
            input.settingService.fetchSettings(from, to).toObservable()

        private fun fetchAllSettings(
            input: SettingsViewModel,
            fetchedSettings: ArrayList<SettingSection>
        ): ObservableSource<ArrayList<SettingSection>> =
            input.settingService.buildSettings(
                input.getApplication<Application>().applicationContext,
                fetchedSettings
            ).toObservable()

        private fun cleanSettings(input: SettingsViewModel) =
            input.settingService.runCleanUp()
    }
}
