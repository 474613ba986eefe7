/*
 * Shows one barcode image with a caption giving how long it stays valid, or an unavailable text
 * when there is none. Whoever owns the fragment calls update with the payload, symbology and
 * seconds, and the fragment encodes the image itself. The SDK it serves comes from the arguments
 * set by newInstance.
 */
package com.belsavik.justride.sdk.ui.features.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belsavik.justride.sdk.AndroidJustRideSdk
import com.belsavik.justride.sdk.R
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter
import com.belsavik.justride.sdk.jobs.barcode.EncodeBarcodeJob
import com.belsavik.justride.sdk.ui.base.fragments.BaseFragment
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.BarcodeFormat

/**
 * Draws one barcode and how many seconds it stays valid; a null payload shows that there is none.
 */
class BarcodeFragment : BaseFragment() {

    /**
     * Made here with a new error converter rather than taken from the service locator.
     */
    private val encodeBarcodeJob = EncodeBarcodeJob(ExceptionToErrorConverter())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View =
        inflater.inflate(R.layout.com_belsavik_justride_sdk_fragment_barcode, container, false)

    fun update(payload: String?, format: BarcodeFormat, validForSeconds: Int) {
        // Calls made before the view exists or after it is destroyed do nothing, and nothing is
        // kept for later.
        val root = view ?: return
        val image = root.findViewById<ImageView>(R.id.barcode)
        val caption = root.findViewById<TextView>(R.id.barcodeCaption)
        // The image is drawn at half the screen width, e.g. 540 px on a 1080 px wide display. A
        // null payload skips encoding.
        val encoded = payload?.let { encodeBarcodeJob.encodeBarcode(it, format, resources.displayMetrics.widthPixels / 2) }
        // A missing payload and a failed encoding lead to the same result: the image is cleared
        // and the unavailable text is shown.
        if (encoded == null || encoded.hasFailed()) {
            image.setImageBitmap(null)
            caption.setText(R.string.com_belsavik_justride_sdk_barcode_unavailable)
        } else {
            image.setImageBitmap(encoded.success)
            // validForSeconds both picks the plural form and fills in the count. For example, 7
            // selects the "other" form in English.
            caption.text = resources.getQuantityString(R.plurals.com_belsavik_justride_sdk_barcode_refresh, validForSeconds, validForSeconds)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(sdk: AndroidJustRideSdk) = BarcodeFragment().apply { arguments = createBundle(sdk) }
    }
}
