package com.calvalio.droid.shared.model;

/**
 * The answer of a partner call: either data or an error. Callers test hasError()/isError() first
 * and read getError() or getData() accordingly; a wrapper may hold neither (an empty answer).
 */
public class ResponseWrapper<T, E> {
    private final T data;
    private final E error;

    public ResponseWrapper(T data, E error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public E getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isError() {
        return hasError();
    }
}
