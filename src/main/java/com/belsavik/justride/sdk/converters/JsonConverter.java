/*
 * Routes every model conversion through one registry keyed by class. Each call looks up the exact
 * class; a registered BaseConverter handles a match, and otherwise Gson maps the fields.
 * BaseConverter calls back into this class for nested objects and lists, so a tree that mixes
 * registered models and Gson models converts in a single pass.
 */
package com.belsavik.justride.sdk.converters;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts models to and from JSON. A model with a registered {@link BaseConverter} uses it (its
 * keys are fixed by the converter); any other model is read and written field by field with Gson.
 */
public class JsonConverter {

    /**
     * Keys are exact classes, so a subclass of a registered model falls through to Gson.
     */
    private final Map<Class<?>, BaseConverter<?>> converters = new HashMap<>();
    private final Gson gson = new Gson();

    public void addConverters(final List<BaseConverter<?>> converterList) {
        for (final BaseConverter<?> converter : converterList) {
            // A second converter for the same class replaces the first one.
            converters.put(converter.getModelClass(), converter);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> BaseConverter<T> converterFor(final Class<T> modelClass) {
        // This unchecked cast holds because addConverters stores each converter under its own
        // model class.
        return (BaseConverter<T>) converters.get(modelClass);
    }

    public <T> T convert(final String json, final Class<T> modelClass) throws JSONException {
        // A null string reads as a null model instead of throwing.
        if (json == null) {
            return null;
        }
        return convertJSONObjectToModel(new JSONObject(json), modelClass);
    }

    public <T> T convertJSONObjectToModel(final JSONObject json, final Class<T> modelClass) throws JSONException {
        final BaseConverter<T> converter = converterFor(modelClass);
        if (converter != null) {
            return converter.convertJSONObjectToModel(json);
        }
        try {
            // Gson parses text, so the JSONObject is serialised again first.
            final T model = gson.fromJson(json.toString(), modelClass);
            // A null from Gson becomes a JSONException, so callers see a null result only for a
            // null input string.
            if (model == null) {
                throw new JSONException("Empty JSON for " + modelClass.getSimpleName());
            }
            return model;
        } catch (JsonParseException e) {
            // Gson's parse error is rethrown as the one checked type callers handle. Only its
            // message is kept, not the cause.
            throw new JSONException(e.getMessage());
        }
    }

    public String convert(final Object model) throws JSONException {
        return convertModelToJSONObject(model).toString();
    }

    @SuppressWarnings("unchecked")
    public <T> JSONObject convertModelToJSONObject(final T model) throws JSONException {
        // The lookup uses the runtime class, so a null model throws NullPointerException here.
        final BaseConverter<T> converter = converterFor((Class<T>) model.getClass());
        if (converter != null) {
            return converter.convertModelToJSONObject(model);
        }
        // Gson's output is parsed back into a JSONObject so it can be nested inside a parent
        // JSONObject.
        return new JSONObject(gson.toJson(model));
    }
}
