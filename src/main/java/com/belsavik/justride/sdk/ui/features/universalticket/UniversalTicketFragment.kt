/*
 * Shows one ticket on the SDK ticket screen. When its view is created, it gets a view model from
 * its arguments, observes the display bundle and the error, and asks for a load with the ticket id
 * and screen configuration. Each new bundle redraws every view, and the presenter supplies the
 * product name and the barcode image. The activate button disables itself and asks the view model
 * to activate; the reloaded bundle then enables it again.
 */
package com.belsavik.justride.sdk.ui.features.universalticket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belsavik.justride.sdk.R
import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayBundle
import com.belsavik.justride.sdk.internal.models.ticket.TicketState
import com.belsavik.justride.sdk.ui.base.fragments.BasePresentedFragment
import com.belsavik.justride.sdk.ui.features.universalticket.components.UniversalTicketViewModelAwareBundle

/**
 * Shows one ticket: product, state, validity, price and, while active, its barcode; a live ticket
 * can be activated here.
 */
class UniversalTicketFragment :
    BasePresentedFragment<UniversalTicketFragment, UniversalTicketPresenter>(UniversalTicketPresenter.Factory::class.java) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.com_belsavik_justride_sdk_fragment_universal_ticket, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = UniversalTicketViewModelAwareBundle.getUniversalTicketViewModel(arguments, this)
        // The observers are tied to the view lifecycle. A recreated view registers again and
        // receives the latest bundle LiveData holds.
        viewModel.bundle.observe(viewLifecycleOwner) { show(view, it) }
        // An error replaces only the state text. The other views keep what the last bundle showed.
        viewModel.error.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.ticketState).setText(R.string.com_belsavik_justride_sdk_universal_ticket_error)
        }
        // A missing or mistyped extra falls back to an all-default configuration, whose null
        // values leave the brand's settings in place.
        val configuration = arguments?.getSerializable(CONFIGURATION_KEY) as? UniversalTicketScreenConfiguration
            ?: UniversalTicketScreenConfiguration()
        // The view model skips this call if it already has a bundle or a load is running, so
        // recreating the view does not fetch again.
        viewModel.load(justrideSDK, UniversalTicketViewModelAwareBundle.getTicketId(arguments), configuration)
        view.findViewById<Button>(R.id.activate).setOnClickListener {
            // The button is disabled at once, so repeated taps send a single activation. show
            // enables it again when a new bundle arrives.
            it.isEnabled = false
            viewModel.activate(justrideSDK, UniversalTicketViewModelAwareBundle.getTicketId(arguments), configuration)
        }
    }

    private fun show(view: View, bundle: TicketDisplayBundle) {
        val details = bundle.ticketDetails
        view.findViewById<TextView>(R.id.productName).apply {
            text = presenter.productName(bundle)
            setBackgroundColor(bundle.ticketDisplayConfiguration.productNameBackgroundColour)
        }
        view.findViewById<TextView>(R.id.ticketState).text = getString(
            if (bundle.ticketState.isActive) R.string.com_belsavik_justride_sdk_universal_ticket_state_active
            else R.string.com_belsavik_justride_sdk_universal_ticket_state_not_active,
        )
        // The expiry is formatted with the default locale's date and time style.
        view.findViewById<TextView>(R.id.validity).text = getString(
            R.string.com_belsavik_justride_sdk_universal_ticket_valid_until,
            java.text.DateFormat.getDateTimeInstance().format(details.validTo),
        )
        view.findViewById<TextView>(R.id.price).apply {
            text = details.formattedPrice
            // The price is hidden if the brand turns prices off or the ticket has no formatted
            // price.
            visibility = if (bundle.ticketDisplayConfiguration.showTicketPrice && details.formattedPrice != null) View.VISIBLE else View.GONE
        }
        view.findViewById<Button>(R.id.activate).apply {
            // The button appears only for a LIVE ticket. Setting isEnabled undoes the disabling
            // done by a tap.
            visibility = if (bundle.ticketState == TicketState.LIVE) View.VISIBLE else View.GONE
            isEnabled = true
        }
        val barcodeView = view.findViewById<ImageView>(R.id.barcode)
        // The barcode is drawn at two thirds of the screen width, e.g. 720 px on a 1080 px
        // display.
        val size = resources.displayMetrics.widthPixels * 2 / 3
        val image = presenter.barcodeImage(bundle, size)
        barcodeView.setImageBitmap(image)
        // The presenter returns null when the bundle has no barcode generator or the barcode
        // fails. In that case the image view is removed from the layout.
        barcodeView.visibility = if (image != null) View.VISIBLE else View.GONE
    }

    companion object {
        const val CONFIGURATION_KEY = "UNIVERSAL_TICKET_CONFIGURATION"
    }
}
