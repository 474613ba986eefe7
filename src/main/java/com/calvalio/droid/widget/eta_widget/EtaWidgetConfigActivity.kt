/*
 * Lets the user choose a destination and a travel mode for a newly placed ETA home-screen widget,
 * then stores both under the widget's id and finishes. onCreate wires two rows to single-choice
 * dialogs and a button to saveAndCreateWidget. The dialogs write the two fields, which the save
 * step later reads when persisting through EtaWidgetStorage. The result stays cancelled unless the
 * create path succeeds.
 */
package com.calvalio.droid.widget.eta_widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.calvalio.CAL.R
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.widget.TravelMode.TravelModeType

import extensions.onClick

import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder

import widget.eta.EtaWidgetProvider

class EtaWidgetConfigActivity : FragmentActivity() {
    private var travelModeType = TravelModeType.PUBLIC_TRANSIT
    /**
     * Null stands for the default-destination entry and is persisted as an empty string.
     */
    private var destinationPlacemark: Placemark? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TransitLib.getInstance(this)?.onResume(2, 0)
        setContentView(R.layout.eta_widget_config_screen)
        findViewById<TextView>(R.id.toolbarTitle)!!.setText(R.string.android_widget_eta_setting)

        findViewById<FrameLayout>(R.id.toolbar)!!.setOnApplyWindowInsetsListener(::onApplyWindowInsets)
        // Set first so that backing out, or leaving through the invalid-id path below, reports
        // cancellation to the widget host.
        setResult(RESULT_CANCELED)

        findViewById<LinearLayout>(R.id.destinationButton)!!.onClick {
            showDestinationDialog()
        }

        findViewById<LinearLayout>(R.id.preferToGoBy)!!.onClick {
            showTravelModeDialog()
        }

        findViewById<Button>(R.id.createWidgetButton)!!.onClick {
            saveAndCreateWidget(it.context)
        }
    }

    private fun showDestinationDialog() {
        val lib = TransitLib.getInstance(this)
        val placemarks = lib.favoritePlacemarks
        // The pick is held in a local until OK, so Cancel leaves destinationPlacemark untouched.
        var nextSelectPlacemark: Placemark? = destinationPlacemark
        // Item 0 is the default entry, so the favorite at list index i shows as item i + 1; for
        // example, two favorites give three items.
        val items: Array<CharSequence> = listOf(getString(R.string.eta_widget_configuration_default_destination), *placemarks.map { it.favoriteName }.toTypedArray()).toTypedArray()
        // If the saved placemark is no longer among the favorites, indexOf gives -1, and -1 + 1
        // checks the default row at 0.
        val dialog = DialogBuilder(this, R.style.MaterialAlertDialog)
            .setTitle(R.string.destination)
            .setPositiveButton(R.string.ok) { d, x ->
                destinationPlacemark = nextSelectPlacemark
                // The label falls back to the default text when no placemark is chosen.
                findViewById<TextView>(R.id.destinationText)!!.text = destinationPlacemark?.favoriteName ?: getString(R.string.eta_widget_configuration_default_destination)
                d.cancel()
            }
            .setNegativeButton(R.string.cancel) { d, x ->
                d.cancel()
            }
            .setSingleChoiceItems(items, destinationPlacemark?.let{placemarks.indexOf(it) + 1} ?: 0) { _, which ->
                nextSelectPlacemark = if (which == 0) null else placemarks[which - 1]
            }.create()
        dialog.show()
    }

    private fun showTravelModeDialog() {
        val modes = TravelModeType.values()
        // Items follow enum order, so the checked row can be travelModeType.ordinal and choice i
        // maps back to modes[i].
        val items = modes.map { getString(it.res) }.toTypedArray<CharSequence>()

        var nextSelectTravelModeType = travelModeType
        DialogBuilder(this, R.style.MaterialAlertDialog)
            .setTitle(R.string.android_eta_widget_configuration_prefer_to_go_by)
            .setPositiveButton(R.string.ok) { d, x ->
                travelModeType = nextSelectTravelModeType
                findViewById<TextView>(R.id.preferToGoByText)!!.text = getString(travelModeType.res)
                d.cancel()
            }
            .setNegativeButton(R.string.cancel) { d, x ->
                d.cancel()
            }
            .setSingleChoiceItems(items, travelModeType.ordinal) { _, i ->
                nextSelectTravelModeType = modes[i]
            }
            .create()
            .show()
    }

    private fun saveAndCreateWidget(context: Context) {
        // Without extras the method returns and the activity stays open.
        val extras = intent.extras ?: return
        val appWidgetId = extras.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
        // No usable id: finish with the cancelled result set in onCreate.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        // The id is registered and both choices are written before the update broadcast is sent.
        EtaWidgetProvider.addValidWidgetId(context, appWidgetId)
        saveDestinationForWidget(context, appWidgetId)
        saveTravelModeForWidget(context, appWidgetId)

        // This is an explicit broadcast to EtaWidgetProvider, naming only this widget's id.
        val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, EtaWidgetProvider::class.java)
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        sendBroadcast(updateIntent)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // RESULT_OK carrying the id tells the host the widget is configured.
        setResult(RESULT_OK, resultValue)
        EtaWidgetProvider.updateWidgetSize(this, appWidgetManager, appWidgetId)
        finish()
    }

    private fun saveDestinationForWidget(context: Context, appWidgetId: Int) {
        val destinations = EtaWidgetStorage.getDestinations(context)
        // Destinations are keyed by the id as a string.
        destinations[appWidgetId.toString()] = destinationPlacemark?.firestoreId ?: ""
        EtaWidgetStorage.saveDestinations(context, destinations)
    }

    private fun saveTravelModeForWidget(context: Context, appWidgetId: Int) {
        val travelModes = EtaWidgetStorage.getPreferredModes(context)
        // Preferred modes are keyed by the Int id itself.
        travelModes[appWidgetId] = travelModeType
        EtaWidgetStorage.savePreferredModes(context, travelModes)
    }

    companion object {
        /**
         * This is the toolbar's inset listener. It returns the insets it received, unchanged.
         */
        fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            applyTopInsetPadding(v, insets)
            return insets
        }

        /**
         * It replaces the top padding with the top system-window inset and keeps the other three
         * sides. Because it replaces the value rather than adding to it, repeated inset dispatches
         * do not pile up.
         */
        private fun applyTopInsetPadding(v: View, insets: WindowInsets): WindowInsets {
            v.setPadding(
                v.paddingLeft,
                // inset padding
                insets.systemWindowInsetTop,
                v.paddingRight,
                v.paddingBottom
            )

            return insets
        }
    }
}
