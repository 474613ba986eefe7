package com.calvalio.droid.shared.model;

/**
 * A request's outcome: the value, or the error when the request failed. A wrapper with neither
 * is an empty success. Callers may subclass it anonymously to keep the type arguments.
 */
public class ResponseWrapper<T, E> implements RequestResult {
    private T value;
    private E error;

    /**
     * An empty wrapper, filled later by setResult or setError.
     */
    public ResponseWrapper() {
    }

    public ResponseWrapper(T value, E error) {
        this.value = value;
        this.error = error;
    }

    public void setResult(T value) {
        this.value = value;
    }

    public void setError(E error) {
        this.error = error;
    }

    public T getValue() {
        return value;
    }

    @Override
    public T getData() {
        return value;
    }

    @Override
    public E getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    @Override
    public boolean isError() {
        return hasError();
    }
}
