/*
 * Maps an AssociateSmartCardRequest to and from a JSON object with a single inventoryControlNumber
 * field, using the base converter's string helpers in both directions.
 */
package com.belsavik.justride.sdk.converters.abt;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.abt.AssociateSmartCardRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociateSmartCardRequestConverter extends BaseConverter<AssociateSmartCardRequest> {

    private static final String KEY_INVENTORY_CONTROL_NUMBER = "inventoryControlNumber";

    /**
     * The constructor is package-private, so instances are created from inside this package, as
     * the ticketing converters provider does.
     */
    AssociateSmartCardRequestConverter(final JsonConverter jsonConverter) {
        super(jsonConverter, AssociateSmartCardRequest.class);
    }

    @Override
    protected AssociateSmartCardRequest convertJSONObjectToModel(final JSONObject json)
            throws JSONException {
        // Reading and writing use the same key constant, so a request written by this converter
        // reads back with the same inventory control number.
        return new AssociateSmartCardRequest(getString(json, KEY_INVENTORY_CONTROL_NUMBER));
    }

    @Override
    protected JSONObject convertModelToJSONObject(final AssociateSmartCardRequest request)
            throws JSONException {
        final JSONObject json = new JSONObject();
        putString(json, KEY_INVENTORY_CONTROL_NUMBER, request.getInventoryControlNumber());
        return json;
    }
}
