/*
 * Builds the TicketDisplayConfiguration for a ticket layout by layering three sources. With the
 * custom-ticket-face entitlement, it fetches the brand's universal-ticket configuration and picks
 * the preset object named by the layout under "presets". Values read from that preset override the
 * defaults, and non-null values in the integrator configuration override both. Barcode names and
 * the default secondary barcode name come from the preset alone.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import android.graphics.Color;

import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.ticket.SelectedForValidationConfiguration;
import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayConfiguration;
import com.belsavik.justride.sdk.internal.models.ticket.UniversalTicketIntegratorConfiguration;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetUniversalTicketBrandConfigurationJob;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The display configuration of a ticket: the app's settings first, then the brand's preset for the
 * ticket's layout, then the defaults.
 */
public class GetTicketDisplayConfigurationJob {

    /**
     * Used when the preset has no productNameBackgroundColour and the integrator sets none.
     */
    static final int DEFAULT_PRODUCT_NAME_BACKGROUND_COLOUR = 0xFF1A237E;
    /**
     * The fallback when the preset has no defaultSecondaryBarcodeName; integrator settings never
     * change this value.
     */
    static final String DEFAULT_SECONDARY_BARCODE_NAME = "Secondary barcode";

    private final GetUniversalTicketBrandConfigurationJob getUniversalTicketBrandConfigurationJob;
    private final ApiEntitlements apiEntitlements;
    private final ExceptionToErrorConverter exceptionToErrorConverter;

    public GetTicketDisplayConfigurationJob(final GetUniversalTicketBrandConfigurationJob getUniversalTicketBrandConfigurationJob,
                                            final ApiEntitlements apiEntitlements,
                                            final ExceptionToErrorConverter exceptionToErrorConverter) {
        this.getUniversalTicketBrandConfigurationJob = getUniversalTicketBrandConfigurationJob;
        this.apiEntitlements = apiEntitlements;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
    }

    public JobResult<TicketDisplayConfiguration> getTicketDisplayConfiguration(
            final UniversalTicketIntegratorConfiguration integratorConfiguration, final String layoutPreset) {
        // Starts as an empty object, so without the entitlement or a matching preset every lookup
        // below falls back to its default.
        JSONObject preset = new JSONObject();
        if (apiEntitlements.hasCustomTicketFace()) {
            final JobResult<JSONObject> brand = getUniversalTicketBrandConfigurationJob.getBrandConfiguration();
            if (brand.hasFailed()) {
                // A failed brand fetch fails the whole job instead of falling back to defaults.
                return new JobResult<>(null, brand.getFailure());
            }
            final JSONObject presets = brand.getSuccess() == null ? null : brand.getSuccess().optJSONObject("presets");
            // The preset is used only when the layout is non-null and names an object; a missing,
            // null or non-object entry leaves the empty preset in place.
            if (presets != null && layoutPreset != null && presets.optJSONObject(layoutPreset) != null) {
                preset = presets.optJSONObject(layoutPreset);
            }
        }
        try {
            // The preset colour is a string parsed by Color.parseColor; a string it cannot parse
            // throws, which is caught below and fails the job instead of falling back to the
            // default.
            int colour = preset.has("productNameBackgroundColour")
                    ? Color.parseColor(preset.getString("productNameBackgroundColour")) : DEFAULT_PRODUCT_NAME_BACKGROUND_COLOUR;
            // A missing or unreadable showTicketPrice reads as true.
            boolean showPrice = preset.optBoolean("showTicketPrice", true);
            // Default selected-for-validation settings apply unless the integrator gives its own;
            // the preset has no say in them.
            SelectedForValidationConfiguration selected = SelectedForValidationConfiguration.builder().build();
            // Each non-null integrator value wins over the preset; for example, a preset
            // showTicketPrice of false with an integrator value of true gives true, while a null
            // integrator value keeps false.
            if (integratorConfiguration != null) {
                if (integratorConfiguration.getProductNameBackgroundColour() != null) {
                    colour = integratorConfiguration.getProductNameBackgroundColour();
                }
                if (integratorConfiguration.getShowTicketPrice() != null) {
                    showPrice = integratorConfiguration.getShowTicketPrice();
                }
                if (integratorConfiguration.getSelectedForValidationConfiguration() != null) {
                    selected = integratorConfiguration.getSelectedForValidationConfiguration();
                }
            }
            final Map<String, String> names = new HashMap<>();
            final JSONObject barcodeNames = preset.optJSONObject("barcodeNames");
            // Every key of barcodeNames is copied with its value read as a string; without that
            // object the map stays empty.
            if (barcodeNames != null) {
                for (final Iterator<String> keys = barcodeNames.keys(); keys.hasNext(); ) {
                    final String key = keys.next();
                    names.put(key, barcodeNames.getString(key));
                }
            }
            return new JobResult<>(new TicketDisplayConfiguration(colour, showPrice,
                    preset.optString("defaultSecondaryBarcodeName", DEFAULT_SECONDARY_BARCODE_NAME), names, selected), null);
        } catch (Exception e) {
            return new JobResult<>(null, exceptionToErrorConverter.convertExceptionToError(e));
        }
    }
}
