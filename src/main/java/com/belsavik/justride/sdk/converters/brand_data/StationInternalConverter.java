/*
 * Converts a station record to and from JSON. Scalar fields go through the base converter's typed
 * helpers, and the externalIds object is handled by the two map methods defined here. Reading
 * builds the model with StationInternal.Builder, seeded with the integer id. Writing emits every
 * field under the same keys, so the JSON shape matches in both directions. A null externalIds map
 * is written as JSON null, and JSON null is read back as a null map.
 */
package com.belsavik.justride.sdk.converters.brand_data;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StationInternalConverter extends BaseConverter<StationInternal> {

    /**
     * The key constants are package-visible, so other code in this package can refer to the same
     * field names.
     */
    static final String KEY_STATION_ID = "id";
    static final String KEY_NAME = "name";
    static final String KEY_SHORT_NAME = "shortName";
    static final String KEY_LONG_NAME = "longName";
    static final String KEY_ZONE_ID = "zoneId";
    static final String KEY_SUB_BRAND = "subBrand";
    static final String KEY_LAT = "lat";
    static final String KEY_LON = "lon";
    static final String KEY_HIDDEN = "hidden";
    static final String KEY_IMPORTANT = "important";
    static final String KEY_EXTERNAL_IDS = "externalIds";

    StationInternalConverter(final JsonConverter jsonConverter) {
        super(jsonConverter, StationInternal.class);
    }

    /**
     * Returns null when the key is absent or holds JSON null, since isNull is true in both cases.
     * Otherwise it copies the nested object into a new HashMap of id type to id value.
     */
    Map<String, String> getMapOfExternalStationId(final JSONObject json,
                                                  final String key) throws JSONException {

        if (json.isNull(key)) {
            return null;
        }

        final JSONObject jsonSubObject = json.getJSONObject(key);
        final Map<String, String> returnMap = new HashMap<>();

        final Iterator<String> externalStationIdsIterator = jsonSubObject.keys();
        while (externalStationIdsIterator.hasNext()) {
            final String k = externalStationIdsIterator.next();
            final Object v = jsonSubObject.get(k);
            // Only String values are kept, and other values are dropped without error. For
            // example, {"a":"X1","b":7} reads as a map holding only a=X1.
            if (v instanceof String) {
                returnMap.put(k, (String) v);
            }
        }

        return returnMap;
    }

    void putMapOfExternalStationId(final JSONObject json,
                                   final String key,
                                   final Map<String, String> map) throws JSONException {

        // Writing JSONObject.NULL instead of skipping the key keeps the key present, so reading it
        // back takes the isNull branch and yields null.
        if (map == null) {
            json.put(key, JSONObject.NULL);
        } else {
            json.put(key, new JSONObject(map));
        }
    }

    @Override
    protected StationInternal convertJSONObjectToModel(final JSONObject json) throws JSONException {

       // The id is passed to the Builder constructor and every other field goes through a setter.
       // Coordinates are read as BigDecimal, and hidden and important are read as booleans.
       return new StationInternal.Builder(getInteger(json, KEY_STATION_ID))
            .setName(getString(json, KEY_NAME))
            .setShortName(getString(json, KEY_SHORT_NAME))
            .setLongName(getString(json, KEY_LONG_NAME))
            .setZoneId(getString(json, KEY_ZONE_ID))
            .setSubBrand(getString(json, KEY_SUB_BRAND))
            .setLat(getBigDecimal(json, KEY_LAT))
            .setLon(getBigDecimal(json, KEY_LON))
            .setHidden(getBoolean(json, KEY_HIDDEN))
            .setImportant(getBoolean(json, KEY_IMPORTANT))
            .setExternalIds(getMapOfExternalStationId(json, KEY_EXTERNAL_IDS))
            .build();
    }

    @Override
    protected JSONObject convertModelToJSONObject(final StationInternal station) throws JSONException {
        final JSONObject json = new JSONObject();
        putInteger(json, KEY_STATION_ID, station.getStationId());
        putString(json, KEY_NAME, station.getName());
        putString(json, KEY_SHORT_NAME, station.getShortName());
        putString(json, KEY_LONG_NAME, station.getLongName());
        putString(json, KEY_ZONE_ID, station.getZoneId());
        putString(json, KEY_SUB_BRAND, station.getSubBrand());
        putBigDecimal(json, KEY_LAT, station.getLat());
        putBigDecimal(json, KEY_LON, station.getLon());
        putBoolean(json, KEY_HIDDEN, station.isHidden());
        putBoolean(json, KEY_IMPORTANT, station.isImportant());
        // The external ids go last through the local map writer rather than a base helper, which
        // mirrors how they are read.
        putMapOfExternalStationId(json, KEY_EXTERNAL_IDS, station.getExternalIds());
        return json;
    }
}
