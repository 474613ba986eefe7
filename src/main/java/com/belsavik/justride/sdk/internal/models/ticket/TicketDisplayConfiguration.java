package com.belsavik.justride.sdk.internal.models.ticket;

import java.util.Map;

/**
 * How the ticket screen shows one ticket: the product name's background colour, whether the price
 * shows, the labels of secondary barcodes and the "selected for validation" settings.
 */
public class TicketDisplayConfiguration {

    private final int productNameBackgroundColour;
    private final boolean showTicketPrice;
    private final String defaultSecondaryBarcodeName;
    private final Map<String, String> secondaryBarcodeNames;
    private final SelectedForValidationConfiguration selectedForValidationConfiguration;

    public TicketDisplayConfiguration(final int productNameBackgroundColour, final boolean showTicketPrice,
                                      final String defaultSecondaryBarcodeName, final Map<String, String> secondaryBarcodeNames,
                                      final SelectedForValidationConfiguration selectedForValidationConfiguration) {
        this.productNameBackgroundColour = productNameBackgroundColour;
        this.showTicketPrice = showTicketPrice;
        this.defaultSecondaryBarcodeName = defaultSecondaryBarcodeName;
        this.secondaryBarcodeNames = secondaryBarcodeNames;
        this.selectedForValidationConfiguration = selectedForValidationConfiguration;
    }

    public int getProductNameBackgroundColour() { return productNameBackgroundColour; }
    public boolean getShowTicketPrice() { return showTicketPrice; }
    public String getDefaultSecondaryBarcodeName() { return defaultSecondaryBarcodeName; }
    public SelectedForValidationConfiguration getSelectedForValidationConfiguration() { return selectedForValidationConfiguration; }

    /**
     * The label the brand gives the named barcode, else the default label.
     */
    public String getSecondaryBarcodeName(final String barcodeName) {
        final String label = secondaryBarcodeNames.get(barcodeName);
        return label != null ? label : defaultSecondaryBarcodeName;
    }
}
