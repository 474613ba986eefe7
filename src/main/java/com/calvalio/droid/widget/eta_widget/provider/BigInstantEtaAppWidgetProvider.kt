/*
 * Separate provider class that inherits all behaviour from EtaWidgetProvider unchanged.
 */
package com.calvalio.droid.widget.eta_widget.provider

import widget.eta.EtaWidgetProvider

class BigInstantEtaAppWidgetProvider : EtaWidgetProvider()
