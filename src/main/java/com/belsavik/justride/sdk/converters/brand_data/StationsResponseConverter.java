/*
 * Converts the stations response, which carries a stations array of StationInternal and a lines
 * array of Line. Each array is handed to the base converter's array helpers together with its
 * element class, so this class only supplies the keys and the order of arguments.
 */
package com.belsavik.justride.sdk.converters.brand_data;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.brand_data.Line;
import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.internal.models.brand_data.StationsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class StationsResponseConverter extends BaseConverter<StationsResponse> {

    private static final String STATIONS = "stations";
    private static final String LINES = "lines";

    StationsResponseConverter(final JsonConverter jsonConverter) {
        super(jsonConverter, StationsResponse.class);
    }

    @Override
    protected StationsResponse convertJSONObjectToModel(final JSONObject json) throws JSONException {
        // Stations come before lines, matching the StationsResponse constructor, and each array is
        // typed by the class passed alongside it.
        return new StationsResponse(
                getJSONArray(json, STATIONS, StationInternal.class),
                getJSONArray(json, LINES, Line.class)
        );
    }

    @Override
    protected JSONObject convertModelToJSONObject(final StationsResponse stationsResponse) throws JSONException {
        final JSONObject json = new JSONObject();
        // Writes the same two keys that are read above, so a response produced here can be read
        // back by this converter.
        putJSONArray(json, STATIONS, stationsResponse.getStations());
        putJSONArray(json, LINES, stationsResponse.getLines());
        return json;
    }
}
