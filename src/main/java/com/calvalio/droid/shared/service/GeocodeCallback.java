package com.calvalio.droid.shared.service;

/**
 * Result of a background lookup (geocoding, route loading). Callers name the two outcomes either
 * onSuccess/onFailure or onResult/onError: the tasks call onSuccess and onError (NearbyRouteTask
 * calls onResult), and each default hands on to the other name, so an implementation overrides
 * whichever pair it uses.
 */
public interface GeocodeCallback<T> {
    default void onSuccess(T result) {
        onResult(result);
    }

    default void onResult(T result) {
    }

    default void onError(String message, Exception error) {
        onFailure(message, error);
    }

    default void onFailure(String message, Exception error) {
    }
}
