/*
 * Hosts the ticket screen. getFragment wraps the given arguments in a UniversalTicketFragment, the
 * action bar is dark blue with a white tint, and the up arrow finishes the activity. While the
 * activity is resumed it asks the SDK's shared screen capture preventer to protect its window, and
 * it withdraws that request on pause. getIntent packs the ticket id, the SDK identifier read by
 * BaseActivity, and the screen configuration.
 */
package com.belsavik.justride.sdk.ui.features.universalticket

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.belsavik.justride.sdk.AndroidJustRideSdk
import com.belsavik.justride.sdk.ui.base.activities.BaseActivity
import com.belsavik.justride.sdk.ui.base.activities.BaseContainerActivity
import com.belsavik.justride.sdk.ui.features.universalticket.components.UniversalTicketViewModelAwareBundle

/**
 * The SDK's ticket screen for one ticket of one SDK instance. Screenshots are blocked while it
 * shows, since the barcode is the ticket.
 */
class UniversalTicketActivity : BaseContainerActivity() {

    override fun getActionBarBackgroundColourHex() = "#1A237E"

    override fun getActionBarTintColourHex() = "#FFFFFF"

    override fun getFragment(arguments: Bundle?): Fragment =
        UniversalTicketFragment().apply { this.arguments = arguments }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showActionBarBackButton()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts protection and each pause stops it, so the requests stay paired
        // across every pause and resume cycle.
        justrideSDK.uiElements.screenCapturePreventer.startProtection(this)
    }

    override fun onPause() {
        // The request is withdrawn before super.onPause, while the activity is still in its
        // resumed state.
        justrideSDK.uiElements.screenCapturePreventer.stopProtection(this)
        super.onPause()
    }

    companion object {
        /**
         * The configuration is Serializable, so it can travel as an intent extra. The fragment
         * reads it back with getSerializable under CONFIGURATION_KEY.
         */
        @JvmStatic
        fun getIntent(
            sdk: AndroidJustRideSdk,
            context: Context,
            ticketId: String,
            configuration: UniversalTicketScreenConfiguration,
        ): Intent = Intent(context, UniversalTicketActivity::class.java)
            .putExtras(UniversalTicketViewModelAwareBundle.createBundle(ticketId))
            .putExtra(BaseActivity.SDK_IDENTIFIER_KEY, sdk.identifier)
            .putExtra(UniversalTicketFragment.CONFIGURATION_KEY, configuration)
    }
}
