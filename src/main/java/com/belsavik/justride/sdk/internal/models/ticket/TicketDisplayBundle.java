/*
 * Holds every input a ticket screen renders from, unchanged after construction: the ticket details
 * in parsed and JSON form, the state, the template, the display configuration, the brand identity,
 * and the generators for barcodes, validation colours, live state and usage-period text. The
 * constructor stores each argument as given, with no checks or copies. Each getter returns the
 * stored reference, so the bundle is only as immutable as the objects passed in. Nothing in the
 * class ties the fields together. Keeping ticketState consistent with which generators are present
 * is up to whoever builds the bundle.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.internal.generators.TicketStateGenerator;
import com.belsavik.justride.sdk.internal.generators.UsagePeriodInfoGenerator;
import com.belsavik.justride.sdk.jobs.barcode.BarcodeInternalGenerator;
import com.belsavik.justride.sdk.jobs.ticket.state.SelectedForValidationPredicate;
import com.belsavik.justride.sdk.jobs.visval.VisualValidationColoursGenerator;
import com.belsavik.justride.sdk.models.ticket.TicketDetails;

/**
 * Everything the ticket screen needs to show one ticket. The barcode and colour generators are
 * null unless the ticket is active.
 */
public class TicketDisplayBundle {

    private final TicketDetails ticketDetails;
    private final TicketState ticketState;
    private final BarcodeInternalGenerator barcodeGenerator;
    private final VisualValidationColoursGenerator visualValidationColoursGenerator;
    private final TicketStateGenerator ticketStateGenerator;
    private final UsagePeriodInfoGenerator usagePeriodInfoGenerator;
    /**
     * Kept beside ticketDetails, but the constructor does not check that the two describe the same
     * ticket.
     */
    private final String ticketDetailsJson;
    private final String template;
    /**
     * Holds the per-ticket display settings, while the brand id and name are kept as separate
     * fields.
     */
    private final TicketDisplayConfiguration ticketDisplayConfiguration;
    private final SelectedForValidationPredicate selectedForValidationPredicate;
    private final String brandId;
    private final String brandName;
    /**
     * Read through hasCustomTicketFace, which has no get prefix.
     */
    private final boolean customTicketFace;

    /**
     * Watch the argument order when calling. ticketDetailsJson, template, brandId and brandName
     * are all Strings, so passing two of them in the wrong places still compiles and only shows up
     * as wrong output.
     */
    public TicketDisplayBundle(final TicketDetails ticketDetails, final TicketState ticketState,
                               final BarcodeInternalGenerator barcodeGenerator,
                               final VisualValidationColoursGenerator visualValidationColoursGenerator,
                               final TicketStateGenerator ticketStateGenerator,
                               final UsagePeriodInfoGenerator usagePeriodInfoGenerator, final String ticketDetailsJson,
                               final String template, final TicketDisplayConfiguration ticketDisplayConfiguration,
                               final SelectedForValidationPredicate selectedForValidationPredicate, final String brandId,
                               final String brandName, final boolean customTicketFace) {
        this.ticketDetails = ticketDetails;
        this.ticketState = ticketState;
        this.barcodeGenerator = barcodeGenerator;
        this.visualValidationColoursGenerator = visualValidationColoursGenerator;
        this.ticketStateGenerator = ticketStateGenerator;
        this.usagePeriodInfoGenerator = usagePeriodInfoGenerator;
        this.ticketDetailsJson = ticketDetailsJson;
        this.template = template;
        this.ticketDisplayConfiguration = ticketDisplayConfiguration;
        this.selectedForValidationPredicate = selectedForValidationPredicate;
        this.brandId = brandId;
        this.brandName = brandName;
        this.customTicketFace = customTicketFace;
    }

    public TicketDetails getTicketDetails() { return ticketDetails; }
    public TicketState getTicketState() { return ticketState; }
    public BarcodeInternalGenerator getBarcodeGenerator() { return barcodeGenerator; }
    public VisualValidationColoursGenerator getVisualValidationColoursGenerator() { return visualValidationColoursGenerator; }
    public TicketStateGenerator getTicketStateGenerator() { return ticketStateGenerator; }
    public UsagePeriodInfoGenerator getUsagePeriodInfoGenerator() { return usagePeriodInfoGenerator; }
    public String getTicketDetailsJson() { return ticketDetailsJson; }
    public String getTemplate() { return template; }
    public TicketDisplayConfiguration getTicketDisplayConfiguration() { return ticketDisplayConfiguration; }
    public SelectedForValidationPredicate getSelectedForValidationPredicate() { return selectedForValidationPredicate; }
    public String getBrandId() { return brandId; }
    public String getBrandName() { return brandName; }
    public boolean hasCustomTicketFace() { return customTicketFace; }
}
