/*
 * Holds the colours, flags and optional texts that style one product in a service picker,
 * including price and footer text, plus an optional nested error view model.
 */
package com.calvalio.droid.shared.model.cpp

class ServicePickerProductViewModel(
    val foregroundColor: Colors,
    val backgroundColor: Colors,
    val priceBackgroundColor: Colors?,
    val isHighlighted: Boolean,
    val priceForegroundColor: Colors,
    val priceSubTitleForegroundColor: Colors,
    val isDashed: Boolean,
    val dashColor: Colors,
    val boxColor: Colors,
    val isBoxed: Boolean,
    val title: String?,
    val subtitle: String?,
    val price: String?,
    val priceSubtitle: String?,
    val errorViewModel: ServicePickerErrorViewModel?,
    val footer: String?,
    val footerDetail: String?
)
