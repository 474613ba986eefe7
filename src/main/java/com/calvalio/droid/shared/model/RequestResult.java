package com.calvalio.droid.shared.model;

/**
 * The untyped view of a request's outcome: either data or an error. ResponseWrapper is the typed
 * form that the sources hand out.
 */
public interface RequestResult {
    boolean isError();

    Object getError();

    Object getData();
}
