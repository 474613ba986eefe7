/*
 * Holds the app's overrides for the ticket screen. All three values are object types so that null
 * can mean "not set". The class only stores and returns them and does no merging with the brand's
 * settings.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

/**
 * What the app sets for the ticket screen; a null value leaves the brand's setting.
 */
public class UniversalTicketIntegratorConfiguration {

    /**
     * Boxed Integer, unlike the int colour in TicketDisplayConfiguration. Unboxing it without a
     * null check throws NullPointerException.
     */
    private final Integer productNameBackgroundColour;
    private final Boolean showTicketPrice;
    private final SelectedForValidationConfiguration selectedForValidationConfiguration;

    public UniversalTicketIntegratorConfiguration(final Integer productNameBackgroundColour, final Boolean showTicketPrice,
                                                  final SelectedForValidationConfiguration selectedForValidationConfiguration) {
        this.productNameBackgroundColour = productNameBackgroundColour;
        this.showTicketPrice = showTicketPrice;
        this.selectedForValidationConfiguration = selectedForValidationConfiguration;
    }

    public Integer getProductNameBackgroundColour() { return productNameBackgroundColour; }
    public Boolean getShowTicketPrice() { return showTicketPrice; }
    public SelectedForValidationConfiguration getSelectedForValidationConfiguration() { return selectedForValidationConfiguration; }
}
