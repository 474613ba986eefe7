/*
 * Shows an Aztec barcode in a child BarcodeFragment and keeps it current from the SDK's account
 * barcode generator. updateBarcodeGenerator fetches the generator off the main thread and either
 * installs a new BarcodeTokenPresenter or clears it on failure. It runs once when the view is
 * created and again on each barcode-token, logout, blocked or session-expired event. Separately, a
 * repeating task reads the presenter's payload every two seconds while the fragment is resumed and
 * pushes it to the child. Subscriptions are made in onViewCreated and cancelled in onDestroyView,
 * both only when an SDK is present.
 */
package com.belsavik.justride.sdk.ui.features.abt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.belsavik.justride.sdk.AndroidJustRideSdk
import com.belsavik.justride.sdk.R
import com.belsavik.justride.sdk.exception.MissingSDKException
import com.belsavik.justride.sdk.platform.events.BarcodeTokenUpdatedEvent
import com.belsavik.justride.sdk.platform.events.BlockedEvent
import com.belsavik.justride.sdk.platform.events.EventCallback
import com.belsavik.justride.sdk.platform.events.LogoutEvent
import com.belsavik.justride.sdk.platform.events.SessionExpiredEvent
import com.belsavik.justride.sdk.platform.events.Subscription
import com.belsavik.justride.sdk.ui.base.fragments.BaseFragment
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.BarcodeFormat
import com.belsavik.justride.sdk.ui.features.barcode.BarcodeFragment
import com.belsavik.justride.sdk.ui.features.universalticket.components.RepeatTaskExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BarcodeTokenFragment : BaseFragment() {

    /**
     * Null until a generator has been fetched successfully, and again after a failed fetch;
     * updateBarcode does nothing while it is null.
     */
    private var presenter: BarcodeTokenPresenter? = null

    /**
     * Assigned in onViewCreated only when justrideSDK is non-null, which is why onDestroyView
     * cancels them under the same check.
     */
    private lateinit var barcodeUpdateEventSubscription: Subscription
    private lateinit var logoutEventSubscription: Subscription
    private lateinit var blockedEventSubscription: Subscription
    private lateinit var sessionExpiredEventSubscription: Subscription

    private val barcodeFragment: BarcodeFragment?
        get() {
            // Looked up by container id on each access, so it is null until the child transaction
            // has run; every caller uses a safe call and skips the update in that case.
            return childFragmentManager.findFragmentById(R.id.barcodeFragmentContainer) as BarcodeFragment?
        }

    // Refreshes the displayed barcode every 2 seconds
    private val barcodeRepeatTaskExecutor =
        RepeatTaskExecutor(Runnable { updateBarcode() }, 2000L)

    private fun updateBarcode() {
        // The payload is destructured into the token and its value in seconds, and both are passed
        // on with the fixed AZTEC format.
        presenter?.payload?.let { (token: String, valueInSeconds) ->
            barcodeFragment?.update(token, BarcodeFormat.AZTEC, valueInSeconds)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?) =
        inflater.inflate(R.layout.fragment_barcode_token, container, false)

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        justrideSDK?.let { sdk ->
            if (barcodeFragment == null) {
                childFragmentManager.beginTransaction().apply {
                    replace(R.id.barcodeFragmentContainer, BarcodeFragment.newInstance(sdk))
                }
                    .commit()
            }

            // Initial fetch; afterwards each of the four events subscribed below triggers a fresh
            // fetch.
            updateBarcodeGenerator()

            barcodeUpdateEventSubscription = sdk.notificationService
                .subscribe(BarcodeTokenUpdatedEvent::class.java, object : EventCallback<BarcodeTokenUpdatedEvent> {
                    override fun onEvent(event: BarcodeTokenUpdatedEvent) {
                        updateBarcodeGenerator()
                    }
                })

            logoutEventSubscription = sdk.notificationService
                .subscribe(LogoutEvent::class.java, object : EventCallback<LogoutEvent> {
                    override fun onEvent(event: LogoutEvent) {
                        updateBarcodeGenerator()
                    }
                })

            blockedEventSubscription = sdk.notificationService
                .subscribe(BlockedEvent::class.java, object : EventCallback<BlockedEvent> {
                    override fun onEvent(event: BlockedEvent) {
                        updateBarcodeGenerator()
                    }
                })

            sessionExpiredEventSubscription = sdk.notificationService
                .subscribe(SessionExpiredEvent::class.java, object : EventCallback<SessionExpiredEvent> {
                    override fun onEvent(event: SessionExpiredEvent) {
                        updateBarcodeGenerator()
                    }
                })
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // A missing SDK is tolerated here; the later callbacks check justrideSDK for null.
        try {
            super.onCreate(bundle)
        } catch (e: MissingSDKException) {}
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // If the justrideSDK wasn't initialized, there isn't much to cleanup
        justrideSDK?.let {
            barcodeUpdateEventSubscription.cancel()
            logoutEventSubscription.cancel()
            blockedEventSubscription.cancel()
            sessionExpiredEventSubscription.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        // The two-second refresh runs only between onResume and onPause.
        barcodeRepeatTaskExecutor.startRunning()
    }

    override fun onPause() {
        super.onPause()
        barcodeRepeatTaskExecutor.stopRunning()
    }

    private fun updateBarcodeGenerator() {
        // The generator lookup runs on the IO dispatcher and its result is applied on Main, where
        // the presenter and the child view are touched; lifecycleScope cancels the work once the
        // fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val result = justrideSDK.accountBasedTicketingUseCases.accountBarcodeGenerator

            withContext(Dispatchers.Main) {
                if (result.hasFailed()) {
                    // Without a barcode generator there is no payload, so the presenter is cleared
                    presenter = null
                    // On failure the child is told to show no token.
                    barcodeFragment?.update(null, BarcodeFormat.AZTEC, 3)
                } else {
                    presenter = BarcodeTokenPresenter(result.response)
                    // Refreshes at once instead of waiting for the next two-second tick.
                    updateBarcode()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(justRideSdk: AndroidJustRideSdk) =
            BarcodeTokenFragment().apply {
                // The SDK travels in the arguments bundle rather than constructor parameters,
                // since the framework recreates fragments through the no-argument constructor.
                arguments = createBundle(justRideSdk)
            }
    }
}
