/*
 * Gives each model converter getters and putters over org.json objects that treat null carefully,
 * plus string entry points. A subclass supplies only the two object-level conversions. Nested
 * objects and lists go back through the shared JsonConverter, which either picks a registered
 * converter or falls back to Gson. One converter can therefore hold another model without knowing
 * how that model is stored.
 */
package com.belsavik.justride.sdk.converters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one model class with fixed JSON keys. Nested models go through the shared
 * JsonConverter. A missing key reads as null; a null value is not written.
 */
public abstract class BaseConverter<T> {

    /**
     * The shared registry used for nested models. It can route back into another BaseConverter, or
     * into the Gson fallback.
     */
    private final JsonConverter jsonConverter;
    /**
     * JsonConverter registers this converter under this key. A model matches only on its exact
     * runtime class.
     */
    private final Class<T> modelClass;

    protected BaseConverter(final JsonConverter jsonConverter, final Class<T> modelClass) {
        this.jsonConverter = jsonConverter;
        this.modelClass = modelClass;
    }

    public Class<T> getModelClass() {
        return modelClass;
    }

    protected abstract T convertJSONObjectToModel(JSONObject json) throws JSONException;

    public T convert(final String json) throws JSONException {
        // The JSONObject constructor throws JSONException for text that is not a JSON object, such
        // as "[]" or "abc".
        return convertJSONObjectToModel(new JSONObject(json));
    }

    public String convert(final T model) throws JSONException {
        return convertModelToJSONObject(model).toString();
    }

    protected abstract JSONObject convertModelToJSONObject(T model) throws JSONException;

    protected String getString(final JSONObject json, final String key) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so {} and
        // {"k":null} both read as null.
        return json.isNull(key) ? null : json.getString(key);
    }

    protected Long getLong(final JSONObject json, final String key) throws JSONException {
        // Only absence and null give null here. A present value that cannot be read as a number
        // throws JSONException.
        return json.isNull(key) ? null : json.getLong(key);
    }

    protected Integer getInteger(final JSONObject json, final String key) throws JSONException {
        return json.isNull(key) ? null : json.getInt(key);
    }

    protected Boolean getBoolean(final JSONObject json, final String key) throws JSONException {
        return json.isNull(key) ? null : json.getBoolean(key);
    }

    protected java.math.BigDecimal getBigDecimal(final JSONObject json, final String key) throws JSONException {
        // The value is built from its string form rather than a double. Text that is not a valid
        // number fails with NumberFormatException, not JSONException.
        return json.isNull(key) ? null : new java.math.BigDecimal(json.getString(key));
    }

    protected void putBigDecimal(final JSONObject json, final String key, final java.math.BigDecimal value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }

    protected <M> M getJSONObject(final JSONObject json, final String key, final Class<M> model) throws JSONException {
        // The nested object is converted by whatever JsonConverter has for that class, so a
        // registered converter wins over Gson.
        return json.isNull(key) ? null : jsonConverter.convertJSONObjectToModel(json.getJSONObject(key), model);
    }

    protected <M> List<M> getJSONArray(final JSONObject json, final String key, final Class<M> model) throws JSONException {
        if (json.isNull(key)) {
            return null;
        }
        final JSONArray array = json.getJSONArray(key);
        // Sized up front, because the element count is already known.
        final List<M> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Every element must be a JSON object: getJSONObject throws on an array like [1,2]. An
            // empty array gives an empty list, which is not the same as null.
            list.add(jsonConverter.convertJSONObjectToModel(array.getJSONObject(i), model));
        }
        return list;
    }

    protected void putString(final JSONObject json, final String key, final String value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }

    protected void putLong(final JSONObject json, final String key, final Long value) throws JSONException {
        if (value != null) {
            // The value is unboxed so that it is stored as a JSON number.
            json.put(key, value.longValue());
        }
    }

    protected void putInteger(final JSONObject json, final String key, final Integer value) throws JSONException {
        if (value != null) {
            json.put(key, value.intValue());
        }
    }

    protected void putBoolean(final JSONObject json, final String key, final Boolean value) throws JSONException {
        if (value != null) {
            json.put(key, value.booleanValue());
        }
    }

    protected void putJSONObject(final JSONObject json, final String key, final Object model) throws JSONException {
        if (model != null) {
            // The nested model is turned into a JSONObject by the registry, chosen by its runtime
            // class.
            json.put(key, jsonConverter.convertModelToJSONObject(model));
        }
    }

    protected void putJSONArray(final JSONObject json, final String key, final List<?> models) throws JSONException {
        if (models != null) {
            final JSONArray array = new JSONArray();
            for (final Object model : models) {
                // Every element must be non-null, because JsonConverter looks up the converter by
                // the element's runtime class.
                array.put(jsonConverter.convertModelToJSONObject(model));
            }
            // A null list writes no key at all, while an empty list writes [].
            json.put(key, array);
        }
    }
}
