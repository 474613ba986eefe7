package com.belsavik.justride.sdk.ui.features.universalticket

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsavik.justride.sdk.AndroidJustRideSdk
import com.belsavik.justride.sdk.error.Error
import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayBundle
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketDisplayBundleJob
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.ActivateTicketUseCase
import com.belsavik.justride.sdk.platform.jobs.PlatformJobExecutor

/**
 * Loads the display bundle of one ticket (keyed by its id) on the SDK's job threads; the screen
 * observes the bundle or the error.
 */
class UniversalTicketViewModel : ViewModel() {
    private val bundleData = MutableLiveData<TicketDisplayBundle>()
    private val errorData = MutableLiveData<Error>()
    private var loading = false
    private var reloadPending = false

    val bundle: LiveData<TicketDisplayBundle> get() = bundleData
    val error: LiveData<Error> get() = errorData

    /**
     * Starts loading unless a load is running or done; reload = true loads again (after a running load).
     */
    fun load(sdk: AndroidJustRideSdk, ticketId: String, configuration: UniversalTicketScreenConfiguration, reload: Boolean = false) {
        synchronized(this) {
            if (loading) {
                if (reload) reloadPending = true
                return
            }
            if (bundleData.value != null && !reload) return
            loading = true
        }
        val locator = sdk.uiElements.serviceLocator
        val job = locator.get(GetTicketDisplayBundleJob::class.java)
        locator.get(PlatformJobExecutor::class.java).execute {
            val result = job.getTicketDisplayBundle(
                ticketId,
                configuration.visValHighContrast,
                configuration.toIntegratorConfiguration(),
            )
            val again = synchronized(this@UniversalTicketViewModel) {
                loading = false
                reloadPending.also { reloadPending = false }
            }
            if (result.hasFailed()) errorData.postValue(result.failure) else bundleData.postValue(result.success)
            if (again) load(sdk, ticketId, configuration, reload = true)
        }
    }

    /**
     * Activates the ticket on this device (a live one with activations left), then loads it again:
     * an active ticket shows its barcode. A refused activation is reported as the error.
     */
    fun activate(sdk: AndroidJustRideSdk, ticketId: String, configuration: UniversalTicketScreenConfiguration) {
        val locator = sdk.uiElements.serviceLocator
        locator.get(PlatformJobExecutor::class.java).execute {
            val result = locator.get(ActivateTicketUseCase.Factory::class.java).create(ticketId).execute()
            if (result.hasFailed()) errorData.postValue(result.failure) else load(sdk, ticketId, configuration, reload = true)
        }
    }
}
